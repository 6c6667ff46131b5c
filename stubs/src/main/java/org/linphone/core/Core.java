// Stand-in for the Linphone SDK's Core (the SDK is not served here): a SIP engine without media.
// It keeps its settings, proxy configs and credentials; iterate() registers the proxy configs (a
// registered account is recorded in LocalSipServer with the local port this core then listens on),
// takes the messages other cores sent (an INVITE becomes an incoming call) and moves the calls
// along, telling the listeners. An ended call leaves a CallLog entry.
package org.linphone.core;

import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
    /** The states of the SDK's log upload; the app names none of them. */
    public enum LogCollectionUploadState {
    }

    /** The SDK for Android is built with video. */
    private static final boolean VIDEO_SUPPORTED = true;
    private static final String STATIC_PICTURE_DEVICE = "StaticImage: Static picture";

    private final String configPath;
    private final String factoryConfigPath;
    private final List<CoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new CopyOnWriteArrayList<>();
    private final List<AuthInfo> authInfos = new CopyOnWriteArrayList<>();
    /** Calls not yet released, oldest first. */
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    /** Newest first. */
    private final List<CallLog> callLogs = new CopyOnWriteArrayList<>();
    private ProxyConfig defaultProxyConfig;
    private boolean started;
    /** Where other cores reach this one; opened on first need. */
    private ServerSocket server;
    /** Lines other cores sent, split into words, for the next iterate(). */
    private final Queue<String[]> inbox = new ConcurrentLinkedQueue<>();

    private Transports transports = new Transports(5060, 0, 0, 0);
    private NatPolicy natPolicy = new NatPolicy();
    private VideoActivationPolicy videoActivationPolicy = new VideoActivationPolicy();
    private PayloadType[] audioPayloadTypes = {
            new PayloadType("opus", 48000), new PayloadType("speex", 16000), new PayloadType("speex", 8000),
            new PayloadType("PCMU", 8000), new PayloadType("PCMA", 8000), new PayloadType("G722", 8000),
            new PayloadType("GSM", 8000)};
    private PayloadType[] videoPayloadTypes = {new PayloadType("VP8", 90000), new PayloadType("H264", 90000)};
    private int mtu;
    private int audioPortMin;
    private int audioPortMax;
    private String stunServer;
    private String rootCa;
    private boolean verifyServerCertificates;
    private boolean verifyServerCn;
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    private boolean mediaEncryptionMandatory;
    private String zrtpSecretsFile;
    private int nortpTimeout;
    private String ringback;
    private String playFile;
    private String ring;
    private int incTimeout;
    private int maxCalls = 5;
    private boolean adaptiveRateControl;
    private boolean audioAdaptiveJittcomp;
    private boolean videoCapture = true;
    private boolean videoDisplay = true;
    private String userAgentName;
    private String userAgentVersion;
    private String videoDevice;
    private boolean networkReachable = true;
    private boolean echoCancellation = true;
    private boolean keepAlive = true;
    private boolean micEnabled = true;
    private int playbackGainDb;
    private Object nativeVideoWindowId;
    private Object nativePreviewWindowId;

    Core(String configPath, String factoryConfigPath) {
        this.configPath = configPath;
        this.factoryConfigPath = factoryConfigPath;
    }

    public void addListener(CoreListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    /** Does the pending work: registrations first, then one step of each call. */
    public void iterate() {
        if (!started) {
            return;
        }
        for (ProxyConfig proxyConfig : proxyConfigs) {
            RegistrationState state = proxyConfig.update();
            if (state != null) {
                Factory.instance().log("registration " + proxyConfig.getIdentityAddress() + ": " + state);
                if (state == RegistrationState.Ok) {
                    LocalSipServer.register(proxyConfig.getIdentityAddress(), port());
                }
                for (CoreListener listener : listeners) {
                    listener.onRegistrationStateChanged(this, proxyConfig, state, proxyConfig.getMessage());
                }
            }
        }
        for (String[] words = inbox.poll(); words != null; words = inbox.poll()) {
            receive(words);
        }
        for (Call call : calls) {
            // An ended call is released in the same step, so no new call can start in between.
            for (Call.State state = call.advance(); state != null;
                 state = state == Call.State.End || state == Call.State.Error ? call.advance() : null) {
                report(call, state);
            }
        }
    }

    /** Tells the listeners the call's new state, logging an ended call and dropping a released one. */
    private void report(Call call, Call.State state) {
        Factory.instance().log("call with " + call.getRemoteAddress() + ": " + state);
        if (state == Call.State.End || state == Call.State.Error) {
            callLogs.add(0, call.getCallLog());
            for (CoreListener listener : listeners) {
                listener.onCallLogUpdated(this, call.getCallLog());
            }
        } else if (state == Call.State.Released) {
            calls.remove(call);
        }
        for (CoreListener listener : listeners) {
            listener.onCallStateChanged(this, call, state, call.getMessage());
        }
    }

    /**
     * A message of another core: "INVITE callId port from video lowBandwidth" makes an incoming
     * call (or is answered BUSY when no call is allowed); the others go to their call.
     */
    private void receive(String[] words) {
        if (words.length < 3) {
            return;
        }
        String kind = words[0];
        String callId = words[1];
        int port = Integer.parseInt(words[2]);
        String[] rest = Arrays.copyOfRange(words, 3, words.length);
        if (kind.equals("INVITE")) {
            Address from = Address.parse(rest[0]);
            if (from == null || defaultProxyConfig == null) {
                return;
            }
            if (getCallsNb() >= maxCalls) {
                send(port, "BUSY", callId);
                return;
            }
            CallParams offer = new CallParams(rest[1].equals("1"));
            offer.enableLowBandwidth(rest[2].equals("1"));
            CallParams params = new CallParams(offer.videoEnabled() && videoEnabled() && videoActivationPolicy.getAutomaticallyAccept());
            Call call = new Call(this, callId, from, defaultProxyConfig.getIdentityAddress(), params, offer, port);
            calls.add(call);
            for (CoreListener listener : listeners) {
                listener.onCallCreated(this, call);
            }
            send(port, "RINGING", callId);
            return;
        }
        for (Call call : calls) {
            if (call.getCallId().equals(callId)) {
                call.receive(kind, rest);
            }
        }
    }

    /** Sends "kind callId thisCorePort words..." to the core on port; false when none listens. */
    boolean send(int port, String kind, String callId, String... words) {
        StringBuilder line = new StringBuilder(kind).append(' ').append(callId).append(' ').append(port());
        for (String word : words) {
            line.append(' ').append(word);
        }
        return LocalSipServer.send(port, line.toString());
    }

    /** The local port other cores reach this one on; it listens from its first use on. */
    private synchronized int port() {
        if (server == null) {
            try {
                server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Thread thread = new Thread(this::listen, "linphone-core-" + server.getLocalPort());
            thread.setDaemon(true);
            thread.start();
        }
        return server.getLocalPort();
    }

    private void listen() {
        while (true) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(2000);
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                if (line != null) {
                    inbox.add(line.trim().split(" "));
                }
            } catch (IOException e) {
                Factory.instance().log("core listener: " + e);
            }
        }
    }

    // Accounts

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig(this);
    }

    public void addProxyConfig(ProxyConfig proxyConfig) {
        if (!proxyConfigs.contains(proxyConfig)) {
            proxyConfigs.add(proxyConfig);
        }
        if (defaultProxyConfig == null) {
            defaultProxyConfig = proxyConfig;
        }
        proxyConfig.markPending();
    }

    public ProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new ProxyConfig[0]);
    }

    public void clearProxyConfig() {
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public void setDefaultProxyConfig(ProxyConfig proxyConfig) {
        defaultProxyConfig = proxyConfig;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    /** Proxy configs that failed for want of credentials are tried again on the next iterate(). */
    public void addAuthInfo(AuthInfo authInfo) {
        authInfos.add(authInfo);
        for (ProxyConfig proxyConfig : proxyConfigs) {
            if (proxyConfig.getState() == RegistrationState.Failed) {
                proxyConfig.markPending();
            }
        }
    }

    public AuthInfo[] getAuthInfoList() {
        return authInfos.toArray(new AuthInfo[0]);
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
    }

    AuthInfo findAuthInfo(Address identity) {
        for (AuthInfo authInfo : authInfos) {
            if (authInfo.matches(identity)) {
                return authInfo;
            }
        }
        return null;
    }

    // Calls

    /** Default params when call is null, else a copy of the call's current ones. */
    public CallParams createCallParams(Call call) {
        if (call != null) {
            return call.getCurrentParams().copy();
        }
        return new CallParams(videoEnabled() && videoActivationPolicy.getAutomaticallyInitiate());
    }

    /** The new outgoing call, or null when the address is missing or the call limit is reached. */
    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (address == null || getCallsNb() >= maxCalls) {
            return null;
        }
        Address from = defaultProxyConfig != null && defaultProxyConfig.getIdentityAddress() != null
                ? defaultProxyConfig.getIdentityAddress() : Address.parse("sip:anonymous@anonymous.invalid");
        Call call = new Call(this, from, address, params != null ? params.copy() : createCallParams(null));
        calls.add(call);
        for (CoreListener listener : listeners) {
            listener.onCallCreated(this, call);
        }
        return call;
    }

    /** Answers a ringing incoming call with the params (the current ones when null): 0, else -1 as the SDK answers. */
    public int acceptCallWithParams(Call call, CallParams params) {
        return call == null ? -1 : call.accept(params != null ? params : call.getCurrentParams());
    }

    /** Updates (re-INVITEs) are not carried by this stand-in: always -1, as the SDK answers when one fails. */
    public int updateCall(Call call, CallParams params) {
        return -1;
    }

    /** Only an update the remote side asked for can be deferred, and none is asked here: always -1. */
    public int deferCallUpdate(Call call) {
        return -1;
    }

    public void terminateCall(Call call) {
        call.terminate();
    }

    public void terminateAllCalls() {
        for (Call call : calls) {
            call.terminate();
        }
    }

    /** Calls that have not ended. */
    public int getCallsNb() {
        int count = 0;
        for (Call call : calls) {
            if (!call.ended()) {
                count++;
            }
        }
        return count;
    }

    public Call getCurrentCall() {
        for (Call call : calls) {
            if (!call.ended()) {
                return call;
            }
        }
        return null;
    }

    public CallLog[] getCallLogs() {
        return callLogs.toArray(new CallLog[0]);
    }

    public void setMaxCalls(int maxCalls) {
        this.maxCalls = maxCalls;
    }

    public void setIncTimeout(int seconds) {
        incTimeout = seconds;
    }

    public void setNortpTimeout(int seconds) {
        nortpTimeout = seconds;
    }

    // Network

    public Transports getTransports() {
        return transports.copy();
    }

    public void setTransports(Transports transports) {
        this.transports = transports.copy();
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public void setAudioPortRange(int min, int max) {
        audioPortMin = min;
        audioPortMax = max;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public NatPolicy getNatPolicy() {
        return natPolicy;
    }

    public void setNatPolicy(NatPolicy natPolicy) {
        this.natPolicy = natPolicy;
    }

    public void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
    }

    public void enableKeepAlive(boolean enabled) {
        keepAlive = enabled;
    }

    public void setUserAgent(String name, String version) {
        userAgentName = name;
        userAgentVersion = version;
    }

    // Security

    public void setRootCa(String path) {
        rootCa = path;
    }

    public void verifyServerCertificates(boolean enabled) {
        verifyServerCertificates = enabled;
    }

    public void verifyServerCn(boolean enabled) {
        verifyServerCn = enabled;
    }

    public void setMediaEncryption(MediaEncryption mediaEncryption) {
        this.mediaEncryption = mediaEncryption;
    }

    public MediaEncryption getMediaEncryption() {
        return mediaEncryption;
    }

    public void setMediaEncryptionMandatory(boolean mandatory) {
        mediaEncryptionMandatory = mandatory;
    }

    public boolean isMediaEncryptionMandatory() {
        return mediaEncryptionMandatory;
    }

    public void setZrtpSecretsFile(String path) {
        zrtpSecretsFile = path;
    }

    // Sound

    public void setRingback(String path) {
        ringback = path;
    }

    public void setPlayFile(String path) {
        playFile = path;
    }

    public void setRing(String path) {
        ring = path;
    }

    public boolean echoCancellationEnabled() {
        return echoCancellation;
    }

    public void enableEchoCancellation(boolean enabled) {
        echoCancellation = enabled;
    }

    public void enableAudioAdaptiveJittcomp(boolean enabled) {
        audioAdaptiveJittcomp = enabled;
    }

    public void enableMic(boolean enabled) {
        micEnabled = enabled;
    }

    public void setPlaybackGainDb(int gainDb) {
        playbackGainDb = gainDb;
    }

    public PayloadType[] getAudioPayloadTypes() {
        return audioPayloadTypes.clone();
    }

    /** The given codecs, in the given order, become the audio codecs. */
    public void setAudioPayloadTypes(PayloadType[] payloadTypes) {
        audioPayloadTypes = payloadTypes.clone();
    }

    // Video

    public PayloadType[] getVideoPayloadTypes() {
        return videoPayloadTypes.clone();
    }

    public boolean videoSupported() {
        return VIDEO_SUPPORTED;
    }

    public boolean videoEnabled() {
        return videoCapture || videoDisplay;
    }

    public void enableVideoCapture(boolean enabled) {
        videoCapture = enabled;
    }

    public void enableVideoDisplay(boolean enabled) {
        videoDisplay = enabled;
    }

    public void enableAdaptiveRateControl(boolean enabled) {
        adaptiveRateControl = enabled;
    }

    public VideoActivationPolicy getVideoActivationPolicy() {
        return videoActivationPolicy;
    }

    public void setVideoActivationPolicy(VideoActivationPolicy policy) {
        videoActivationPolicy = policy;
    }

    /** The device's cameras as "Android<id>", then the static picture source. */
    public String[] getVideoDevicesList() {
        List<String> devices = new ArrayList<>();
        for (AndroidCameraConfiguration.AndroidCamera camera : AndroidCameraConfiguration.retrieveCameras()) {
            devices.add("Android" + camera.id);
        }
        devices.add(STATIC_PICTURE_DEVICE);
        return devices.toArray(new String[0]);
    }

    /** Unknown device names are ignored. */
    public void setVideoDevice(String device) {
        if (Arrays.asList(getVideoDevicesList()).contains(device)) {
            videoDevice = device;
        }
    }

    public String getVideoDevice() {
        return videoDevice != null ? videoDevice : getVideoDevicesList()[0];
    }

    /** False: the stand-in renders no video, so no renderer workaround is needed. */
    public boolean hasCrappyOpengl() {
        return false;
    }

    public void setNativeVideoWindowId(Object windowId) {
        nativeVideoWindowId = windowId;
    }

    public void setNativePreviewWindowId(Object windowId) {
        nativePreviewWindowId = windowId;
    }
}
