/*
 * Stand-in for the softphone SDK (not the vendor's code): one call. The app builds it from a remote
 * user and posts it; the package-private fields are the call's state, owned by Engine and changed
 * only under its lock. The state stays after the call is closed, so it is never null for a call the
 * engine has seen.
 */
package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.libsoftphone.data.Call;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallEvent {
    public enum Direction { Incoming, Outgoing }

    public final Map<String, Object> transients = new ConcurrentHashMap<>();
    private final RemoteUser remoteUser;

    long eventId = -1;
    Direction direction;
    Call.State state;
    Call.HoldState local = Call.HoldState.None;
    String conference;
    long establishedAt;
    boolean recording;
    File recordingFile;
    boolean incomingVideo;
    boolean closed;
    String transferredTo;

    public CallEvent(RemoteUser remoteUser) {
        this.remoteUser = remoteUser;
    }

    public long getEventId() {
        synchronized (Engine.LOCK) {
            return eventId;
        }
    }

    public RemoteUser getRemoteUser() {
        return remoteUser;
    }

    public Direction getDirection() {
        synchronized (Engine.LOCK) {
            return direction;
        }
    }

    public boolean hasRecording() {
        synchronized (Engine.LOCK) {
            return recordingFile != null;
        }
    }

    public File getRecording() {
        synchronized (Engine.LOCK) {
            return recordingFile;
        }
    }
}
