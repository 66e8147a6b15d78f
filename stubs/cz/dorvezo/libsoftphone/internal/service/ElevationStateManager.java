/*
 * Stand-in for the softphone SDK's ElevationStateManager: keeps whether the process is Elevated
 * (may run the SDK's loop freely) or Degraded (delayed wakeups are held back), and tells the
 * observers of each change. The process starts Elevated; whoever tracks the process sets the state.
 */
package cz.dorvezo.libsoftphone.internal.service;

import cz.dorvezo.commons.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class ElevationStateManager {
    public enum State {
        Elevated,
        Degraded,
    }

    private static final ElevationStateManager INSTANCE = new ElevationStateManager();

    private final List<Consumer<State>> observers = new CopyOnWriteArrayList<>();
    private volatile State state = State.Elevated;

    public static ElevationStateManager getInstance() {
        return INSTANCE;
    }

    public State getState() {
        return state;
    }

    public void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (Consumer<State> observer : observers) {
            observer.accept(newState);
        }
    }

    public Disposable observeStateChanged(Consumer<State> observer) {
        observers.add(observer);
        return () -> observers.remove(observer);
    }
}
