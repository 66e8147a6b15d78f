/*
 * Stand-in for the softphone SDK, not part of its API: plays the far end of calls for tests and
 * the start. It rings a call in, answers, hangs up or holds from the other side, plugs a headset or
 * Bluetooth device, marks the SIP credentials bad, toggles incoming video, and tells what the far
 * end received (DTMF digits, the number a call was transferred or forwarded to). Events reach the
 * app's listeners on the main looper like all SDK events.
 */
package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;

public final class RemoteParty {
    private RemoteParty() {
    }

    /** Rings a new incoming call; null while the SDK is not initialized or DND is on. */
    public static CallEvent ringIn(String number, String displayName) {
        return Engine.ringIn(number, displayName);
    }

    /** The far end answers an outgoing call that is trying or ringing. */
    public static void answer(long eventId) {
        CallEvent e = Engine.find(eventId);
        if (e != null) {
            Engine.progress(e, Engine.state(e) == Call.State.Trying ? Call.State.Trying : Call.State.Ringing, Call.State.Established);
        }
    }

    /** The far end hangs up (or gives up ringing). */
    public static void hangUp(long eventId) {
        Engine.end(Engine.find(eventId), Call.State.Terminated, null);
    }

    /** The far end puts an established call on hold, or takes it off. */
    public static void hold(long eventId, boolean held) {
        Engine.remoteHold(Engine.find(eventId), held);
    }

    /** The far end starts or stops sending video. */
    public static void setIncomingVideo(long eventId, boolean on) {
        synchronized (Engine.LOCK) {
            CallEvent e = Engine.seen.get(eventId);
            if (e != null) {
                e.incomingVideo = on;
            }
        }
    }

    public static void plugHeadset(boolean present) {
        Engine.plug(AudioRoute.Headset, present);
    }

    public static void plugBluetooth(boolean present) {
        Engine.plug(AudioRoute.BluetoothSCO, present);
    }

    /** While set, registration reports Unauthorized and outgoing calls end Unauthorized. */
    public static void setCredentialsBad(boolean bad) {
        synchronized (Engine.LOCK) {
            Engine.credentialsBad = bad;
        }
    }

    /** On by default: outgoing calls are answered 300 ms after they are posted. */
    public static void setAutoAnswer(boolean on) {
        synchronized (Engine.LOCK) {
            Engine.autoAnswer = on;
        }
    }

    /** DTMF digits sent so far. */
    public static String dtmfHeard() {
        synchronized (Engine.LOCK) {
            return Engine.dtmf.toString();
        }
    }

    /** The number a call was transferred or forwarded to, or null. */
    public static String transferredTo(long eventId) {
        synchronized (Engine.LOCK) {
            CallEvent e = Engine.seen.get(eventId);
            return e != null ? e.transferredTo : null;
        }
    }

    /** Ends every call silently and restores audio, DTMF and the switches above; accounts stay. */
    public static void reset() {
        Engine.reset();
    }
}
