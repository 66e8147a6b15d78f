/*
 * Stand-in for the softphone SDK (not the vendor's code): the call value types. State and hold are
 * enums; the status classes are snapshots the in-memory engine builds on each query.
 */
package cz.dorvezo.libsoftphone.data;

/**
 * Value types that Engine fills in on each query. Terminated, Error and Unauthorized are the only
 * terminal states, and Engine stops treating a call as live once it reaches one.
 */
public class Call {

    public enum State {
        IncomingTrying("Incoming trying", false),
        IncomingRinging("Incoming ringing", false),
        Trying("Trying", false),
        Ringing("Ringing", false),
        Established("Established", false),
        Terminated("Terminated", true),
        Error("Error", true),
        Unauthorized("Unauthorized", true);

        private final String label;
        private final boolean terminal;

        State(String label, boolean terminal) {
            this.label = label;
            this.terminal = terminal;
        }

        public String getLabel() {
            return label;
        }

        public boolean isTerminal() {
            return terminal;
        }
    }

    public enum HoldState {
        None, Held
    }

    public static class HoldStates {
        public final HoldState local;
        public final HoldState remote;

        public HoldStates(HoldState local, HoldState remote) {
            this.local = local;
            this.remote = remote;
        }
    }

    public static class DesiredMedia {
        public final boolean audio;
        public final boolean video;
        public final boolean acceptVideo;

        public DesiredMedia(boolean audio, boolean video, boolean acceptVideo) {
            this.audio = audio;
            this.video = video;
            this.acceptVideo = acceptVideo;
        }
    }

    public static class RejectReason {
        public enum Type { User }

        public final String text;
        public final Type type;

        public RejectReason(String text, Type type) {
            this.text = text;
            this.type = type;
        }
    }

    public static class RecordingStatus {
        public enum State { Stopped, Recording }

        public final State state;

        public RecordingStatus(State state) {
            this.state = state;
        }
    }

    public static class Statistics {
        public static class Counts {
            public long packetCount;
            public long octetCount;
        }

        public static class Traffic {
            public final Counts incoming = new Counts();
            public final Counts outgoing = new Counts();
        }

        public int networkPacketLossPercentage;
        public int jitterBufferPacketLossPercentage;
        public int lastRoundTripTimeInMilliseconds;
        public int avgRoundTripTimeInMilliseconds;
        public final Traffic traffic = new Traffic();
        public int clockRateInHertz;
        public int maxJitter;
        public int avgJitter;
    }

    public static class MediaStatus {
        public static class Audio {
            public String incomingPayloadFriendlyName;
            public String outgoingPayloadFriendlyName;
        }

        public Audio audio;
    }
}
