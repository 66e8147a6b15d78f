/*
 * Turns native wakeup requests into messages on the main looper and holds back delayed wakeups
 * while the elevation state is degraded. rescheduleNextWakeup keeps at most one pending message.
 * handleMessage reports each delivery to WakeupEvents with an immediate flag. Elevation changes
 * switch between WaitingForESM and Looping, and on elevation a held-back wakeup is sent as one
 * immediate native message.
 */
package cz.dorvezo.ali.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.internal.service.ElevationStateManager;

import java.util.Objects;

/**
 * An Android Handler on the main looper that drives the native message-loop.
 *
 * <p>Delayed wakeups are postponed while {@link ElevationStateManager} reports a Degraded state
 * and delivered once the process becomes Elevated again.
 */
final class MessageLoopHandler extends Handler {
    private static final Log LOG = MessageLoopLog.createLog(MessageLoopHandler.class);

    private static final int sImmediateWhat = 1000;
    private static final int sDelayedWhat = sImmediateWhat + 1;

    public enum State {
        WaitingForESM,
        Looping,
    }

    public interface WakeupEvents {
        void onWakeup(boolean immediate);

        void postImmediateNativeMessage();
    }

    private State mState = State.WaitingForESM;
    private final WakeupEvents mWakeupEvents;
    private final Stats mStats = new Stats(this);
    /**
     * Starts true, so the first switch to Elevated always sends one immediate native message, even
     * if no delayed wakeup has arrived.
     */
    private boolean mHasPostponedDelayedMessage = true;

    /**
     * Posts the log call to the handler, so it runs later on the main looper instead of inside the
     * caller.
     */
    private static void logSafe(Handler handler, String description) {
        handler.post(() -> LOG.debug(description));
    }

    public MessageLoopHandler(WakeupEvents wakeupEvents) {
        super(Looper.getMainLooper());
        Objects.requireNonNull(wakeupEvents, "onWakeup");
        mWakeupEvents = wakeupEvents;

        // Posted rather than called, so the attachment runs on the main looper after construction
        // has finished.
        this.post(this::attachToElevationStateManager);
    }

    private void attachToElevationStateManager() {
        var esm = ElevationStateManager.getInstance();
        esm.observeStateChanged(this::handleElevationStateChange);
        // Applies the current state right away, as well as on each later change.
        handleElevationStateChange(esm.getState());
    }

    private void handleElevationStateChange(ElevationStateManager.State state) {
        switch (state) {
            case Elevated: {
                LOG.info("Resuming loop now; reason: Process elevated");
                setState(State.Looping);

                // Any delayed wakeup held back while degraded is replaced here by a single
                // immediate native message; clearing the flag sends it only once.
                if (mHasPostponedDelayedMessage) {
                    mHasPostponedDelayedMessage = false;
                    LOG.info("Delivering postponed wakeup now");
                    mWakeupEvents.postImmediateNativeMessage();
                }
                break;
            }

            case Degraded: {
                LOG.info("Pausing loop now; reason: Process degraded");
                setState(State.WaitingForESM);
                break;
            }
        }
    }

    @Override
    public void handleMessage(Message message) {
        boolean immediate = true;
        // Only a delayed message that arrives while waiting is held back; immediate messages are
        // reported as immediate in any state.
        if (message.what == sDelayedWhat && mState == State.WaitingForESM) {
            var currentlyPostponed = mHasPostponedDelayedMessage;
            mHasPostponedDelayedMessage = true;

            // Logs only on the first hold-back, so repeated delayed wakeups log once until
            // Elevated clears the flag.
            if (!currentlyPostponed) {
                logSafe(this, "Postponing wakeup until ESM is back");
            }
            immediate = false;
        }
        mWakeupEvents.onWakeup(immediate);
    }


    public void rescheduleNextWakeup(boolean delayed, long deadline) {
        // Both kinds are cleared, so only the newest request stays pending.
        removeMessages(sImmediateWhat);
        removeMessages(sDelayedWhat);

        if (delayed) {
            // deadline is used as a relative delay in milliseconds; zero or a negative value such
            // as -5 becomes 1 ms.
            long delay = deadline;
            if (delay <= 0) {
                delay = 1; // Clamp to a minimum of 1 ms.
            }
            sendEmptyMessageDelayed(sDelayedWhat, delay);
            // Stats counts scheduled messages, not delivered ones.
            mStats.onMessage(sDelayedWhat);
        }
        else {
            sendEmptyMessage(sImmediateWhat);
            mStats.onMessage(sImmediateWhat);
        }
    }

    private void setState(State newState) {
        if (mState == newState) {
            return;
        }

        LOG.debug("State change: " + mState + " -> " + newState);
        mState = newState;
    }

    /**
     * Counts scheduled wakeups. When more than 10 s have passed since the last report, it posts a
     * summary and resets the counters.
     */
    private static final class Stats {
        private static final long REPORT_INTERVAL_MILLIS = 10 * 1000;

        private final Handler mLogHandler;
        private long mTotalMessages;
        private long mImmediateMessages;
        private long mDelayedMessages;
        private long mLastReportTime;

        public Stats(Handler logHandler) {
            mLogHandler = logHandler;
        }

        void onMessage(int what) {
            mTotalMessages++;
            if (what == sImmediateWhat) {
                mImmediateMessages++;
            }
            else if (what == sDelayedWhat) {
                mDelayedMessages++;
            }

            long now = System.currentTimeMillis();
            // mLastReportTime starts at 0, so the first call always produces a report.
            long timeSinceLastReport = now - mLastReportTime;
            if (timeSinceLastReport > REPORT_INTERVAL_MILLIS) {
                var report = "Wake-ups within last "
                        + timeSinceLastReport / 1000 + "s: "
                        + "total=" + mTotalMessages
                        + ", immediate=" + mImmediateMessages
                        + ", delayed=" + mDelayedMessages;

                logSafe(mLogHandler, report);

                mTotalMessages = 0;
                mImmediateMessages = 0;
                mDelayedMessages = 0;
                mLastReportTime = now;
            }
        }
    }
}
