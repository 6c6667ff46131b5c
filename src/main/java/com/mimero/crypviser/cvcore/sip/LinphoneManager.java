/*
 * Wraps a Linphone SIP core in a singleton that passes most requests to a LinphoneApiCaller
 * running on its own HandlerThread. Construction copies three raw resources into the app files
 * directory, starts that thread and asks the caller to create the core. The core and the OpenGL
 * flag arrive later through callbacks. Most public methods send an operation code with arguments
 * and return at once, and their results come back through an ILinphoneApiCallback. As the core's
 * CoreListener, the manager forwards call state changes to the caller and reacts to registration
 * results by calling into XMPPChatManager.
 */
package com.mimero.crypviser.cvcore.sip;

import android.content.Context;
import android.media.AudioManager;
import android.os.HandlerThread;
import android.view.SurfaceView;

import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.R;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.database.model.Contact;

import java.io.IOException;

import org.linphone.core.AuthInfo;
import org.linphone.core.AuthMethod;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.CallStats;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.ConfiguringState;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.Event;
import org.linphone.core.Factory;
import org.linphone.core.Friend;
import org.linphone.core.FriendList;
import org.linphone.core.GlobalState;
import org.linphone.core.InfoMessage;
import org.linphone.core.PresenceModel;
import org.linphone.core.ProxyConfig;
import org.linphone.core.PublishState;
import org.linphone.core.RegistrationState;
import org.linphone.core.SubscriptionState;
import org.linphone.core.VersionUpdateCheckResult;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

import timber.log.Timber;

/**
 * Numeric arguments passed to {@link LinphoneApiCaller#callLinphoneApi} are operation codes
 * dispatched on the caller's handler thread.
 */
public class LinphoneManager implements CoreListener {

    /**
     * Assigned by the constructor as well as by getInstance, and never cleared in this class, so
     * getInstance returns the same object even after destroy().
     */
    private static LinphoneManager linphoneManager;
    /**
     * Used for the resource copies and handed to the API caller's setup.
     */
    private Context context;
    /**
     * Stays false until the CRAPPY_OPENGL request's callback stores the Boolean it returns.
     */
    private boolean isCrappyOpenGL = false;
    private LinphoneApiCaller linphoneApiCaller;
    /**
     * Null until the CREATE_CORE callback stores the core object it returns; isVideoEnabled is the
     * only method here that reads it directly.
     */
    private Core linphoneCore;

    public static final String INCOMING = "incoming";
    public static final String CALLING_AUDIO = "audio";
    public static final String CALLING_VIDEO = "video";
    public static final String CALLING_STATE = "state";

    public static final String CALL_ACTIVITY = "CALL_ACTIVITY";
    public static final String CALL_CONTACT = "CONTACT";
    public static final String CALL_DISCONNECTED = "CALL_DISCONNECTED";
    public static final String CALL_VISIBLE = "VISIBLE";

    private LinphoneManager(Context context) {
        Timber.i("LinphoneManager +++");
        linphoneManager = this;
        this.context = context;
        // Turns on the library's debug logging under the given tag before any core exists.
        Factory.instance().setDebugMode(true, "LinphoneLIB");
        try {
            String basePath = context.getFilesDir().getAbsolutePath();
            // Runs first. An IOException here is only logged; the API caller setup and the core
            // request still run.
            try {
                copyAssetsFromPackage(basePath);
            } catch (IOException e) {
                Timber.e(e);
            }
            // Must run before every callLinphoneApi below, because it creates the
            // linphoneApiCaller field they all use.
            setupLinphoneApiCaller();
            LinphoneManager manager = this;
            // The core is created asynchronously: the callback stores it and only then requests
            // ITERATE_LOOP and CRAPPY_OPENGL, which need a core. The trailing arguments are the
            // files directory and two file paths inside it.
            linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.CREATE_CORE, (success, data) -> {
                manager.linphoneCore = (Core) data;
                linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.ITERATE_LOOP, null);
                linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.CRAPPY_OPENGL, (success1, data1) -> manager.isCrappyOpenGL = (Boolean) data1);
            }, basePath, basePath + "/.linphonerc", basePath + "/linphonerc");
        } catch (Exception e) {
            // Any exception is only logged, so getInstance still returns a manager even if setup
            // stopped partway.
            Timber.e(e);
        }
        Timber.i("LinphoneManager ---");
    }

    private void setupLinphoneApiCaller() {
        // A dedicated looper thread named after LinphoneApiCaller, so core operations do not run
        // on the thread that calls these methods.
        HandlerThread handlerThread = new HandlerThread(LinphoneApiCaller.class.getSimpleName());
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        this.linphoneApiCaller = new LinphoneApiCaller(handlerThread.getLooper());
        // Passes this manager, so the caller gets both the context and the CoreListener whose
        // callbacks lead back into it.
        this.linphoneApiCaller.setup(this.context, this);
    }

    public void destroy() {
        Timber.i("LinphoneManager destroy +++");
        // Prints the current stack trace to standard error, so logs show who called destroy.
        Thread.dumpStack();
        try {
            // Both steps only send requests to the API caller, unregister first. A
            // RuntimeException from either is printed and logged rather than thrown out of
            // destroy.
            unregister();
            terminateAllCalls();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Timber.e(e);
        }
        Timber.i("LinphoneManager destroy ---");
    }

    /**
     * Synchronized so that concurrent first calls build only one manager; the Context from the
     * first call is kept and later ones are ignored.
     */
    public static synchronized LinphoneManager getInstance(Context context) {
        if (linphoneManager == null) {
            linphoneManager = new LinphoneManager(context);
        }
        return linphoneManager;
    }

    /**
     * Like most wrappers below, this sends an operation code to the handler thread and returns
     * immediately; the result reaches the callback, never a return value.
     */
    public void getCallLogs(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.CALL_LOGS, iLinphoneApiCallback);
    }

    public void setCallStateListener(LinphoneApiCaller.ILinphoneCallStateListener iLinphoneCallStateListener) {
        linphoneApiCaller.setCallStateListener(iLinphoneCallStateListener);
    }

    public void setNativeVideoWindowId(AndroidVideoWindowImpl androidVideoWindowImpl) {
        linphoneApiCaller.setNativeVideoWindowId(androidVideoWindowImpl);
    }

    public void setNativePreviewWindowId(SurfaceView surfaceView) {
        linphoneApiCaller.setNativePreviewWindowId(surfaceView);
    }

    private void copyAssetsFromPackage(String baseDirectory) throws IOException {
        Timber.i("LinphoneManager copyAssetsFromPackage +++");
        // A copy is skipped when its file already exists, so a changed resource never overwrites
        // an earlier copy.
        LinphoneUtils.copyIfNotExist(this.context, R.raw.ringback, baseDirectory + "/ringback.wav");
        LinphoneUtils.copyIfNotExist(this.context, R.raw.rootca, baseDirectory + "/rootca.pem");
        LinphoneUtils.copyIfNotExist(this.context, R.raw.ringtone, baseDirectory + "/ringtone.wav");
        Timber.i("LinphoneManager copyAssetsFromPackage ---");
    }

    public void isVideoEnabledForMe(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.VIDEO_CALL_ENABLED, iLinphoneApiCallback);
    }

    public void isCallStreaming(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.IS_CALL_STREAMING, iLinphoneApiCallback);
    }

    public void isCameraEnabled(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.IS_CAMERA_ENABLED, iLinphoneApiCallback);
    }

    public void avatarCheck(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.AVATAR_CHECK, iLinphoneApiCallback);
    }

    public void videoCallInProgressCheck(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.VIDEO_CALL_IN_PROGRESS, iLinphoneApiCallback);
    }

    /**
     * Passes no callback, so whether the connect request succeeds is not reported to the caller.
     */
    public void connect() {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.CONNECT, null);
    }

    public void unregister() {
        Timber.i("LinphoneManager unregister +++");
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.UNREGISTER, null);
        Timber.i("LinphoneManager unregister ---");
    }

    public void addVideo(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.ADD_VIDEO, iLinphoneApiCallback);
    }

    public void cameraEnable(boolean enable) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.ENABLE_CAMERA, null, enable);
    }

    public void acceptCall(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback, boolean enableVideo, boolean answerAsMissedCall) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.ACCEPT_CALL, iLinphoneApiCallback, enableVideo, answerAsMissedCall);
    }

    public void terminateAllCalls() {
        Timber.i("LinphoneManager terminateAllCalls +++");
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.TERMINATEALL, null);
        Timber.i("LinphoneManager terminateAllCalls ---");
    }

    /**
     * Unlike the queued operations, the speaker and audio-manager methods call the API caller
     * directly on the current thread.
     */
    public void toggleSpeaker(boolean enable) {
        linphoneApiCaller.toggleSpeaker(enable);
    }

    public boolean isSpeakerEnabled() {
        return linphoneApiCaller.isSpeakerEnabled();
    }

    /**
     * Returns false until the CRAPPY_OPENGL callback has run.
     */
    public boolean isCrappyOpenGL() {
        return this.isCrappyOpenGL;
    }

    /**
     * streamType is forwarded unchanged as the request's only argument.
     */
    public void requestAudioFocus(int streamType) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.REQUEST_AUDIO_FOCUS, null, streamType);
    }

    public AudioManager getAudioManager() {
        return linphoneApiCaller.getAudioManager();
    }

    /**
     * Reads the core on the calling thread instead of queuing a request, and throws a
     * NullPointerException if called before the CREATE_CORE callback has stored the core.
     */
    public boolean isVideoEnabled() {
        return linphoneCore.videoSupported() && linphoneCore.videoEnabled();
    }

    public void checkIfCallInitiating(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.CALL_INITIATING, iLinphoneApiCallback);
    }

    public void checkIfVideoCall(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.IS_VIDEO_CALL, iLinphoneApiCallback);
    }

    public void updateCall() {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.UPDATE_CALL, null);
    }

    public void setVideoDevice(String deviceName) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.SET_VIDEO_DEVICE, null, deviceName);
    }

    public void getVideoDevice(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.GET_VIDEO_DEVICE, iLinphoneApiCallback);
    }

    public void getVideoDevicesList(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.GET_VIDEO_DEVICE_LIST, iLinphoneApiCallback);
    }

    public void getCurrentCallContact(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.CURRENT_CALL_CONTACT, iLinphoneApiCallback);
    }

    /**
     * Empty overrides such as this one ignore their core events; only call state and registration
     * changes are acted on.
     */
    @Override
    public void onGlobalStateChanged(Core core, GlobalState globalState, String str) {
    }

    @Override
    public void onCallStatsUpdated(Core core, Call call, CallStats callStats) {
    }

    @Override
    public void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod authMethod) {
    }

    @Override
    public void onPublishStateChanged(Core core, Event event, PublishState publishState) {
    }

    @Override
    public void onEcCalibrationAudioUninit(Core core) {
    }

    @Override
    public void onChatRoomStateChanged(Core core, ChatRoom chatRoom, ChatRoom.State state) {
    }

    @Override
    public void onSubscriptionStateChanged(Core core, Event event, SubscriptionState subscriptionState) {
    }

    @Override
    public void onEcCalibrationAudioInit(Core core) {
    }

    @Override
    public void onNetworkReachable(Core core, boolean reachable) {
    }

    @Override
    public void onMessageReceived(Core core, ChatRoom chatRoom, ChatMessage chatMessage) {
    }

    @Override
    public void onCallEncryptionChanged(Core core, Call call, boolean mediaEncryptionEnabled, String authToken) {
    }

    @Override
    public void onNotifyReceived(Core core, Event event, String notifiedEvent, Content body) {
    }

    @Override
    public void onFriendListCreated(Core core, FriendList friendList) {
    }

    @Override
    public void onNotifyPresenceReceivedForUriOrTel(Core core, Friend linphoneFriend, String uriOrTel, PresenceModel presenceModel) {
    }

    @Override
    public void onQrcodeFound(Core core, String result) {
    }

    @Override
    public void onBuddyInfoUpdated(Core core, Friend linphoneFriend) {
    }

    @Override
    public void onCallLogUpdated(Core core, CallLog callLog) {
    }

    @Override
    public void onCallCreated(Core core, Call call) {
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State callState, String message) {
        // Forwards every call state change, with the core's message, to the same API caller that
        // setCallStateListener configures.
        linphoneApiCaller.callStateChanged(call, callState, message);
    }

    @Override
    public void onMessageReceivedUnableDecrypt(Core core, ChatRoom chatRoom, ChatMessage chatMessage) {
    }

    @Override
    public void onDtmfReceived(Core core, Call call, int dtmf) {
    }

    @Override
    public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
    }

    @Override
    public void onSubscribeReceived(Core core, Event event, String subscribeEvent, Content body) {
    }

    @Override
    public void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info) {
    }

    @Override
    public void onReferReceived(Core core, String referTo) {
    }

    @Override
    public void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url) {
    }

    @Override
    public void onConfiguringStatus(Core core, ConfiguringState status, String message) {
    }

    @Override
    public void onNewSubscriptionRequested(Core core, Friend linphoneFriend, String url) {
    }

    @Override
    public void onIsComposingReceived(Core core, ChatRoom chatRoom) {
    }

    @Override
    public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState registrationState, String message) {
        // Only Ok and Failed trigger any work; every other state is just logged.
        Timber.v("onRegistrationStateChanged : " + registrationState);
        if (registrationState == RegistrationState.Ok) {
            LinphoneManager manager = this;
            // Two chained queries. When no call is established and none is initiating,
            // XMPPChatManager's uninitializeLinPhoneManager runs. For example, an Ok registration
            // while a call is established does nothing.
            isCallEstablished((success, data) -> {
                if (!success) {
                    manager.checkIfCallInitiating((success1, data1) -> {
                        if (!success1) {
                            Timber.v("onRegistrationStateChanged : unregistering");
                            XMPPChatManager.getInstance().uninitializeLinPhoneManager();
                        }
                    });
                }
            });
        }
        if (registrationState == RegistrationState.Failed) {
            // Submitted to the shared single-thread executor, so the XMPP command runs off the
            // thread that delivers this callback.
            SingleThreadExecutor.getInstance().submit(new Runnable() {
                @Override
                public final void run() {
                    XMPPChatManager.getInstance().sipInfoCommand();
                }
            });
        }
    }

    @Override
    public void onInfoReceived(Core core, Call call, InfoMessage infoMessage) {
    }

    @Override
    public void onTransferStateChanged(Core core, Call call, Call.State callState) {
    }

    @Override
    public void onNotifyPresenceReceived(Core core, Friend linphoneFriend) {
    }

    @Override
    public void onLogCollectionUploadProgressIndication(Core core, int offset, int total) {
    }

    @Override
    public void onFriendListRemoved(Core core, FriendList friendList) {
    }

    /**
     * contact, address and enableCamera are passed in that order as the CALL request's arguments.
     */
    public void call(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback, Contact contact, String address, boolean enableCamera) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.CALL, iLinphoneApiCallback, contact, address, enableCamera);
    }

    public void getCallState(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.CALL_STATE, iLinphoneApiCallback);
    }

    public void getCallDirection(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.CALL_DIR, iLinphoneApiCallback);
    }

    public void getCallInformation(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.CALL_INFO, iLinphoneApiCallback);
    }

    public void getCallQuality(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.CALL_QUALITY, iLinphoneApiCallback);
    }

    public void acceptCallUpdate(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback, boolean brightnessOrZoom) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.ACCEPT_CALL_UPDATE, iLinphoneApiCallback, brightnessOrZoom);
    }

    public void getRemoteParams(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.REMOTE_PARAMS, iLinphoneApiCallback);
    }

    public void enableMic(boolean enabled) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.ENABLE_MIC, null, enabled);
    }

    /**
     * Also used by onRegistrationStateChanged to decide whether to call
     * uninitializeLinPhoneManager.
     */
    public void isCallEstablished(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.IS_CALL_ESTABLISHED, iLinphoneApiCallback);
    }

    /**
     * level, x and y are forwarded unchanged as the ZOOM request's arguments.
     */
    public void zoom(LinphoneApiCaller.ILinphoneApiCallback iLinphoneApiCallback, float level, float x, float y) {
        linphoneApiCaller.callLinphoneApi(LinphoneApiCaller.ZOOM, iLinphoneApiCallback, level, x, y);
    }
}
