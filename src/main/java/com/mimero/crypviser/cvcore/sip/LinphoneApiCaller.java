/*
 * Runs a Linphone SIP core on the looper thread given to this Handler, turning each request into a
 * Message. callLinphoneApi packs the arguments into a Bundle, stores the caller's callback in
 * callbackArray under a System.nanoTime id, and posts the message. handleMessage takes that
 * callback back out and dispatches on msg.what to a private method, which works on linphoneCore
 * and answers through notify. CREATE_CORE has to be handled before the other requests, since most
 * handlers use linphoneCore without a null check; after that, one ITERATE_LOOP keeps the core
 * iterating every 20 ms. Call-state changes arrive through callStateChanged, which updates the
 * single contact in listOfContactsInCall, the audio mode and focus, writes SipCall history and
 * posts EventBus events.
 */
package com.mimero.crypviser.cvcore.sip;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.LongSparseArray;
import android.view.SurfaceView;
import android.widget.Toast;

import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.R;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.SipCall;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBSipCallUtils;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.model.Reg;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreException;
import org.linphone.core.CoreListener;
import org.linphone.core.Factory;
import org.linphone.core.MediaEncryption;
import org.linphone.core.NatPolicy;
import org.linphone.core.ProxyConfig;
import org.linphone.core.TransportType;
import org.linphone.core.Transports;
import org.linphone.core.VideoActivationPolicy;
import org.linphone.mediastream.MediastreamerAndroidContext;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;
import org.linphone.mediastream.video.capture.hwconf.Hacks;

import timber.log.Timber;

/**
 * Message-driven work runs on the looper passed to the constructor; callStateChanged,
 * toggleSpeaker, isSpeakerEnabled and getAudioManager run directly on whatever thread calls them.
 */
public class LinphoneApiCaller extends Handler {

    /**
     * Request codes used as msg.what; getArguments and handleMessage must agree on the argument
     * layout for each code that carries values.
     */
    static final int CREATE_CORE = 1;
    static final int ITERATE_LOOP = 2;
    static final int UNREGISTER = 3;
    static final int TERMINATEALL = 4;
    static final int CONNECT = 5;
    static final int CALL = 6;
    static final int VIDEO_CALL_ENABLED = 7;
    static final int IS_CAMERA_ENABLED = 8;
    static final int ENABLE_CAMERA = 9;
    static final int IS_CALL_STREAMING = 10;
    static final int AVATAR_CHECK = 11;
    static final int CALL_INITIATING = 12;
    static final int IS_VIDEO_CALL = 13;
    static final int VIDEO_CALL_IN_PROGRESS = 14;
    static final int ADD_VIDEO = 15;
    static final int UPDATE_CALL = 16;
    static final int SET_VIDEO_DEVICE = 17;
    static final int GET_VIDEO_DEVICE = 18;
    static final int GET_VIDEO_DEVICE_LIST = 19;
    static final int ACCEPT_CALL = 20;
    static final int REQUEST_AUDIO_FOCUS = 22;
    static final int CURRENT_CALL_CONTACT = 23;
    static final int CALL_LOGS = 24;
    static final int SET_NATIVE_WINDOW = 25;
    static final int CRAPPY_OPENGL = 26;
    static final int CALL_STATE = 27;
    static final int CALL_DIR = 28;
    static final int CALL_INFO = 29;
    static final int CALL_QUALITY = 30;
    static final int ACCEPT_CALL_UPDATE = 31;
    static final int REMOTE_PARAMS = 33;
    static final int ENABLE_MIC = 34;
    static final int SET_PREVIEW_NATIVE_WINDOW = 35;
    static final int IS_CALL_ESTABLISHED = 36;
    static final int ZOOM = 37;


    /**
     * Bundle keys: arg0 always carries the callback id written by getArguments, and arg1 to arg3
     * carry per-request values in the order they were passed to callLinphoneApi.
     */
    private static final String arg0 = "arg0";
    private static final String arg1 = "arg1";
    private static final String arg2 = "arg2";
    private static final String arg3 = "arg3";
    private static final String arg4 = "arg4";
    private static final String arg5 = "arg5";


    /**
     * Holds at most the contact of the current call: addContactInCall clears before adding, later
     * handlers read index 0, and callStateReleasedWithLogs clears it when the call is logged.
     */
    private ArrayList<Contact> listOfContactsInCall = new ArrayList<>();
    /**
     * Null until CREATE_CORE is handled; every handler except callAndNotify and terminateAllCalls
     * dereferences it directly.
     */
    private Core linphoneCore;
    private AudioManager audioManager;
    /**
     * Set only when an outgoing call was invited with video still on after the bandwidth profile,
     * and read by isOutgoingCallVideo; it is cleared on release, error or end, and on incoming
     * calls.
     */
    private CallParams outgoingParams = null;
    /**
     * Records whether audio focus was granted, so requestAudioFocus asks only once and
     * callStateReleasedOrError abandons focus only when it is held.
     */
    private boolean audioFocused;


    private ILinphoneCallStateListener callStateListener;
    private Context context;
    /**
     * Video and preview surfaces are stored by the public setters and applied later on the handler
     * thread by SET_NATIVE_WINDOW and SET_PREVIEW_NATIVE_WINDOW.
     */
    private AndroidVideoWindowImpl androidVideoWindowImpl = null;
    private SurfaceView androidNativePreviewWindow = null;
    private CoreListener coreListener;
    /**
     * Maps request ids to callbacks; both the posting path and the lookup path lock on the array
     * itself because they can run on different threads.
     */
    private LongSparseArray<ILinphoneApiCallback> callbackArray = new LongSparseArray<>();


    /**
     * The looper decides which thread handleMessage, and therefore every core call made from it,
     * runs on.
     */
    public LinphoneApiCaller(Looper mLooper) {
        super(mLooper);
    }

    /**
     * Must be called before CREATE_CORE is handled, because onCreateCore uses the context for
     * services and registers this listener on the new core.
     */
    public void setup(Context context, CoreListener listener) {
        this.context = context;
        coreListener = listener;
    }

    /**
     * The listener is told about a state change first, before call logs are written and events are
     * posted.
     */
    public void setCallStateListener(ILinphoneCallStateListener callStateListener) {
        this.callStateListener = callStateListener;
    }

    /**
     * Receives every call-state change forwarded through callStateChanged, on the thread that
     * called it.
     */
    public interface ILinphoneCallStateListener {
        void onCallStateChanged(Call call, Call.State state, String message);
    }

    /**
     * The callback is taken out of callbackArray before the switch, so each registered callback is
     * reachable only once; handlers that never call notify simply drop it.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        ILinphoneApiCallback callback = getCallback(data);

        switch (msg.what) {
            case CREATE_CORE:
                // The CREATE_CORE arguments are, in order, the directory holding certificates and
                // sound files, the config file path and the factory config file path.
                onCreateCore(callback, data.getString(arg1), data.getString(arg2), data.getString(arg3));
                break;
            case ITERATE_LOOP:
                iterateLoop();
                break;
            case UNREGISTER:
                unregister();
                break;
            case TERMINATEALL:
                terminateAllCalls();
                break;
            case CONNECT:
                connect();
                break;
            case CALL:
                // The CALL arguments are a Contact, the callee's SIP user name and a video flag; a
                // wrong type in the varargs already fails with a cast exception in getArguments on
                // the posting thread.
                callAndNotify(callback, (Contact)data.getSerializable(arg1), data.getString(arg2), data.getBoolean(arg3));
                break;
            case VIDEO_CALL_ENABLED:
                checkIfVideoEnabledForMeAndNotify(callback);
                break;
            case IS_CAMERA_ENABLED:
                isCameraEnabled(callback);
                break;
            case ENABLE_CAMERA:
                enableCamera(data.getBoolean(arg1));
                break;
            case IS_CALL_STREAMING:
                isCallStreaming(callback);
                break;
            case AVATAR_CHECK:
                avatarCheck(callback);
                break;
            case CALL_INITIATING:
                checkIfCallInitiatingAndNotify(callback);
                break;
            case IS_VIDEO_CALL:
                checkIfVideoCallAndNotify(callback);
                break;
            case VIDEO_CALL_IN_PROGRESS:
                checkIfVideoCallInProgressAndNotify(callback);
                break;
            case ADD_VIDEO:
                addVideoAndNotify(callback);
                break;
            case UPDATE_CALL:
                updateCall();
                break;
            case SET_VIDEO_DEVICE:
                setVideoDevice(data.getString(arg1));
                break;
            case GET_VIDEO_DEVICE:
                getVideoDeviceAndNotify(callback);
                break;
            case GET_VIDEO_DEVICE_LIST:
                getVideoDevicesListAndNotify(callback);
                break;
            case ACCEPT_CALL:
                acceptCallAndNotify(callback,data.getBoolean(arg1),data.getBoolean(arg2));
                break;
            case REQUEST_AUDIO_FOCUS:
                requestAudioFocus(data.getInt(arg1));
                break;
            case CURRENT_CALL_CONTACT:
                getCurrentCallContactAndNotify(callback);
                break;
            case CALL_LOGS:
                getCallLogsAndNotify(callback);
                break;
            case SET_NATIVE_WINDOW:
                // Reads androidVideoWindowImpl at handling time, so a later setNativeVideoWindowId
                // before this runs replaces the window that gets applied.
                linphoneCore.setNativeVideoWindowId(androidVideoWindowImpl);
                break;
            case CRAPPY_OPENGL:
                checkIfCrappyOpenGLAndNotify(callback);
                break;
            case CALL_STATE:
                checkCallStateAndNotify(callback);
                break;
            case CALL_DIR:
                checkCallDirectionAndNotify(callback);
                break;
            case CALL_INFO:
                getCallInfoAndNotify(callback);
                break;
            case CALL_QUALITY:
                getCallQualityAndNotify(callback);
                break;
            case ACCEPT_CALL_UPDATE:
                acceptCallUpdateAndNotify(callback, data.getBoolean(arg1));
                break;
            case REMOTE_PARAMS:
                getRemoteParamsAndNotify(callback);
                break;
            case ENABLE_MIC:
                enableMic(data.getBoolean(arg1));
                break;
            case SET_PREVIEW_NATIVE_WINDOW:
                // Applies the preview surface stored by setNativePreviewWindowId, read when the
                // message is handled.
                linphoneCore.setNativePreviewWindowId(androidNativePreviewWindow);
                break;
            case IS_CALL_ESTABLISHED:
                checkCallEstablishedAndNotify(callback);
                break;
            case ZOOM:
                zoom(data.getFloat(arg1), data.getFloat(arg2), data.getFloat(arg3));
                break;
            default:
                // Codes with no case, such as ones never defined above, are only logged, and their
                // callback has already been removed from callbackArray.
                Timber.e("Unknown API called : " + msg.what);
                break;
        }
    }

    /**
     * Drives the core by calling iterate and then reposting itself after 20 ms, so a single
     * ITERATE_LOOP starts an endless chain; posting it a second time would run two chains side by
     * side. The self-posted message has no id, so getCallback returns null for it.
     */
    private void iterateLoop() {
        linphoneCore.iterate();
        Message msg = Message.obtain();
        msg.what = ITERATE_LOOP;
        sendMessageDelayed(msg, 20);

    }

    /**
     * The id is System.nanoTime and the callback is stored even when it is null. getArguments
     * never returns null, so the bundle is always attached. Example: callLinphoneApi(ZOOM, null,
     * 2f, 0.5f, 0.5f) posts floats under arg1 to arg3, which the ZOOM case reads back in the same
     * order.
     */
    public void callLinphoneApi(int what, ILinphoneApiCallback callback, Object... arguments) {
        Long timeStampId = System.nanoTime();
        Bundle dataBundle = getArguments(what, timeStampId, arguments);
        Message msg = Message.obtain();
        msg.what = what;
        synchronized (callbackArray) {
            callbackArray.put(timeStampId, callback);
        }
        if (dataBundle != null) {
            msg.setData(dataBundle);
        }
        sendMessage(msg);
    }

    /**
     * Runs onCallStateChanged on the caller's thread instead of posting it, so call-state handling
     * touches linphoneCore and the fields outside the handler thread.
     */
    public void callStateChanged(Call call, Call.State state, String message) {
        onCallStateChanged(call, state, message);
    }

    /**
     * Stores the window first and then posts SET_NATIVE_WINDOW, so the core receives it on the
     * handler thread.
     */
    public void setNativeVideoWindowId(AndroidVideoWindowImpl androidVideoWindow) {
        androidVideoWindowImpl = androidVideoWindow;
        callLinphoneApi(SET_NATIVE_WINDOW, null);
    }

    /**
     * Same two-step pattern as setNativeVideoWindowId, for the camera preview surface.
     */
    public void setNativePreviewWindowId(SurfaceView surfaceView){
        androidNativePreviewWindow = surfaceView;
        callLinphoneApi(SET_PREVIEW_NATIVE_WINDOW, null);
    }

    /**
     * Derives the SIP password with crypto.xmppKey from Reg.saltForHash, Reg.pass and Reg.xmppKey,
     * keeps its first 25 characters in Reg.sipPwd, then registers through initAccounts. The
     * substring requires a result of at least 25 characters. The proxy checks before registering
     * only write log lines; an empty password skips registration.
     */
    private void connect() {
        Timber.i(" connect +++");

        Reg.sipPwd = crypto.xmppKey(Reg.saltForHash, Reg.pass, Reg.xmppKey).substring(0, 25);

        String sipID = Reg.accName;
        String sipPWD = Reg.sipPwd;
        String sipDomainPort = Reg.sipIPPort;

        ProxyConfig defaultProxyConfig = linphoneCore.getDefaultProxyConfig();
        if (defaultProxyConfig != null) {
            if (defaultProxyConfig.registerEnabled()) {
                Timber.v("Default proxy already set and registered !!");
            } else {
                Timber.v("Default proxy set, but NOT registered !!");
            }
        } else {
            Timber.v("NO Default proxy set at all !!");
        }
        try {
            if (Utils.isString(sipPWD)) {
                initAccounts(sipID, sipPWD, sipDomainPort);
            } else {
                Timber.e("SIP password is empty");
            }
        } catch (CoreException ignored) {
            Timber.e(ignored);
        }

        Timber.i(" connect ---");
    }

    /**
     * Checks run in a fixed order and the first failing one decides: network, contact permission,
     * core, callee, an existing call, then the SIP domain. Each failure reports false; true only
     * means an invite was attempted, not that anyone answered.
     */
    private void callAndNotify(ILinphoneApiCallback callback, Contact contact, String callee, boolean aIsVideoCall) {
        Timber.i(" call +++");
        boolean callResult = true;
        if (!Utils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.internet_no_connection_info, Toast.LENGTH_SHORT).show();
            callResult = false;
        } else if (!contact.isCryptViserChats()) {
            Timber.e(" The user is not allowed to calls");
            Toast.makeText(context, "The user is not allowed to calls", Toast.LENGTH_LONG).show();
            callResult = false;
        } else if (linphoneCore == null) {
            Timber.e(" call requested but no linphone core");
            callResult = false;
        } else if (!Utils.isString(callee)) {
            Timber.e(" call requested but no callee");
            callResult = false;
        } else if (linphoneCore.getCallsNb() != 0) {
            Timber.e(" call requested but already one ongoing");
            callResult = false;
            Toast.makeText(context, R.string.already_in_call, Toast.LENGTH_LONG).show();
        } else if (!Utils.isString(Reg.sipIPPort)) {
            Timber.e(" call requested but domain null");
            callResult = false;
        } else {
            try {
                Address address;
                // The contact is recorded before the invite so that the OutgoingInit state handler
                // can read it from listOfContactsInCall.
                addContactInCall(contact);
                // Example: callee "alice" with Reg.sipIPPort "host:5061" gives the URI
                // "sip:alice@host:5061".
                String sipUri = "sip:" + callee + "@" + Reg.sipIPPort;
                address = Factory.instance().createAddress(sipUri);
                // Low-bandwidth mode is requested whenever LinphoneUtils does not report a
                // high-bandwidth connection.
                inviteAddress(address, aIsVideoCall, !LinphoneUtils.isHighBandwidthConnection(context));
            } catch (CoreException e) {
                e.printStackTrace();
                callResult = false;
            }
        }

        notify(callback, callResult, null);
        Timber.i(" call ---");
    }

    /**
     * Success is false only when there is no current call; the response is whether video is on in
     * the call's current params.
     */
    public void checkIfVideoEnabledForMeAndNotify(ILinphoneApiCallback callback) {
        Call call = linphoneCore.getCurrentCall();
        boolean success;
        boolean videoEnabled = false;
        if (call != null) {
            videoEnabled = isVideoEnabledForMe(call);
            success = true;
        } else{
            success = false;
            Timber.e("Current call is null");
        }

        notify(callback, success, videoEnabled);
    }

    /**
     * Uses the current params, meaning what is in effect for the call right now, not what the
     * remote side offered; a call without current params counts as audio.
     */
    private boolean isVideoEnabledForMe(Call call) {
        boolean videoEnabled = false;
        if (call != null) {
            CallParams callParams = call.getCurrentParams();
            if (callParams != null && callParams.videoEnabled())
                videoEnabled = true;
        } else {
            Timber.e("Current call is null");
        }
        return videoEnabled;
    }

    /**
     * The response is the call's camera flag; with no current call it reports success false and
     * response false.
     */
    private void isCameraEnabled(ILinphoneApiCallback callback) {
        Call videoCall = linphoneCore.getCurrentCall();
        boolean success;
        boolean response = false;

        if (videoCall != null) {
            response = videoCall.cameraEnabled();
            success = true;
        } else {
            success = false;
            Timber.e("isCameraEnabled : getCurrentCall returned null");
        }

        notify(callback, success, response);
    }

    /**
     * Turns the camera of the current call on or off; with no call it only logs. addVideoAndNotify
     * also calls it before asking for video.
     */
    private void enableCamera(boolean value) {
        Call videoCall = linphoneCore.getCurrentCall();
        if (videoCall != null) {
            videoCall.enableCamera(value);
        } else {
            Timber.e("enableCamera : getCurrentCall returned null");
        }
    }

    /**
     * Replaces any existing accounts with one TLS account for sipID at sipDomain, registering
     * every 60 seconds. An empty domain returns early without touching the existing configuration.
     */
    private void initAccounts(String sipID, String sipPWD, String sipDomain) throws CoreException {

        Timber.i(" initAccounts +++");
        Timber.i(" domain " + sipDomain);

        if (!Utils.isString(sipDomain)) {
            return;
        }

        // parse port for transport
        String port = sipDomain.substring(sipDomain.indexOf(":") + 1, sipDomain.length());

        // Clearing first means a repeated connect leaves one auth entry and one proxy config
        // rather than piling them up.
        linphoneCore.clearAllAuthInfo();
        linphoneCore.clearProxyConfig();

        // The password is given in clear text and the other fields are left null, so the realm and
        // user id are not pinned to a value.
        AuthInfo authInfo = Factory.instance().createAuthInfo(sipID, null, sipPWD, null, null, null);

        linphoneCore.addAuthInfo(authInfo);

        String identity = "sip:" + sipID + "@" + sipDomain;
        String proxy = "sip:" + sipDomain;

        Address proxyAddr = Factory.instance().createAddress(proxy);
        Address identityAddr = Factory.instance().createAddress(identity);

        try {
            // A port that is not numeric only gets logged; the proxy address keeps its default
            // port.
            proxyAddr.setPort(Integer.valueOf(port));
        } catch (NumberFormatException e) {
            Timber.v("Trying to convert: " + port + " :" + e.getLocalizedMessage());
        }

        // TLS matches initLinphoneCore, which sets a nonzero port only for TLS and sets the UDP,
        // TCP and DTLS ports to 0.
        proxyAddr.setTransport(TransportType.Tls);

        ProxyConfig proxyConfig = linphoneCore.createProxyConfig();
        proxyConfig.setIdentityAddress(identityAddr);
        // The same TLS URI serves as both the server address and the outbound route, so all
        // requests go through this proxy.
        proxyConfig.setServerAddr(proxyAddr.asStringUriOnly());
        proxyConfig.setRoute(proxyAddr.asStringUriOnly());


        // When a push token exists it is added to the Contact URI as pn-type and pn-tok
        // parameters, so the registration carries the push token.
        String fcmToken = CVCoreCryptViserApp.getInstance().getFCMToken();
        if (fcmToken != null && !fcmToken.isEmpty()) {
            proxyConfig.setContactUriParameters(String.format("pn-type=android;pn-tok=%s",fcmToken));
            proxyConfig.setContactParameters(null);
        }

        proxyConfig.enableRegister(true);
        // Registration expires after 60 seconds, so the core re-registers at about that interval
        // while iterateLoop keeps running.
        proxyConfig.setExpires(60);


        Timber.i(" Registering");
        // The config is added before it is made the default, since the default has to be one of
        // the core's configs.
        linphoneCore.addProxyConfig(proxyConfig);
        linphoneCore.setDefaultProxyConfig(proxyConfig);
        Timber.i(" initAccounts ---");
    }

    /**
     * Looks up and removes the callback for the id in arg0, so callbackArray does not grow with
     * answered requests. A missing id reads as 0 and gives null, as for the self-posted
     * ITERATE_LOOP messages.
     */
    private ILinphoneApiCallback getCallback(Bundle data) {
        if (data != null) {
            Long timeStampId = data.getLong(arg0, 0);
            if (0L != timeStampId) {
                synchronized (callbackArray) {
                    ILinphoneApiCallback callback = callbackArray.get(timeStampId);
                    callbackArray.remove(timeStampId);
                    return callback;
                }
            }
        }
        return null;
    }

    /**
     * Always returns a bundle holding the id under arg0. Values are copied only for codes listed
     * in the switch, with casts that unbox; a code not listed ignores its arguments, and a null
     * where a boolean or float is expected throws on unboxing.
     */
    private Bundle getArguments(int what, long id, Object... values) {
        Bundle dataBundle = new Bundle();
        dataBundle.putLong(arg0, id);
        if (values != null && values.length > 0) {
            switch (what) {
                case CREATE_CORE:
                    dataBundle.putString(arg1, (String) values[0]);
                    dataBundle.putString(arg2, (String) values[1]);
                    dataBundle.putString(arg3, (String) values[2]);
                    break;
                case CALL:
                    dataBundle.putSerializable(arg1, (Contact) values[0]);
                    dataBundle.putString(arg2, (String) values[1]);
                    dataBundle.putBoolean(arg3, (boolean) values[2]);
                    break;
                case ENABLE_CAMERA:
                    dataBundle.putBoolean(arg1, (boolean) values[0]);
                    break;
                case ACCEPT_CALL:
                    dataBundle.putBoolean(arg1,(boolean) values[0]);
                    dataBundle.putBoolean(arg2,(boolean) values[1]);
                    break;
                case REQUEST_AUDIO_FOCUS:
                    dataBundle.putInt(arg1,(Integer) values[0]);
                    break;
                case ACCEPT_CALL_UPDATE:
                    dataBundle.putBoolean(arg1, (boolean) values[0]);
                    break;
                case SET_VIDEO_DEVICE:
                    dataBundle.putString(arg1,(String) values[0]);
                    break;
                case ENABLE_MIC:
                    dataBundle.putBoolean(arg1, (boolean) values[0]);
                    break;
                case ZOOM:
                    dataBundle.putFloat(arg1,(Float) values[0]);
                    dataBundle.putFloat(arg2,(Float) values[1]);
                    dataBundle.putFloat(arg3,(Float) values[2]);
                    break;
            }
        }
        return dataBundle;
    }

    /**
     * Builds the core from the two config paths, registers the listener and starts it before
     * applying settings. An exception from the settings steps is only printed, and the
     * half-configured core is still passed on. The success flag here is false on every path, so
     * callers have to rely on the response object being the core.
     */
    private void onCreateCore(ILinphoneApiCallback callback, String linphoneCertificate, String mLinphoneConfigFile, String mLinphoneFactoryConfigFile) {
        // The AudioManager is fetched here, so the audio helpers and toggleSpeaker need
        // CREATE_CORE to have run first.
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        linphoneCore = Factory.instance().createCore(mLinphoneConfigFile, mLinphoneFactoryConfigFile, context);
        linphoneCore.addListener(coreListener);
        linphoneCore.start();

        try {
            initLinphoneCore(linphoneCertificate);
            setUserAgent();
            setFrontCamera();

            // Marks the network as reachable so the core starts using its transports straight
            // away.
            linphoneCore.setNetworkReachable(true);

            // Turns echo cancellation on whatever setting the config files loaded.
            if (linphoneCore.echoCancellationEnabled()) {
                linphoneCore.enableEchoCancellation(true);
            } else {
                linphoneCore.enableEchoCancellation(true);
            }

            // SIP keep-alive packets are turned off; connection upkeep comes from the 60-second
            // registration refresh set in initAccounts.
            linphoneCore.enableKeepAlive(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        notify(callback, false, linphoneCore);
    }

    /**
     * Applies transport, NAT, security, media and codec settings. All files are resolved inside
     * the linphoneCertificate directory: rootca.pem, zrtp_secrets, ringback.wav and ringtone.wav.
     */
    private void initLinphoneCore(String linphoneCertificate) throws Exception {
        Timber.i(" initLinphoneCore +++");

        linphoneCore.setMtu(1300);
        Transports lTransports = linphoneCore.getTransports();
        lTransports.setUdpPort(0);
        lTransports.setTcpPort(0);
        // nextInt(32768 - 1024) gives 0 to 31743, so the TLS port falls in 1024 to 32767; a port
        // of 1024 plus 0 is the lowest case, 32767 the highest.
        lTransports.setTlsPort(new Random().nextInt(32768 - 1024) + 1024);
        lTransports.setDtlsPort(0);
        linphoneCore.setTransports(lTransports);
        // Audio RTP uses local ports 6000 to 8000.
        linphoneCore.setAudioPortRange(6000, 8000);

        linphoneCore.setStunServer("stun.ekiga.net");
        NatPolicy natPolicy = linphoneCore.getNatPolicy();
        natPolicy.setStunServer("stun.ekiga.net");
        natPolicy.enableStun(true);
        // STUN discovers the public address, while ICE stays off, so no candidate gathering takes
        // place.
        natPolicy.enableIce(false);
        linphoneCore.setNatPolicy(natPolicy);

        linphoneCore.setRootCa(linphoneCertificate + "/rootca.pem");
        linphoneCore.verifyServerCertificates(true);
        linphoneCore.verifyServerCn(true);
        linphoneCore.setMediaEncryption(MediaEncryption.ZRTP);
        linphoneCore.setZrtpSecretsFile(linphoneCertificate + "/zrtp_secrets");
        // ZRTP is mandatory, so the core rejects calls whose media cannot be encrypted; the ZRTP
        // secrets persist in the zrtp_secrets file.
        linphoneCore.setMediaEncryptionMandatory(true);
        // Calls with no RTP received for 30 seconds are dropped, and an unanswered incoming call
        // times out after 120 seconds.
        linphoneCore.setNortpTimeout(30);

        linphoneCore.setRingback(linphoneCertificate + "/ringback.wav");
        linphoneCore.setPlayFile(linphoneCertificate + "/ringback.wav");
        linphoneCore.setRing(linphoneCertificate + "/ringtone.wav");
        linphoneCore.setIncTimeout(120);
        linphoneCore.setMaxCalls(1); //only 1 call allowed
        VideoActivationPolicy avpf = linphoneCore.getVideoActivationPolicy();
        avpf.setAutomaticallyAccept(false);
        avpf.setAutomaticallyInitiate(false);
        // Video is neither accepted nor offered automatically; it has to be requested through
        // ADD_VIDEO or granted through ACCEPT_CALL or ACCEPT_CALL_UPDATE.
        linphoneCore.setVideoActivationPolicy(avpf);

        linphoneCore.enableAdaptiveRateControl(true);
        linphoneCore.enableAudioAdaptiveJittcomp(true);

        linphoneCore.enableVideoCapture(true);
        linphoneCore.enableVideoDisplay(true);

        // Codec ordering is left to LinphoneUtils for both audio and video.
        LinphoneUtils.sortAudioCodecs(linphoneCore);
        LinphoneUtils.sortVideoCodecs(linphoneCore);
        Timber.i(" initLinphoneCore ---");
    }

    /**
     * Sends "messenger-android" with the app's version name, falling back to the version code as
     * text when the name is null; a lookup failure only logs and leaves the agent unchanged.
     */
    private void setUserAgent() {
        Timber.i(" setUserAgent +++");
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName == null) {
                versionName = String.valueOf(context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionCode);
            }
            linphoneCore.setUserAgent("messenger-android", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
        }
        Timber.i(" setUserAgent ---");
    }

    /**
     * Picks the id of the last front-facing camera, or 0 when there is none, and uses that id
     * directly as an index into getVideoDevicesList, so the device list has to be in camera-id
     * order and long enough.
     */
    private void setFrontCamera() {

        AndroidCameraConfiguration.AndroidCamera[] androidCameras = AndroidCameraConfiguration.retrieveCameras();
        int frontCam = 0;
        for (AndroidCameraConfiguration.AndroidCamera androidCamera : androidCameras) {
            if (androidCamera.frontFacing) {
                frontCam = androidCamera.id;
            }
        }

        String[] devicesList = linphoneCore.getVideoDevicesList();
        String defaultDevice = devicesList[frontCam];

        linphoneCore.setVideoDevice(defaultDevice);
    }

    /**
     * Turns off registration on the default proxy between edit and done, which commits the change
     * so the core unregisters; with no default proxy nothing happens.
     */
    private void unregister() {
        Timber.i(" unregister +++");
        ProxyConfig defaultProxyConfig = linphoneCore.getDefaultProxyConfig();

        if (defaultProxyConfig != null) {
            defaultProxyConfig.edit();
            defaultProxyConfig.enableRegister(false);
            defaultProxyConfig.done();
        }
        Timber.i(" unregister ---");
    }

    /**
     * Ends every call; a null core is only logged.
     */
    private void terminateAllCalls() {
        Timber.i(" terminateAllCalls +++");
        if (linphoneCore != null)
            linphoneCore.terminateAllCalls();
        else {
            Timber.e("LinPhoneCore is null...");
        }
        Timber.i(" terminateAllCalls ---");
    }

    /**
     * Starts from default params, applies the bandwidth profile, and keeps video only if it was
     * requested and the profile left it on. Example: a video request whose profile disables video
     * goes out audio-only, with outgoingParams null. The resulting call is only logged, never
     * returned.
     */
    private void inviteAddress(Address address, boolean videoEnabled, boolean lowBandwidth) throws CoreException {
        CallParams params = linphoneCore.createCallParams(null);
        getBandwidthManager().updateWithProfileSettings(linphoneCore, params);
        if (videoEnabled && params.videoEnabled()) {
            params.enableVideo(true);
            outgoingParams = params;
        } else {
            params.enableVideo(false);
            outgoingParams = null;
        }
        if (lowBandwidth) {
            params.enableLowBandwidth(true);
            Timber.d(" : Low bandwidth enabled in call params");
        }

        Call call = linphoneCore.inviteAddressWithParams(address, params);
        Timber.v("start_call : call is " + (call == null ? "NULL" : call));
    }

    private BandwidthManager getBandwidthManager() {
        return BandwidthManager.getInstance();
    }

    /**
     * Keeps a single entry, so the list always describes the latest call; a null contact can be
     * stored and is checked for in callStateReleasedWithLogs.
     */
    private void addContactInCall(Contact contact) {
        listOfContactsInCall.clear();
        listOfContactsInCall.add(contact);
    }

    /**
     * Success means a current call exists whose state is neither End nor Released; the response is
     * always null.
     */
    private void isCallStreaming(ILinphoneApiCallback callback) {
        Call lCall = linphoneCore.getCurrentCall();
        boolean success = (lCall != null && lCall.getState() != Call.State.End && lCall.getState() != Call.State.Released);

        notify(callback, success, null);
    }

    /**
     * Answers whether switching to video should be offered: true unless video is already on
     * locally, or the call is still being set up as a video call. Without a call, success is false
     * but the response stays true.
     */
    private void avatarCheck(ILinphoneApiCallback callback) {
        Call call = linphoneCore.getCurrentCall();
        boolean success;
        boolean enableChangeToVideo = true;
        boolean videoEnabledForMe = false;
        boolean callInitiating = false;
        boolean isVideoCall = false;
        if (call != null) {
            videoEnabledForMe = isVideoEnabledForMe(call);
            callInitiating = isCallInitiatingState(call);
            isVideoCall = isVideoCall();
            success = true;
        }else{
            success = false;
            Timber.e("avatarCheck() Current call is nul");
        }

        if (videoEnabledForMe ||
                (callInitiating && isVideoCall))
            enableChangeToVideo = false;

        notify(callback, success, enableChangeToVideo);
    }

    /**
     * A null callback is skipped. Callbacks run on the handler thread, so any UI work inside them
     * has to be moved to the main thread.
     */
    private void notify(ILinphoneApiCallback callback, boolean success, Object response) {
        if (callback != null) {
            callback.onResult(success, response);
        }
    }

    /**
     * Success says whether the request could be served, and response carries the value, whose type
     * depends on the request code.
     */
    public interface ILinphoneApiCallback {
        void onResult(boolean success, Object response);
    }

    /**
     * With no current call the response is IncomingReceived as a placeholder while success is
     * false, so callers must check success before using the state.
     */
    private void checkCallStateAndNotify(ILinphoneApiCallback callback){
        Call call = linphoneCore.getCurrentCall();
        boolean success = false;
        Call.State callState = Call.State.IncomingReceived;
        if (call != null) {
            callState = call.getState();
            success = true;
        }
        notify(callback,success,callState);
    }

    /**
     * The direction is null when there is no current call.
     */
    private void checkCallDirectionAndNotify(ILinphoneApiCallback callback){
        Call call = linphoneCore.getCurrentCall();
        boolean success = false;
        Call.Dir callDir = null;
        if (call != null) {
            callDir = call.getDir();
            success = true;
        }
        notify(callback,success,callDir);
    }

    /**
     * Takes a snapshot of the call state, direction, duration and video flags; the state and
     * direction are rebuilt through toInt and fromInt, and a missing params object counts as no
     * video.
     */
    private CallInfo getCallInfo(Call call) {
        CallInfo info;
        if (call != null) {
            Call.State callState = call.getState();
            Call.Dir callDirection = call.getDir();
            boolean videoEnabledRemote = call.getRemoteParams() != null ? call.getRemoteParams().videoEnabled() : false;
            boolean videoEnabledLocal = call.getCurrentParams() != null ? call.getCurrentParams().videoEnabled() : false;
            info = new CallInfo(
                    Call.State.fromInt(callState.toInt()),
                    Call.Dir.fromInt(callDirection.toInt()),
                    call.getDuration(),
                    videoEnabledRemote,
                    videoEnabledLocal);
        } else {
            Timber.e("Current call is null!");
            info = null;
        }
        return info;
    }

    private void getCallInfoAndNotify(ILinphoneApiCallback callback) {
        CallInfo info = getCallInfo(linphoneCore.getCurrentCall());
        notify(callback, info != null, info);
    }

    /**
     * The quality is 0 when there is no call. The success flag is false on every path, so the
     * value is the only thing callers can read.
     */
    private void getCallQualityAndNotify(ILinphoneApiCallback callback) {
        Call call = linphoneCore.getCurrentCall();
        float quality = 0.f;
        if (call != null) {
            quality = call.getCurrentQuality();
        }

        notify(callback, false, quality);
    }

    /**
     * Success shows that a call exists; the response comes from isCallInitiatingState.
     */
    private void checkIfCallInitiatingAndNotify(ILinphoneApiCallback callback) {
        Call call = linphoneCore.getCurrentCall();
        boolean success = false;
        boolean callInitiating = false;
        if (call != null) {
            callInitiating = isCallInitiatingState(call);
            success = true;
        }

        notify(callback, success, callInitiating);
    }

    /**
     * The call is only used as a presence check here; isVideoCall reads the current call again on
     * its own.
     */
    private void checkIfVideoCallAndNotify(ILinphoneApiCallback callback) {
        Call call = linphoneCore.getCurrentCall();
        boolean success = false;
        boolean videoCall = false;
        if (call != null) {
            videoCall = isVideoCall();
            success = true;
        }

        notify(callback, success, videoCall);
    }

    /**
     * Counts as video in progress only once the call has a duration above 0 and its current params
     * have video on; no call gives success false.
     */
    private void checkIfVideoCallInProgressAndNotify(ILinphoneApiCallback callback) {
        Call call = linphoneCore.getCurrentCall();
        boolean success = true;
        boolean videoCall = false;
        if (call != null) {
            if (call.getDuration() > 0 &&
                    isVideoEnabled(call)) {
                videoCall = true;
            }
        } else {
            success = false;
        }

        notify(callback, success, videoCall);
    }

    /**
     * Video is attempted only when the remote params exist and the remote did not ask for low
     * bandwidth; the response is true only when withVideo actually sent an update.
     */
    private void addVideoAndNotify(ILinphoneApiCallback callback) {
        Call call = linphoneCore.getCurrentCall();
        boolean success = true;
        boolean addVideo = false;
        if (call != null) {
            if (call.getRemoteParams() != null &&
                    !call.getRemoteParams().lowBandwidthEnabled()) {
                enableCamera(true);
                addVideo = withVideo();
            }
        } else {
            success = false;
            Timber.e("addVideoAndNotify current call is null");
        }
        notify(callback, success, addVideo);
    }

    /**
     * Covers a ringing incoming call and every outgoing stage before answer: init, progress,
     * ringing and early media.
     */
    private boolean isCallInitiatingState(Call call) {
        if (call != null) {
            Call.State callState = call.getState();
            return Call.State.IncomingReceived == callState ||
                    Call.State.OutgoingInit == callState ||
                    Call.State.OutgoingRinging == callState ||
                    Call.State.OutgoingProgress == callState ||
                    Call.State.OutgoingEarlyMedia == callState;
        }
        return false;
    }

    /**
     * Reads the current params directly and assumes the call has them.
     */
    private boolean isVideoEnabled(Call call) {
        Boolean videoEnabled = false;
        if (call != null) {
            videoEnabled = call.getCurrentParams().videoEnabled();
        } else {
            Timber.e("Null current call...");
        }
        return videoEnabled;
    }

    /**
     * Checks in this order: video in the current params; otherwise, for an outgoing call, the
     * stored outgoingParams; otherwise, for an incoming call, the remote params, except in
     * UpdatedByRemote. Example: an incoming audio call whose remote params have video on reads as
     * a video call, unless it is in UpdatedByRemote.
     */
    private boolean isVideoCall() {
        Call call = linphoneCore.getCurrentCall();
        boolean videoCall = false;
        if (call != null) {
            CallLog logs = call.getCallLog();
            Timber.d("isVideoCall() CallLog call state = " + call.getState());
            Timber.d("isVideoCall() CallLog call duration = " + call.getDuration());
            Timber.d("isVideoCall() CallLog call status = " + logs.getStatus());
            Timber.d("isVideoCall() CallLog call duration = " + logs.getDuration());
            CallParams callParams = call.getCurrentParams();
            Call.State callState = call.getState();
            Timber.d("isVideoCall() CallLog video call = " + (callParams != null && callParams.videoEnabled()));
            if (call != null && callParams != null && callParams.videoEnabled()) {
                videoCall = true;
            }
            if (!videoCall) {
                if (call.getDir() == Call.Dir.Outgoing) {
                    videoCall = isOutgoingCallVideo(call);
                } else if (call.getRemoteParams() != null && Call.State.UpdatedByRemote != callState) {
                    videoCall = call.getRemoteParams().videoEnabled();
                }
            }
        }

        return videoCall;
    }

    /**
     * False when the outgoing call was placed audio-only, because inviteAddress left
     * outgoingParams null in that case.
     */
    private boolean isOutgoingCallVideo(Call call) {
        return call != null && outgoingParams != null ? outgoingParams.videoEnabled() : false;
    }

    /**
     * Sends an update adding video to the current call. It returns false when there is no call,
     * when video is already on, or when the bandwidth profile does not switch video on; otherwise
     * it calls updateCall and returns true.
     */
    private boolean withVideo() {
        Call call = linphoneCore.getCurrentCall();

        if (call == null) {
            Timber.e(" : Not in call: doing nothing");
            return false;
        }

        CallParams params = linphoneCore.createCallParams(call);
        if (params.videoEnabled()) {
            return false;
        }

        getBandwidthManager().updateWithProfileSettings(linphoneCore, params);
        if (!params.videoEnabled()) {
            return false;
        }

        linphoneCore.updateCall(call, params);
        return true;
    }

    /**
     * Reapplies the bandwidth profile to the current call's params and sends them as an update;
     * without a call it does nothing.
     */
    private void updateCall() {
        Call call = linphoneCore.getCurrentCall();

        if (call == null) {
            return;
        }

        CallParams params = linphoneCore.createCallParams(call);
        getBandwidthManager().updateWithProfileSettings(linphoneCore, params);
        linphoneCore.updateCall(call, params);
    }

    /**
     * Passes the device name straight to the core; the names come from GET_VIDEO_DEVICE_LIST.
     */
    private void setVideoDevice(String dvc){
        linphoneCore.setVideoDevice(dvc);
    }

    private void getVideoDeviceAndNotify(ILinphoneApiCallback callback){
        notify(callback,true,linphoneCore.getVideoDevice());
    }

    /**
     * The response is the core's array of video device names, the same array setFrontCamera
     * indexes into.
     */
    private void getVideoDevicesListAndNotify(ILinphoneApiCallback callback){
        notify(callback,true,linphoneCore.getVideoDevicesList());
    }

    /**
     * Builds params from the current call, applies the low-bandwidth and video choices, and
     * accepts. Video capture is enabled on the core even when the call is accepted without video.
     */
    private void acceptCallAndNotify(ILinphoneApiCallback callback,boolean lowBandwidth,boolean videoEnabled){

        CallParams params = linphoneCore.createCallParams(linphoneCore.getCurrentCall());
        // The flag named error carries success. It becomes false when params are null or the
        // core fails to accept the call.
        boolean error = true;

        if (params != null) {
            params.enableLowBandwidth(lowBandwidth);
            linphoneCore.enableVideoCapture(true);

            params.enableVideo(videoEnabled);
        } else {
            Timber.e("acceptCallAndNotify linphone call params == null");
        }

        if (params != null && acceptCallWithParams(linphoneCore.getCurrentCall(), params)) {
            Timber.e("acceptCallAndNotify : acceptCallWithParams working");
        } else {
            Timber.e("acceptCallAndNotify : acceptCallWithParams not working");
            error = false;
        }

        notify(callback,error,null);
    }

    /**
     * Answers a call update deferred in callStateCallUpdatedByRemote. Video is only ever switched
     * on here; with withVideo false the update is accepted with the current params as they are.
     */
    public void acceptCallUpdateAndNotify(ILinphoneApiCallback callback,boolean withVideo) {
        Call call = linphoneCore.getCurrentCall();
        boolean success = true;
        if (call != null) {
            CallParams params = linphoneCore.createCallParams(call);
            if (withVideo) {
                params.enableVideo(true);
            }
            call.acceptUpdate(params);
        }else{
            success = false;
        }
        notify(callback,success,null);
    }

    /**
     * Acts on the AudioManager directly rather than through the handler, so it needs CREATE_CORE
     * to have been handled.
     */
    public void toggleSpeaker(boolean enabled) {
        audioManager.setSpeakerphoneOn(enabled);
    }

    /**
     * Returns false before CREATE_CORE has set the AudioManager.
     */
    public boolean isSpeakerEnabled() {
        return audioManager != null && audioManager.isSpeakerphoneOn();
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * The core returns 0 when the accept succeeds, and any other value is treated as failure.
     */
    private boolean acceptCallWithParams(Call call,CallParams params){
        return linphoneCore.acceptCallWithParams(call,params) == 0;
    }

    /**
     * Notifies the listener, picks one branch by state, and posts a CallStateEvent for every state
     * at the end. Released with a non-empty log list takes the first branch. Released with no
     * logs, End, and Error other than "Busy here" take the later branch, which also clears
     * Reg.CALLING.
     */
    private void onCallStateChanged(Call call, Call.State callState, String message){

        Timber.v("callState : " + callState + ", s: " + message);

        if (callStateListener != null) {
            callStateListener.onCallStateChanged(call, callState, message);
        }

        CallLog[] logs = linphoneCore.getCallLogs();
        Events.CallStateEvent callStateEvent = new Events.CallStateEvent(callState);

        // The first entry of getCallLogs is taken as the log for this call; the state is compared
        // by its string name.
        if (logs != null && logs.length > 0 && callState.toString().equals("Released")) {
            Timber.v("callState : equals(Released)");
            callStateReleasedWithLogs(logs[0], call);
            callStateReleasedOrError();
        } else if (callState == Call.State.Error && message.equals("Busy here")) {
            Toast.makeText(context, R.string.call_busy, Toast.LENGTH_LONG).show();
        } else if (callState == Call.State.IncomingReceived) {
            Timber.v("callState : == Call.State.IncomingReceived");

            // The contact is found by remote user name plus "@" and the XMPP domain, so "bob"
            // becomes "bob@" followed by BuildConfig.XMPP_Domain. It is stored before
            // updateEventWithCallDetails reads index 0.
            Contact contact = DBContactUtils.getContactByAccountName(call.getRemoteAddress().getUsername() + "@" + BuildConfig.XMPP_Domain);
            addContactInCall(contact);
            updateEventWithCallDetails(callState, call, callStateEvent);
            callStateIncomingReceived(call, callStateEvent.remoteUserName, callStateEvent.bIsVideoCall, callStateEvent.contact);
        } else if (callState == Call.State.OutgoingInit) {
            // Relies on callAndNotify having stored the contact before the invite.
            updateEventWithCallDetails(callState, call, callStateEvent);
        } else if (callState == Call.State.Connected) {
            callStateConnected();
        } else if (callState == Call.State.Released || callState == Call.State.Error || callState == Call.State.End) {
            Reg.CALLING = false;
            callStateReleasedOrError();
        } else if (callState == Call.State.UpdatedByRemote) {
            callStateCallUpdatedByRemote(call);
        } else if (callState == Call.State.StreamsRunning) {
            callStateStreamsRunning(call);
            updateEventWithCallDetails(callState, call, callStateEvent);
        }

        EventBus.getDefault().post(callStateEvent);
    }

    /**
     * Fills the event with the remote user name, the video flag and the stored contact, and asks
     * for audio focus on stream 0, AudioManager.STREAM_VOICE_CALL. In StreamsRunning the
     * negotiated params decide video; in other states isVideoCall guesses from params and
     * direction.
     */
    private void updateEventWithCallDetails(Call.State callState, Call call, Events.CallStateEvent event) {

        String remoteUserName = call.getRemoteAddress().getUsername();
        requestAudioFocus(0);
        boolean bIsVideoCall = true;
        if(Call.State.StreamsRunning != callState){
            bIsVideoCall = isVideoCall();
        } else {
            bIsVideoCall = call.getCurrentParams().videoEnabled();
        }


        event.remoteUserName = remoteUserName;
        event.bIsVideoCall = bIsVideoCall;
        event.contact = listOfContactsInCall.get(0);
    }

    /**
     * Once media flows, the audio mode switches to in-communication.
     */
    private void callStateStreamsRunning(Call call) {
        modeCommunication();
    }

    /**
     * When the remote asks for video while it is off locally, the update is deferred so the call
     * waits until acceptCallUpdateAndNotify answers it. Any other update is left to the core here.
     */
    private void callStateCallUpdatedByRemote(Call call) {

        Timber.i("callState_1 : callStateCallUpdatedByRemote");

        boolean isVideoCall = call.getRemoteParams().videoEnabled();
        boolean deviceHasVideoCallCapability = call.getCurrentParams().videoEnabled();
        if(isVideoCall == true && deviceHasVideoCallCapability == false){
            linphoneCore.deferCallUpdate(call);
        }
    }

    /**
     * Clears the outgoing params and broadcasts a local CALL_ACTIVITY intent with VISIBLE false
     * and CALL_DISCONNECTED true. Only once no call is left does it release audio focus, and it
     * restores normal mode and turns the speaker off only while the phone's telephony state is
     * idle, so an active cellular call keeps its audio mode.
     */
    private void callStateReleasedOrError() {
        outgoingParams = null;
        Intent intent = new Intent();
        intent.setAction("CALL_ACTIVITY");
        intent.putExtra("VISIBLE", false);
        intent.putExtra("CALL_DISCONNECTED", true);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);

        if (linphoneCore.getCallsNb() == 0) {
            if (audioFocused) {
                audioManager.abandonAudioFocus(null);
                audioFocused = false;
            }
            Context activity = MediastreamerAndroidContext.getContext();
            if (activity != null) {
                TelephonyManager tm = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
                if (tm != null && (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE)) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    toggleSpeaker(false);
                }
            }
        }
    }

    /**
     * Switches the audio mode and requests focus only for the first call. On devices that Hacks
     * reports as needing soft volume, adjustVolume(0) syncs the gain with the current stream
     * volume.
     */
    private void callStateConnected() {
        if (linphoneCore.getCallsNb() == 1) {
            modeCommunication();
            requestAudioFocus(0);
        }

        if (Hacks.needSoftvolume()) {
            adjustVolume(0); // Synchronize
        }
    }

    /**
     * Clears outgoingParams so that isVideoCall does not read a previous outgoing call's settings,
     * then posts an IncomingCallEvent for the UI.
     */
    private void callStateIncomingReceived(Call call, String remoteUserName, boolean bIsVideoCall, Contact contact) {
        outgoingParams = null;

        Timber.d("LinphoneCallLog video call remote = " + call.getRemoteParams().videoEnabled());
        Timber.d("LinphoneCallLog video call current = " + call.getCurrentParams().videoEnabled());
        Events.IncomingCallEvent event = new Events.IncomingCallEvent(remoteUserName, bIsVideoCall, contact);
        EventBus.getDefault().post(event);
    }


    /**
     * Turns a finished call's log into a SipCall. Incoming calls get the incoming or missed type
     * (missed also marked unread) and show the caller; outgoing calls show the callee. The avatar
     * comes from the stored contact, and video from the remote params. A missed call also posts a
     * MissedCallEvent and saves a CALL message for that contact. The contact list is cleared at
     * the end, so the next call starts empty.
     */
    private void callStateReleasedWithLogs(CallLog log, Call call) {

        SipCall callLog = new SipCall();

        callLog.setId(UUID.randomUUID().toString());
        callLog.setCallID(log.getCallId());
        String fromName = log.getFromAddress().getUsername();
        callLog.setCallFrom(fromName);
        String toName = log.getToAddress().getUsername();
        callLog.setCallTo(toName);

        if (log.getDir().equals(Call.Dir.Incoming)) {
            callLog.setCallDirection(CVConstants.SipCallDirection.CallIncomming.getValue());
            if (log.getStatus().equals(Call.Status.Missed)) {
                callLog.setCallType(CVConstants.SipCallType.CallTypeMissed.getValue());

                callLog.setUnread(true);
                Timber.d("LinphoneCall TypeCallTypeMissed");
            } else {
                callLog.setCallType(CVConstants.SipCallType.CallTypeIncoming.getValue());
                Timber.d("LinphoneCall TypeCallTypeIncoming");
            }

            callLog.setDisplayName(fromName);
        } else {
            callLog.setCallDirection(CVConstants.SipCallDirection.CalllOutgoing.getValue());
            callLog.setCallType(CVConstants.SipCallType.CallTypeOutgoing.getValue());
            Timber.d("LinphoneCall TypeCallTypeOutgoing");
            callLog.setDisplayName(toName);
        }

        callLog.setCallTimeStamp(log.getStartDate());
        callLog.setCallDuration(log.getDuration());

        if (listOfContactsInCall.size() > 0 && listOfContactsInCall.get(0) != null) {
            String cryptViserAvatar = listOfContactsInCall.get(0).getCryptViserAvatar();
            if (Utils.isString(cryptViserAvatar)) {
                callLog.setAvatar(cryptViserAvatar);
            }
        }

        if (call != null) {
            CallParams remoteParams = call.getRemoteParams();
            if (remoteParams != null) {
                boolean isVideoCall = remoteParams.videoEnabled();
                callLog.setVideoCall(isVideoCall);
            }
        }

        DBSipCallUtils.addCall(callLog);

        if (callLog.getCallType() == CVConstants.SipCallType.CallTypeMissed.getValue()) {
            EventBus.getDefault().post(new Events.MissedCallEvent(callLog));
            long currentTimeMillis = TimeUtils.getTimeMillis();
            MessageWrapper messageWrapper = new MessageWrapper("", listOfContactsInCall.get(0));
            messageWrapper.setMessageType(structMessageProto.typeMessage.CALL.toInt());

            messageWrapper.setMediaFilePath(null);

            messageWrapper.setTimestamp(currentTimeMillis);
            messageWrapper.setMyMessage(false);
            messageWrapper.setMissedCallType(callLog.isVideoCall());
            messageWrapper.saveMissedCall();
        }
        listOfContactsInCall.clear();
    }

    /**
     * Asks for transient exclusive focus on the given stream, only while none is held; a denied
     * request leaves audioFocused false, so the next call of this method asks again.
     */
    private void requestAudioFocus(int stream) {
        if (!audioFocused) {
            int res = audioManager.requestAudioFocus(null, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
            Timber.d("Audio focus requested: " + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) audioFocused = true;
        }
    }

    /**
     * Looks up the contact for the current call by remote user name plus the XMPP domain. Success
     * is true even with no call, in which case the response is null.
     */
    private void getCurrentCallContactAndNotify(ILinphoneApiCallback callback){
        Call call = linphoneCore.getCurrentCall();
        Contact contact = null;
        if (call != null) {
            String sipContact = call.getRemoteAddress().getUsername() + "@" + BuildConfig.XMPP_Domain;
            contact = DBContactUtils.getContactByAccountName(sipContact);
        } else {
            Timber.e("getCurrentCallContact : linphoneCore.getCurrentCall() returned null");
        }

        notify(callback,true,contact);
    }

    private void getCallLogsAndNotify(ILinphoneApiCallback callback) {
        notify(callback,true,linphoneCore.getCallLogs());
    }

    /**
     * Reports the core's hasCrappyOpengl answer, with success always true.
     */
    private void checkIfCrappyOpenGLAndNotify(ILinphoneApiCallback callback){
        boolean answer = linphoneCore.hasCrappyOpengl();
        notify(callback,true,answer);
    }

    /**
     * Below API 15 it converts the volume step into playback gain: old 5, max 7, i = 0 keeps 5,
     * and (5 - 7) * 4 gives -8 dB. From API 15 it adjusts the voice-call stream, where 0 means
     * ADJUST_SAME and the volume UI is shown.
     */
    private void adjustVolume(int i) {
        if (Build.VERSION.SDK_INT < 15) {
            int oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

            int nextVolume = oldVolume + i;
            if (nextVolume > maxVolume) nextVolume = maxVolume;
            if (nextVolume < 0) nextVolume = 0;

            linphoneCore.setPlaybackGainDb((nextVolume - maxVolume) * 4);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    i < 0 ? AudioManager.ADJUST_LOWER : (i > 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_SAME),
                    AudioManager.FLAG_SHOW_UI);
        }
    }

    private void modeCommunication() {
        // Setting the mode only when it differs avoids reapplying MODE_IN_COMMUNICATION on each
        // Connected or StreamsRunning state.
        if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) return;

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * As in acceptCallAndNotify, the flag named error carries success: true only when a call
     * exists, and the remote params may still be null then.
     */
    private void getRemoteParamsAndNotify(ILinphoneApiCallback callback){
        Call call = linphoneCore.getCurrentCall();
        CallParams callParams = null;
        boolean error = false;
        if (call != null) {
            error = true;
            callParams = call.getRemoteParams();
        }
        notify(callback,error,callParams);
    }

    //MIC

    private void enableMic(boolean enabled) {
        // Applies to the core, not to a single call, so the setting holds with or without a call.
        linphoneCore.enableMic(enabled);
    }

    /**
     * Passes the zoom factor and centre point to the current call; with no call nothing happens.
     */
    private void zoom(float factor, float cx, float cy) {
        Call call = linphoneCore.getCurrentCall();
        if (call != null) {
            call.zoom(factor, cx, cy);
        }
    }

    /**
     * Immutable snapshot built by getCallInfo and sent as the CALL_INFO response, so callers on
     * other threads get values rather than a live Call.
     */
    public static final class CallInfo {
        public final Call.State callState;
        public final Call.Dir callDirection;
        public final int callDuration;
        public final boolean remoteVideo;
        public final boolean localVideo;

        public CallInfo(Call.State callState, Call.Dir callDirection, int callDuration, boolean remoteVideo, boolean localVideo) {
            this.callState = callState;
            this.callDirection = callDirection;
            this.callDuration = callDuration;
            this.remoteVideo = remoteVideo;
            this.localVideo = localVideo;
        }
    }

    /**
     * Static and independent of the core: a call counts as running once connected, including
     * during updates and resumption, while paused states are left out.
     */
    public static boolean isCallRunning(final Call call) {
        if (call == null) {
            return false;
        }

        final Call.State state = call.getState();

        return state == Call.State.Connected
                || state == Call.State.Updating
                || state == Call.State.UpdatedByRemote
                || state == Call.State.StreamsRunning
                || state == Call.State.Resuming;
    }

    /**
     * Extends isCallRunning with the three paused states, so a call on hold still counts as
     * established.
     */
    public static boolean isCallEstablished(final Call call) {
        if (call == null) return false;

        final Call.State state = call.getState();

        return isCallRunning(call)
                || state == Call.State.Paused
                || state == Call.State.PausedByRemote
                || state == Call.State.Pausing;
    }

    /**
     * With no current call, success is false while the response keeps its default of true, so
     * callers must check success first.
     */
    private void checkCallEstablishedAndNotify(ILinphoneApiCallback callback) {
        Call call = linphoneCore.getCurrentCall();
        boolean success;
        boolean callEstablished = true;

        if (call != null) {
            callEstablished = isCallEstablished(call);
            success = true;
        } else {
            success = false;
        }
        notify(callback, success, callEstablished);
    }

}
