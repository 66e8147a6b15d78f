/*
 * Stand-in for the softphone SDK (not the vendor's code): the in-memory model behind Instance and
 * RemoteParty. It keeps the saved accounts, the calls in ordered, non-empty conferences, and the
 * audio route, mute and DTMF state behind one lock. Every listener event is posted to the main
 * looper after the state change is committed, never while the lock is held. Outgoing calls go
 * Trying, Ringing (100 ms) and Established (300 ms) on their own; nothing goes on the network.
 */
package cz.dorvezo.libsoftphone.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.NetworkStatus;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.data.RingerSetting;
import cz.dorvezo.libsoftphone.data.StreamAvailability;
import cz.dorvezo.libsoftphone.support.Listeners;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Keeps the stub's in-memory call model as static state behind LOCK. Calls are numbered by post or
 * ringIn, moved through states by timed progress steps or by end, and grouped into conferences.
 * Methods copy or change this state inside the lock and post listener events afterwards, so a
 * listener that calls back in cannot deadlock. attach and init must run before post or ringIn will
 * open calls.
 */
public final class Engine {
    static final Object LOCK = new Object();
    static final long RINGING_DELAY_MS = 100;
    static final long ANSWER_DELAY_MS = 300;

    private static Context context;
    private static boolean initialized;
    private static volatile Listeners observer;

    static final LinkedHashMap<String, AccountXml> accounts = new LinkedHashMap<>();
    private static final Set<String> dnd = new HashSet<>();
    static boolean credentialsBad;

    private static long nextEventId = 1;
    /**
     * Holds every opened call by event id until reset, so find still reaches a call after close
     * has removed it from its conference.
     */
    private static final Map<Long, CallEvent> seen = new HashMap<>();
    private static final LinkedHashMap<String, List<CallEvent>> conferences = new LinkedHashMap<>();
    /**
     * Shared by open and generate, so their ids never collide: open makes "c#1", then
     * generate("x") makes "x#2".
     */
    private static int confSeq;

    private static boolean muted;
    private static AudioRoute route = AudioRoute.Receiver;
    private static final Set<AudioRoute> available = EnumSet.of(AudioRoute.Receiver, AudioRoute.Speaker);
    static final StringBuilder dtmf = new StringBuilder();

    private Engine() {
    }

    // ---- set-up ----

    public static void attach(Context c) {
        synchronized (LOCK) {
            context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
    }

    /** Called after attach (Instance.loadLibrary comes first). */
    public static void init() {
        synchronized (LOCK) {
            initialized = true;
        }
    }

    public static Context context() {
        synchronized (LOCK) {
            return context;
        }
    }

    public static void setObserver(Listeners listeners) {
        observer = listeners;
    }

    // ---- events ----

    static void later(long delayMs, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    static <T> void emit(Class<T> type, Consumer<T> action) {
        // Reads observer only when the post runs, so a listener set after emit still gets the
        // event; with no observer the event is dropped.
        new Handler(Looper.getMainLooper()).post(() -> {
            Listeners l = observer;
            if (l != null) {
                l.each(type, action);
            }
        });
    }

    static void stateEvent(CallEvent e, Call.State s) {
        emit(Listeners.OnCallStateChanged.class, l -> l.onCallStateChanged(e, s));
    }

    static void holdEvent(CallEvent e, Call.HoldStates states) {
        emit(Listeners.OnCallHoldStateChanged.class, l -> l.onCallHoldStateChanged(e, states));
    }

    static void routeEvent(AudioRoute r) {
        emit(Listeners.OnAudioRouteChanged.class, l -> l.onAudioRouteChanged(r));
    }

    // ---- accounts and registration ----

    public static void saveAccount(AccountXml account) {
        synchronized (LOCK) {
            accounts.put(account.getId(), account);
        }
    }

    public static void updateAll() {
        List<String> ids;
        RegistrationState state;
        synchronized (LOCK) {
            ids = new ArrayList<>(accounts.keySet());
            state = credentialsBad ? RegistrationState.Unauthorized : RegistrationState.Registered;
        }
        for (String id : ids) {
            emit(Listeners.OnRegistrationStateChanged.class, l -> l.onRegistrationStateChanged(id, state));
            if (state == RegistrationState.Unauthorized) {
                emit(Listeners.OnRegistrationErrorMessage.class, l -> l.onRegistrationErrorMessage(id, "401 Unauthorized"));
            }
        }
    }

    public static void deleteAccount(String id) {
        boolean existed;
        synchronized (LOCK) {
            existed = accounts.remove(id) != null;
            dnd.remove(id);
        }
        if (existed) {
            emit(Listeners.OnRegistrationStateChanged.class, l -> l.onRegistrationStateChanged(id, RegistrationState.NotRegistered));
        }
    }

    public static void setDnd(String id, boolean on) {
        synchronized (LOCK) {
            if (on && accounts.containsKey(id)) {
                dnd.add(id);
            } else {
                dnd.remove(id);
            }
        }
    }

    public static boolean isDnd(String id) {
        synchronized (LOCK) {
            return dnd.contains(id);
        }
    }

    public static int accountCount() {
        synchronized (LOCK) {
            return accounts.size();
        }
    }

    public static String defaultAccountId() {
        synchronized (LOCK) {
            return accounts.isEmpty() ? null : accounts.keySet().iterator().next();
        }
    }

    static String host(String accountId) {
        synchronized (LOCK) {
            AccountXml a = accountId != null ? accounts.get(accountId) : null;
            String host = a != null ? a.getValue("host") : null;
            return host != null && !host.isEmpty() ? host : "invalid";
        }
    }

    // ---- calls ----

    static boolean live(CallEvent e) {
        // An eventId above zero means post or ringIn has opened the call.
        return e != null && e.eventId > 0 && !e.closed && !e.state.isTerminal();
    }

    static boolean incoming(CallEvent e) {
        return e.state == Call.State.IncomingRinging || e.state == Call.State.IncomingTrying;
    }

    /** Puts a new call into its own new conference. */
    static void open(CallEvent e, CallEvent.Direction direction, Call.State state) {
        e.eventId = nextEventId++;
        e.direction = direction;
        e.state = state;
        e.conference = "c#" + (++confSeq);
        List<CallEvent> calls = new ArrayList<>();
        calls.add(e);
        conferences.put(e.conference, calls);
        seen.put(e.eventId, e);
    }

    public static int post(CallEvent e) {
        boolean bad;
        synchronized (LOCK) {
            if (!initialized) return 1;
            if (accounts.isEmpty()) return 2;
            if (e.getRemoteUser() == null) return 3;
            if (e.eventId > 0) return 4;
            open(e, CallEvent.Direction.Outgoing, Call.State.Trying);
            bad = credentialsBad;
        }
        stateEvent(e, Call.State.Trying);
        // bad is read once, at post time. With it set, the 100 ms step gives Unauthorized and the
        // 300 ms step then does nothing, because the call is no longer Ringing or live. A hangup
        // before 100 ms makes both steps do nothing.
        later(RINGING_DELAY_MS, () -> progress(e, Call.State.Trying, bad ? Call.State.Unauthorized : Call.State.Ringing));
        later(ANSWER_DELAY_MS, () -> progress(e, Call.State.Ringing, Call.State.Established));
        return 0;
    }

    /** Moves a live call from one state to the next; does nothing if it has moved on. */
    static void progress(CallEvent e, Call.State from, Call.State to) {
        synchronized (LOCK) {
            if (!live(e) || e.state != from) return;
            e.state = to;
            if (to == Call.State.Established) {
                e.establishedAt = System.currentTimeMillis();
            }
            if (to.isTerminal()) {
                e.recording = false;
            }
        }
        stateEvent(e, to);
    }

    /** Ends a live call in the given terminal state and reports it. */
    static boolean end(CallEvent e, Call.State state, String transferredTo) {
        synchronized (LOCK) {
            if (!live(e)) return false;
            e.state = state;
            e.recording = false;
            if (transferredTo != null) {
                e.transferredTo = transferredTo;
            }
        }
        stateEvent(e, state);
        return true;
    }

    public static Call.State state(CallEvent e) {
        synchronized (LOCK) {
            return e.state;
        }
    }

    private static void leaveConference(CallEvent e) {
        List<CallEvent> calls = conferences.get(e.conference);
        if (calls != null) {
            calls.remove(e);
            if (calls.isEmpty()) {
                conferences.remove(e.conference);
            }
        }
        e.conference = null;
    }

    public static void close(CallEvent e) {
        synchronized (LOCK) {
            if (e.eventId <= 0 || e.closed) return;
            leaveConference(e);
            e.closed = true;
            e.recording = false;
            if (!e.state.isTerminal()) {
                e.state = Call.State.Terminated;
            }
        }
    }

    public static void hangup(CallEvent e) {
        end(e, Call.State.Terminated, null);
    }

    public static void setHeld(CallEvent e, boolean held) {
        Call.HoldStates states;
        synchronized (LOCK) {
            Call.HoldState wanted = held ? Call.HoldState.Held : Call.HoldState.None;
            if (!live(e) || e.state != Call.State.Established || e.local == wanted) return;
            e.local = wanted;
            states = new Call.HoldStates(e.local, Call.HoldState.None);
        }
        holdEvent(e, states);
    }

    /** The far end never holds a call. */
    public static Call.HoldStates holdStates(CallEvent e) {
        synchronized (LOCK) {
            return new Call.HoldStates(e.local, Call.HoldState.None);
        }
    }

    public static boolean answer(CallEvent e) {
        synchronized (LOCK) {
            if (!live(e) || !incoming(e)) return false;
            e.state = Call.State.Established;
            e.establishedAt = System.currentTimeMillis();
        }
        stateEvent(e, Call.State.Established);
        return true;
    }

    public static boolean reject(CallEvent e) {
        synchronized (LOCK) {
            if (!live(e) || !incoming(e)) return false;
        }
        // The lock is released before end, which checks live again, so a call ended in between
        // makes this return false.
        return end(e, Call.State.Terminated, null);
    }

    public static void setRecording(CallEvent e, boolean on) {
        synchronized (LOCK) {
            if (!on) {
                e.recording = false;
                return;
            }
            if (!live(e)) return;
            if (e.recordingFile == null) {
                // Reads the context stored by attach, so attach must run before recording starts.
                // The file is created once per call and kept when recording stops.
                File file = new File(context.getCacheDir(), "recording-" + e.eventId + ".wav");
                try {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } catch (IOException ex) {
                    throw new IllegalStateException("Cannot create " + file, ex);
                }
                e.recordingFile = file;
            }
            e.recording = true;
        }
    }

    public static Call.RecordingStatus recordingStatus(CallEvent e) {
        synchronized (LOCK) {
            return new Call.RecordingStatus(e.recording ? Call.RecordingStatus.State.Recording : Call.RecordingStatus.State.Stopped);
        }
    }

    /** Traffic of about 50 packets of 160 bytes a second each way since the call was established. */
    public static Call.Statistics statistics(CallEvent e) {
        long since;
        synchronized (LOCK) {
            if (e.establishedAt == 0) return null;
            since = e.establishedAt;
        }
        // One packet per 20 ms: 2 s after establishing gives 100 packets and 16000 octets each
        // way.
        long packets = (System.currentTimeMillis() - since) / 20;
        Call.Statistics s = new Call.Statistics();
        s.traffic.incoming.packetCount = packets;
        s.traffic.incoming.octetCount = packets * 160;
        s.traffic.outgoing.packetCount = packets;
        s.traffic.outgoing.octetCount = packets * 160;
        s.clockRateInHertz = 8000;
        s.maxJitter = 160;
        s.avgJitter = 40;
        s.lastRoundTripTimeInMilliseconds = 20;
        s.avgRoundTripTimeInMilliseconds = 20;
        return s;
    }

    /** The codecOrder of the account calls go through (the first saved), or null without one. */
    static String codecOrder() {
        synchronized (LOCK) {
            return accounts.isEmpty() ? null : accounts.values().iterator().next().getValue("codecOrder");
        }
    }

    /** The codec of an established call is the first one in its account's codecOrder. */
    public static Call.MediaStatus mediaStatus(CallEvent e) {
        Call.MediaStatus status = new Call.MediaStatus();
        synchronized (LOCK) {
            AccountXml account = accounts.isEmpty() ? null : accounts.values().iterator().next();
            String order = account != null ? account.getValue("codecOrder") : null;
            if (e.establishedAt == 0 || order == null || order.isEmpty()) return status;
            // Only the first entry counts: an order of "8, 0" gives PCMA, and an unknown type such
            // as "96" comes back unchanged.
            String codec = codecName(order.split(",")[0].trim());
            status.audio = new Call.MediaStatus.Audio();
            status.audio.incomingPayloadFriendlyName = codec;
            status.audio.outgoingPayloadFriendlyName = codec;
        }
        return status;
    }

    private static String codecName(String payloadType) {
        switch (payloadType) {
            case "0": return "PCMU";
            case "3": return "GSM";
            case "8": return "PCMA";
            case "9": return "G722";
            case "18": return "G729";
            case "102": return "iLBC";
            case "103": return "opus";
            default: return payloadType;
        }
    }

    /** Calls stay on this machine, so no NAT is ever detected. */
    public static NetworkStatus networkStatus(CallEvent e) {
        return new NetworkStatus();
    }

    public static StreamAvailability video(CallEvent e) {
        synchronized (LOCK) {
            return new StreamAvailability(e != null && e.incomingVideo);
        }
    }

    // ---- conferences ----

    public static String[] conferences() {
        synchronized (LOCK) {
            return conferences.keySet().toArray(new String[0]);
        }
    }

    public static CallEvent[] calls(String confId) {
        synchronized (LOCK) {
            List<CallEvent> calls = confId != null ? conferences.get(confId) : null;
            return calls != null ? calls.toArray(new CallEvent[0]) : new CallEvent[0];
        }
    }

    public static String conferenceOf(CallEvent e) {
        synchronized (LOCK) {
            return e.conference;
        }
    }

    public static int size(String confId) {
        return calls(confId).length;
    }

    public static String generate(String hint) {
        synchronized (LOCK) {
            return hint + "#" + (++confSeq);
        }
    }

    public static boolean move(CallEvent e, String confId) {
        synchronized (LOCK) {
            if (confId == null || e.eventId <= 0 || e.closed) return false;
            if (confId.equals(e.conference)) return true;
            leaveConference(e);
            // Moving into an unknown id creates that conference. leaveConference drops the old one
            // once its last call has left.
            conferences.computeIfAbsent(confId, k -> new ArrayList<>()).add(e);
            e.conference = confId;
            return true;
        }
    }

    public static void forward(CallEvent e, String address) {
        synchronized (LOCK) {
            if (!live(e) || !incoming(e)) return;
        }
        end(e, Call.State.Terminated, address);
    }

    static String number(RemoteUser user) {
        // "sip:123@pbx" gives "123".
        return user == null || user.getTransportUri() == null ? null : user.getTransportUri().replaceAll("sip:|@.*", "");
    }

    public static void transfer(CallEvent source, CallEvent target) {
        end(source, Call.State.Terminated, number(target.getRemoteUser()));
    }

    public static boolean attendedTransfer(CallEvent a, CallEvent b) {
        synchronized (LOCK) {
            if (!live(a) || !live(b) || a == b || a.state != Call.State.Established || b.state != Call.State.Established) {
                return false;
            }
        }
        end(a, Call.State.Terminated, number(b.getRemoteUser()));
        end(b, Call.State.Terminated, number(a.getRemoteUser()));
        return true;
    }

    // ---- audio ----

    public static void dtmf(byte tone) {
        synchronized (LOCK) {
            dtmf.append((char) tone);
        }
    }

    public static void setMuted(boolean on) {
        synchronized (LOCK) {
            muted = on;
        }
    }

    public static boolean isMuted() {
        synchronized (LOCK) {
            return muted;
        }
    }

    public static void setRoute(AudioRoute r) {
        synchronized (LOCK) {
            if (r == null || !available.contains(r)) return;
            route = r;
        }
        routeEvent(r);
    }

    public static AudioRoute route() {
        synchronized (LOCK) {
            return route;
        }
    }

    public static AudioRoute[] routes() {
        synchronized (LOCK) {
            return available.toArray(new AudioRoute[0]);
        }
    }

    // ---- the far end (RemoteParty) ----

    static CallEvent ringIn(String number, String displayName) {
        CallEvent e;
        synchronized (LOCK) {
            String account = accounts.isEmpty() ? null : accounts.keySet().iterator().next();
            // Only the first saved account's DND is checked. Without any account, the caller's
            // host becomes "invalid".
            if (!initialized || (account != null && dnd.contains(account))) return null;
            e = new CallEvent(new RemoteUser("sip:" + number + "@" + host(account), displayName));
            open(e, CallEvent.Direction.Incoming, Call.State.IncomingRinging);
        }
        emit(Listeners.OnNewCall.class, l -> l.onNewCall(e));
        stateEvent(e, Call.State.IncomingRinging);
        new Handler(Looper.getMainLooper()).post(() -> {
            Listeners l = observer;
            // The ringtone is asked for only when no ringer override is set or the override rings.
            RingerSetting ringer = Instance.preferences != null ? Instance.preferences.ringerSettingOverride.get() : null;
            if (l != null && (ringer == null || ringer.ring)) {
                l.getRingtone(e);
            }
        });
        return e;
    }

    static CallEvent find(long eventId) {
        synchronized (LOCK) {
            return seen.get(eventId);
        }
    }

    static void reset() {
        synchronized (LOCK) {
            // Accounts and DND are left in place. Calls become closed and terminal, but no events
            // are posted.
            for (CallEvent e : seen.values()) {
                e.closed = true;
                if (!e.state.isTerminal()) {
                    e.state = Call.State.Terminated;
                }
            }
            seen.clear();
            conferences.clear();
            muted = false;
            route = AudioRoute.Receiver;
            dtmf.setLength(0);
            credentialsBad = false;
        }
    }
}
