/*
 * Stand-in for the softphone SDK, not part of its API: plays the far end of calls for tests and
 * the start. It rings a call in, hangs up from the other side, marks the SIP credentials bad,
 * toggles incoming video, and tells what the far end received (DTMF digits, the number a call was
 * transferred or forwarded to, the codecs the account offers, the SIP user of each saved account).
 * Events reach the app's listeners on the main looper like all SDK events.
 */
package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.data.Call;

import java.util.ArrayList;
import java.util.List;

public final class RemoteParty {
    private RemoteParty() {
    }

    /** Rings a new incoming call; null while the SDK is not initialized or DND is on. */
    public static CallEvent ringIn(String number, String displayName) {
        return Engine.ringIn(number, displayName);
    }

    /** The far end hangs up (or gives up ringing). */
    public static void hangUp(long eventId) {
        Engine.end(Engine.find(eventId), Call.State.Terminated, null);
    }

    /** The far end starts or stops sending video. */
    public static void setIncomingVideo(long eventId, boolean on) {
        synchronized (Engine.LOCK) {
            CallEvent e = Engine.find(eventId);
            if (e != null) {
                e.incomingVideo = on;
            }
        }
    }

    /** While set, registration reports Unauthorized and outgoing calls end Unauthorized. */
    public static void setCredentialsBad(boolean bad) {
        synchronized (Engine.LOCK) {
            Engine.credentialsBad = bad;
        }
    }

    /** DTMF digits sent so far. */
    public static String dtmfHeard() {
        synchronized (Engine.LOCK) {
            return Engine.dtmf.toString();
        }
    }

    /** The SIP user name of each saved account. */
    public static List<String> accountUsers() {
        synchronized (Engine.LOCK) {
            List<String> users = new ArrayList<>();
            for (AccountXml account : Engine.accounts.values()) users.add(account.getValue("username"));
            return users;
        }
    }

    /** The number a call was transferred or forwarded to, or null. */
    public static String transferredTo(long eventId) {
        synchronized (Engine.LOCK) {
            CallEvent e = Engine.find(eventId);
            return e != null ? e.transferredTo : null;
        }
    }

    /** The payload types the SIP account offers, in its codecOrder, or null without an account. */
    public static String codecsOffered() {
        return Engine.codecOrder();
    }

    /** Ends every call silently and restores audio, DTMF and the credentials switch; accounts stay. */
    public static void reset() {
        Engine.reset();
    }
}
