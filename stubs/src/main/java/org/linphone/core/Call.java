// Stand-in for the Linphone SDK's Call (the SDK is not served here): a call of the Core stand-in,
// without media, one step per Core.iterate(). Outgoing: OutgoingInit, then the INVITE goes to the
// callee's core through LocalSipServer (OutgoingProgress, or Error when no core is found for the
// callee), OutgoingRinging once that core rings, Error "Busy here" when it has a call already,
// Connected then StreamsRunning once it accepts. Incoming: IncomingReceived until accepted
// (Connected, StreamsRunning) or terminated (declined). Terminating one side ends the other:
// End, then Released in the same step. Updates (re-INVITEs) are not carried.
package org.linphone.core;

import java.util.UUID;

public class Call {
    /** The call states the app names, with the SDK's numbers. */
    public enum State {
        IncomingReceived(1),
        OutgoingInit(2),
        OutgoingProgress(3),
        OutgoingRinging(4),
        OutgoingEarlyMedia(5),
        Connected(6),
        StreamsRunning(7),
        Pausing(8),
        Paused(9),
        Resuming(10),
        Error(12),
        End(13),
        PausedByRemote(14),
        UpdatedByRemote(15),
        Updating(17),
        Released(18);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        public static State fromInt(int value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException("Unhandled enum value " + value + " for State");
        }
    }

    public enum Dir {
        Outgoing(0),
        Incoming(1);

        private final int value;

        Dir(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        public static Dir fromInt(int value) {
            for (Dir dir : values()) {
                if (dir.value == value) {
                    return dir;
                }
            }
            throw new IllegalArgumentException("Unhandled enum value " + value + " for Dir");
        }
    }

    /** How a call ended, as its CallLog tells. */
    public enum Status {
        Success,
        Aborted,
        Missed,
        Declined
    }

    private final Core core;
    private final CallLog callLog;
    private final Address localAddress;
    private final Address remoteAddress;
    private CallParams currentParams;
    /** The other side's media description: the offer of an incoming call, the answer of an accepted outgoing one. */
    private CallParams remoteParams;
    /** The port of the other side's core; -1 until known. */
    private int remotePort;
    private State state;
    private String message;
    /** The last state the listeners were told; null before the first iterate(). */
    private State reportedState;
    private boolean cameraEnabled = true;
    /** When the call was answered (ms); 0 before. */
    private long connectedAt;
    private int duration;

    /** An outgoing call, from the core's identity to the callee. */
    Call(Core core, Address from, Address to, CallParams params) {
        this(core, new CallLog(UUID.randomUUID().toString(), Dir.Outgoing, from, to), from, to, params, null, -1);
        state = State.OutgoingInit;
        message = "Starting outgoing call";
    }

    /** An incoming call, from the caller's core on remotePort with the caller's offer. */
    Call(Core core, String callId, Address from, Address to, CallParams params, CallParams offer, int remotePort) {
        this(core, new CallLog(callId, Dir.Incoming, from, to), to, from, params, offer, remotePort);
        state = State.IncomingReceived;
        message = "Incoming call";
    }

    private Call(Core core, CallLog callLog, Address local, Address remote, CallParams params, CallParams offer, int remotePort) {
        this.core = core;
        this.callLog = callLog;
        this.localAddress = local;
        this.remoteAddress = remote;
        this.currentParams = params;
        this.remoteParams = offer;
        this.remotePort = remotePort;
    }

    /** One step, run by Core.iterate(): the state to report to the listeners, or null when nothing changed. */
    State advance() {
        if (state == reportedState) {
            switch (state) {
                case OutgoingInit:
                    invite();
                    break;
                case Connected:
                    state = State.StreamsRunning;
                    message = "Streams running";
                    break;
                case End:
                case Error:
                    state = State.Released;
                    message = "Call released";
                    break;
                default:
                    return null;
            }
        }
        reportedState = state;
        return state;
    }

    private void invite() {
        remotePort = LocalSipServer.lookup(remoteAddress);
        if (remotePort < 0) {
            fail("Not Found");
        } else if (!send("INVITE", localAddress.asStringUriOnly(), flag(currentParams.videoEnabled()),
                flag(currentParams.lowBandwidthEnabled()))) {
            fail("Service Unavailable");
        } else {
            state = State.OutgoingProgress;
            message = "Outgoing call in progress";
        }
    }

    /** A message of the other side's core for this call: its kind, then its words after the call id and port. */
    void receive(String kind, String[] words) {
        if (ended()) {
            return;
        }
        switch (kind) {
            case "RINGING":
                if (state == State.OutgoingProgress) {
                    state = State.OutgoingRinging;
                    message = "Remote ringing";
                }
                break;
            case "ACCEPT":
                if (getDir() == Dir.Outgoing && connectedAt == 0) {
                    remoteParams = new CallParams(words[0].equals("1"));
                    remoteParams.enableLowBandwidth(words[1].equals("1"));
                    currentParams.enableVideo(currentParams.videoEnabled() && remoteParams.videoEnabled());
                    connect();
                }
                break;
            case "BUSY":
                fail("Busy here");
                break;
            case "DECLINE":
                end(Status.Declined, "Call declined");
                break;
            case "BYE":
                if (connectedAt > 0) {
                    end(Status.Success, "Call terminated");
                } else {
                    end(Status.Missed, "Call missed");
                }
                break;
            default:
                break;
        }
    }

    /** Answers an incoming call that rings: 0, else -1 as the SDK answers. */
    int accept(CallParams params) {
        if (state != State.IncomingReceived) {
            return -1;
        }
        currentParams = params.copy();
        currentParams.enableVideo(params.videoEnabled() && remoteParams.videoEnabled());
        send("ACCEPT", flag(currentParams.videoEnabled()), flag(currentParams.lowBandwidthEnabled()));
        connect();
        return 0;
    }

    private void connect() {
        connectedAt = System.currentTimeMillis();
        state = State.Connected;
        message = "Connected";
    }

    private void fail(String reason) {
        callLog.complete(Status.Aborted, 0);
        state = State.Error;
        message = reason;
    }

    private void end(Status status, String reason) {
        duration = getDuration();
        callLog.complete(status, duration);
        state = State.End;
        message = reason;
    }

    private boolean send(String kind, String... words) {
        return remotePort >= 0 && core.send(remotePort, kind, callLog.getCallId(), words);
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    String getMessage() {
        return message;
    }

    String getCallId() {
        return callLog.getCallId();
    }

    /**
     * Ends the call and tells the other side; false when it had already ended. A ringing incoming
     * call is declined; an outgoing one not yet answered is cancelled and logged as aborted.
     */
    boolean terminate() {
        if (ended()) {
            return false;
        }
        if (state == State.IncomingReceived) {
            send("DECLINE");
            end(Status.Declined, "Call declined");
        } else {
            send("BYE");
            end(connectedAt > 0 ? Status.Success : Status.Aborted, "Call terminated");
        }
        return true;
    }

    boolean ended() {
        return state == State.End || state == State.Released || state == State.Error;
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return callLog.getDir();
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public CallParams getCurrentParams() {
        return currentParams;
    }

    /** Null until the other side has sent its media description (an outgoing call not yet answered). */
    public CallParams getRemoteParams() {
        return remoteParams;
    }

    /** Seconds connected: 0 before the call was answered. */
    public int getDuration() {
        if (connectedAt == 0) {
            return 0;
        }
        return ended() ? duration : (int) ((System.currentTimeMillis() - connectedAt) / 1000);
    }

    /** -1, the SDK's value when there is no media stream to rate. */
    public float getCurrentQuality() {
        return -1f;
    }

    public boolean cameraEnabled() {
        return cameraEnabled;
    }

    public void enableCamera(boolean enabled) {
        cameraEnabled = enabled;
    }

    /** Has nothing to do: there is no video stream to zoom. */
    public void zoom(float factor, float cx, float cy) {
    }

    /** -1, the SDK's answer when the remote side asked for no update: it never does in this stand-in. */
    public int acceptUpdate(CallParams params) {
        return -1;
    }
}
