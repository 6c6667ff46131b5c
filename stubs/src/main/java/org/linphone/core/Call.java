// Stand-in for the Linphone SDK's Call (the SDK is not served here): an outgoing call of the Core
// stand-in. It has no remote side and no media: it goes OutgoingInit -> OutgoingProgress ->
// OutgoingRinging, one step per Core.iterate(), rings until terminated, then goes End -> Released.
package org.linphone.core;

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
        Missed
    }

    private final CallLog callLog;
    private final Address remoteAddress;
    private CallParams currentParams;
    private State state = State.OutgoingInit;
    private String message = "Starting outgoing call";
    /** The last state the listeners were told; null before the first iterate(). */
    private State reportedState;
    private boolean cameraEnabled = true;

    Call(Address from, Address to, CallParams params) {
        callLog = new CallLog(Dir.Outgoing, from, to);
        remoteAddress = to;
        currentParams = params;
    }

    /** One step, run by Core.iterate(): the state to report to the listeners, or null when nothing changed. */
    State advance() {
        if (state == reportedState) {
            switch (state) {
                case OutgoingInit:
                    state = State.OutgoingProgress;
                    message = "Outgoing call in progress";
                    break;
                case OutgoingProgress:
                    state = State.OutgoingRinging;
                    message = "Remote ringing";
                    break;
                case End:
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

    String getMessage() {
        return message;
    }

    /** Ends the call; false when it had already ended. The callee never answered, so it is logged as aborted. */
    boolean terminate() {
        if (state == State.End || state == State.Released) {
            return false;
        }
        callLog.complete(Status.Aborted, getDuration());
        state = State.End;
        message = "Call terminated";
        return true;
    }

    boolean ended() {
        return state == State.End || state == State.Released;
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

    /** Null: the callee never answers in this stand-in, so it has sent no media description. */
    public CallParams getRemoteParams() {
        return null;
    }

    /** Seconds connected: 0, as the call is never answered. */
    public int getDuration() {
        return 0;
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
