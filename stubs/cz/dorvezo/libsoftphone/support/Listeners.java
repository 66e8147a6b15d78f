/*
 * Stand-in for the softphone SDK (not the vendor's code): the observer handed to
 * Instance.setObserver. register subscribes an object for each listener interface it implements;
 * the engine delivers events to them on the main looper and asks getRingtone when a call rings.
 */
package cz.dorvezo.libsoftphone.support;

import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.PushTestScheduleResult;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.event.CallEvent;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Listeners {
    public interface OnRegistrationStateChanged {
        void onRegistrationStateChanged(String accountId, RegistrationState state);
    }

    public interface OnRegistrationErrorMessage {
        void onRegistrationErrorMessage(String accountId, String message);
    }

    public interface OnNewCall {
        void onNewCall(CallEvent event);
    }

    public interface OnCallStateChanged {
        void onCallStateChanged(CallEvent event, Call.State state);
    }

    public interface OnCallHoldStateChanged {
        void onCallHoldStateChanged(CallEvent event, Call.HoldStates states);
    }

    public interface OnAudioRouteChanged {
        void onAudioRouteChanged(AudioRoute route);
    }

    public interface OnPushTestArrived {
        void onPushTestArrived(String accountId);
    }

    public interface OnPushTestScheduled {
        void onPushTestScheduled(String accountId, PushTestScheduleResult result);
    }

    private final CopyOnWriteArrayList<Object> registered = new CopyOnWriteArrayList<>();

    public void register(Object listener) {
        registered.addIfAbsent(listener);
    }

    /** The ringtone for a ringing call (an AssetFileDescriptor), or null for none. */
    public Object getRingtone(CallEvent event) {
        return null;
    }

    /** Hands the event to each registered listener of the given type. */
    public <T> void each(Class<T> type, Consumer<T> event) {
        for (Object listener : registered) {
            if (type.isInstance(listener)) {
                event.accept(type.cast(listener));
            }
        }
    }
}
