/*
 * Refreshes the stored JWT in the background through WorkManager and schedules its own next run.
 * doWork asks URLHelper for a new token, parses the reply on a fresh thread, and blocks on a
 * semaphore until that thread or the error callback has set a Result. A successful parse stores
 * the token, refresh token and expiry in SettingsHelper and enqueues a one-time run near the
 * expiry, replacing any pending one. A reply flagged tfa_required goes through the refresh-token
 * request first. A separate 12-hour periodic request of the same class runs the same doWork as a
 * fallback.
 */
package com.torlarex.teleconsole.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonObject;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.helpers.Utils;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Background JWT refresher.
 * – Exactly ONE one-time JWTRefreshWorker chain is kept
 * – JWT-exp-based next run with a 10 s floor
 * – 12 h periodic guard with 3 h flex (INTERVAL=12 h, FLEX=3 h)
 */
public class JWTRefreshWorker extends Worker {
    private static final String TAG = "JWTRefreshWorker";

    private static final String PERIODIC_WORK_NAME = "JWTRefreshPeriodic";
    private static final String PERIODIC_WORK_TAG  = PERIODIC_WORK_NAME;
    private static final long INTERVAL_HOURS = 12;      // every 12 h
    private static final long FLEX_HOURS     = 3;       // 3 h flex window
    /**
     * Bridges the asynchronous callbacks to the blocking doWork: every callback path sets out and
     * then releases sem exactly once.
     */
    final Semaphore sem = new Semaphore(0);
    /**
     * Holds the Result that doWork returns after acquiring sem; it stays failure until a callback
     * sets it.
     */
    final AtomicReference<Result> out = new AtomicReference<>(Result.failure());
    /**
     * Static, so it is shared by all worker instances in the process. It is loaded from settings
     * at class load, reloaded at the start of each doWork, and updated whenever a new expiry is
     * stored.
     */
    private static long oldExpDate = SettingsHelper.getLong("com.torlarex.settings.jwt.exp.time", 0L);

    WorkManager workManager;
    boolean isWorking = false;
    public JWTRefreshWorker(@NonNull Context ctx, @NonNull WorkerParameters p) {
        super(ctx, p);
        workManager = WorkManager.getInstance(getApplicationContext());
    }

    @NonNull
    @Override
    public Result doWork() {

        // The flag is reset in the finally block of doWork, so a later call on this instance runs
        // again.
        if (isWorking) {
            Utils.logToFile("JWTRefreshWorker already running, skipping this run");
            return Result.success();
        }
        isWorking = true;

        Set<String> tags = getTags();

        Utils.logToFile("JWTRefreshWorker: work was triggered by: " + (tags.isEmpty() ? "no tags" : String.join(", ", tags)));

        Utils.logToFile("JWTRefreshWorker started");

        // Reloads the expiry saved by any earlier run so that scheduleNextRefresh compares against
        // the latest stored value.
        oldExpDate = SettingsHelper.getLong("com.torlarex.settings.jwt.exp.time", 0);

        URLHelper.requestJWTAuth(response -> {
            // Parsing, storing and the possible blocking refresh-token request run on their own
            // thread. The finally block releases sem whether the response parsed or threw.
            new Thread(() -> {
                try {
                    if (response == null) throw new IllegalStateException("empty JWT response");
                    // A bare JSON string is the token itself. Otherwise an object is expected,
                    // carrying either token and refreshToken or a tfa_required flag.
                    if (response.isJsonPrimitive() && response.getAsJsonPrimitive().isString()) {
                        handleJwtString(response.getAsString());
                    } else {
                        JsonObject obj = response.getAsJsonObject();
                        if (obj.has("tfa_required") && obj.get("tfa_required").getAsBoolean()) {
                            Utils.logToFile("TFA required → requesting refresh token");
                            handleRefreshTokenBlocking();
                        } else {
                            handleJwtObject(obj);
                        }
                    }
                    out.set(Result.success());
                } catch (Exception e) {
                    // Reports whether a refresh token is stored (the default "null" string means
                    // none) and the stored expiry, next to the stack trace.
                    Utils.logToFile("JWT worker parse/error: " + e + "\nrefresh token present: " + !"null".equals(SettingsHelper.getString("com.torlarex.settings.jwt.refresh.token", "null"))+ "\n" + Utils.getStackTrace(e)+ "\ncurrent JWT exp: " + SettingsHelper.getLong("com.torlarex.settings.jwt.exp.time", 0L));
                    out.set(Result.failure());
                } finally {
                    sem.release();
                }
            }).start();
        }, error -> {
            Utils.logToFile("JWT request error: " + (error == null ? "error is null" : error.getFullErrorMessage() + ". str: " + error.getErrorMessage()));
            out.set(Result.failure());
            sem.release();
        });

        try {
            // A 60 s cap on the whole exchange, which also covers the 30 s inner refresh-token
            // wait. On timeout the worker returns failure without waiting for the callback.
            if (!sem.tryAcquire(60, TimeUnit.SECONDS)) {
                Utils.logToFile("JWT worker timed-out (60 s)");
                return Result.failure();
            }
            return out.get();
        } catch (InterruptedException ie) {
            // Interrupted while waiting, so WorkManager is asked to run the work again later.
            return Result.retry();
        } finally {
            isWorking = false;
            Utils.logToFile("JWTRefreshWorker finished");
        }
    }

    /* ---------------- JWT helpers ---------------- */

    private void handleJwtObject(JsonObject obj) throws Exception {
        // Both fields must be present; Gson returns null for a missing key, the call then throws,
        // and doWork turns that into failure.
        String tok = obj.get("token").getAsString();
        String ref = obj.get("refreshToken").getAsString();

        SettingsHelper.putString("com.torlarex.settings.jwt.token",         tok);
        SettingsHelper.putString("com.torlarex.settings.jwt.refresh.token", ref);

        long exp = URLHelper.getExpFromToken(tok);

        SettingsHelper.putLong("com.torlarex.settings.jwt.exp.time", exp);
        // Set before scheduleNextRefresh is called, so that method's comparison sees equal values
        // and targets expiry plus 10 s.
        oldExpDate = exp;

        scheduleNextRefresh(exp);
        Utils.logToFile("JWT updated OK; exp=" + exp);
    }

    private void handleJwtString(String tok) throws Exception {
        SettingsHelper.putString("com.torlarex.settings.jwt.token", tok);

        long exp = URLHelper.getExpFromToken(tok);
        SettingsHelper.putLong("com.torlarex.settings.jwt.exp.time", exp);
        oldExpDate = exp;

        scheduleNextRefresh(exp);
        Utils.logToFile("JWT updated OK; exp=" + exp);
    }

    /**
     * Runs on the parsing thread and blocks up to 30 s for requestRefreshToken. An exception from
     * either callback, or the timeout, is rethrown here so that doWork's catch reports failure.
     */
    private void handleRefreshTokenBlocking() throws Exception {
        Semaphore s = new Semaphore(0);
        AtomicReference<Exception> err = new AtomicReference<>();
        URLHelper.requestRefreshToken(resp -> {
            try {
                if (resp == null) throw new IllegalStateException("null refresh response");
                handleJwtObject(resp.getAsJsonObject());
            } catch (Exception ex) {
                err.set(ex);
            } finally { s.release(); }
        }, ex -> {
            err.set(new IllegalStateException(ex.getFullErrorMessage()));
            s.release();
        });
        if (!s.tryAcquire(30, TimeUnit.SECONDS))
            throw new IllegalStateException("refresh-token timed-out");
        if (err.get() != null) throw err.get();
    }

    /* ---------------- scheduler for one-time chain ---------------- */

    private void scheduleNextRefresh(long expEpochMs) {
        final long FLOOR_MS   = 10_000L;   // 10 s absolute minimum
        // If the expiry equals the last stored one, the target is 10 s past it rather than the
        // expiry itself.
        final long TARGET_MS  = (expEpochMs == oldExpDate) ? expEpochMs + FLOOR_MS : expEpochMs;
        // The argument is treated as epoch milliseconds. Example: now 1,000,000 and target
        // 1,300,000 give a 300,000 ms delay. A target already passed gives a negative delay, which
        // is raised to 10,000 below.
        long delay = TARGET_MS - System.currentTimeMillis();
        if (delay < FLOOR_MS) delay = FLOOR_MS;

        Log.d(TAG, "Next refresh in " + (delay / 1000) + " s");

        // The next run waits for a connected network as well as for the delay.
        Constraints c = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();

        // The request is enqueued under the unique name TAG with REPLACE, so any pending one-time
        // refresh is cancelled and at most one stays queued.
        OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(JWTRefreshWorker.class)
                .setConstraints(c)
                .addTag(TAG)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build();

        /* REPLACE any pending one-time chain */
        WorkManager.getInstance(getApplicationContext())
                .enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, req);
    }

    @Override public void onStopped() { Log.d(TAG, "JWTRefreshWorker stopped"); }

    /* ---------------- periodic guard ---------------- */

    public static void enqueuePeriodicGuardIfNeeded(Context ctx) {
        Utils.logToFile("JWTRefreshWorker periodic guard requested");

        Constraints c = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();

        // Runs once per 12 h period, inside its last 3 h, and only with a network.
        PeriodicWorkRequest periodic =
                new PeriodicWorkRequest.Builder(
                        JWTRefreshWorker.class,
                        INTERVAL_HOURS, TimeUnit.HOURS,          // 12 h base
                        FLEX_HOURS, TimeUnit.HOURS)              // 3 h flex
                        .setConstraints(c)
                        .addTag(PERIODIC_WORK_TAG)
                        .build();

        // KEEP leaves an already enqueued periodic job of this name untouched, so repeated calls
        // do not reset its timing.
        WorkManager.getInstance(ctx)
                .enqueueUniquePeriodicWork(
                        PERIODIC_WORK_NAME,
                        ExistingPeriodicWorkPolicy.KEEP,         // keep existing window
                        periodic);
    }
}
