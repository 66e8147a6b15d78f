/*
 * Foreground service that puts incoming and active call notifications on screen, driven by intents
 * built by the static helpers at the bottom. Each helper packs an action and the extras (event ID,
 * caller name, number, and for active calls the state name) into an intent. onStartCommand
 * dispatches on the action, and the handlers unpack the extras and ask AcrobitNotificationHandler
 * to build the notification before calling startForegroundWithNotification. startForegroundService
 * obliges the service to call startForeground promptly, so every start path calls startForeground
 * before it stops. That includes a null intent, a null action and an unknown action. Every path
 * returns START_NOT_STICKY, and binding is not supported.
 */
package com.torlarex.teleconsole.acrobit;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ServiceCompat;

import com.torlarex.teleconsole.R;

/**
 * Foreground service for Acrobit call notifications.
 */
public class AcrobitCallService extends Service {
    private static final String TAG = "AcrobitCallService";

    /**
     * These action strings link the static helpers to the switch in onStartCommand. Renaming one
     * side alone sends requests to the default branch.
     */
    public static final String ACTION_SHOW_INCOMING = "com.torlarex.teleconsole.action.SHOW_INCOMING";
    public static final String ACTION_SHOW_ACTIVE = "com.torlarex.teleconsole.action.SHOW_ACTIVE";
    public static final String ACTION_STOP = "com.torlarex.teleconsole.action.STOP_CALL_SERVICE";

    /**
     * Extra keys written by the static helpers and read back by handleShowIncoming and
     * handleShowActive.
     */
    public static final String EXTRA_EVENT_ID = "event_id";
    public static final String EXTRA_CALLER_NAME = "caller_name";
    public static final String EXTRA_CALLER_NUMBER = "caller_number";
    public static final String EXTRA_CALL_STATE = "call_state";

    /**
     * Separate IDs keep the incoming and active notifications apart. stopSelfSafely reuses the
     * incoming ID for its placeholder.
     */
    private static final int NOTIFICATION_ID_INCOMING = 1001;
    private static final int NOTIFICATION_ID_ACTIVE = 1002;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent still goes through stopSelfSafely, so the startForeground obligation from
        // startForegroundService is met before the service ends.
        if (intent == null) {
            Log.w(TAG, "onStartCommand: intent is null, stopping with fallback");
            stopSelfSafely();
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        if (action == null) {
            Log.w(TAG, "onStartCommand: action is null, stopping with fallback");
            stopSelfSafely();
            return START_NOT_STICKY;
        }

        Log.d(TAG, "onStartCommand: action=" + action);

        switch (action) {
            case ACTION_SHOW_INCOMING:
                handleShowIncoming(intent);
                break;
            case ACTION_SHOW_ACTIVE:
                handleShowActive(intent);
                break;
            case ACTION_STOP:
                // stopService sends ACTION_STOP with startService, not startForegroundService, so
                // no startForeground is required here. The true argument also removes the posted
                // notification.
                stopForeground(true);
                stopSelf();
                break;
            default:
                // Unknown action - still start foreground before stopping
                Log.w(TAG, "onStartCommand: unknown action " + action + ", stopping with fallback");
                stopSelfSafely();
                break;
        }

        return START_NOT_STICKY;
    }

    /**
     * Safely stop the service, ensuring startForeground is called first.
     */
    private void stopSelfSafely() {
        // Posts the fallback notification under NOTIFICATION_ID_INCOMING, then removes it and
        // stops at once. If startForeground throws, the stop still runs. This call passes no
        // service type on any Android version.
        try {
            // Create minimal notification to satisfy startForeground requirement
            Notification notification = createFallbackNotification();
            startForeground(NOTIFICATION_ID_INCOMING, notification);
        } catch (Exception e) {
            Log.e(TAG, "Error in stopSelfSafely startForeground", e);
        }
        stopForeground(true);
        stopSelf();
    }

    /**
     * Handle SHOW_INCOMING action - build and show incoming call notification in foreground.
     */
    private void handleShowIncoming(Intent intent) {
        // -1 is the value when the event ID extra is missing. It is passed unchanged to the
        // notification builder.
        long eventId = intent.getLongExtra(EXTRA_EVENT_ID, -1);
        String callerName = intent.getStringExtra(EXTRA_CALLER_NAME);
        String callerNumber = intent.getStringExtra(EXTRA_CALLER_NUMBER);

        Log.d(TAG, "Showing incoming call notification via foreground service: " + callerName);

        // Build the notification first
        Notification notification = AcrobitNotificationHandler.getInstance(this)
                .buildIncomingCallNotification(eventId, callerName, callerNumber);

        // Start foreground with the notification
        startForegroundWithNotification(notification, NOTIFICATION_ID_INCOMING);

        Log.d(TAG, "Incoming call notification posted, fullScreenIntent will handle lock screen display");
    }

    /**
     * Handle SHOW_ACTIVE action - build and show active call notification in foreground.
     */
    private void handleShowActive(Intent intent) {
        long eventId = intent.getLongExtra(EXTRA_EVENT_ID, -1);
        String callerName = intent.getStringExtra(EXTRA_CALLER_NAME);
        String callerNumber = intent.getStringExtra(EXTRA_CALLER_NUMBER);
        String stateStr = intent.getStringExtra(EXTRA_CALL_STATE);

        // ACTIVE is used when the extra is absent. valueOf is case-sensitive and expects an exact
        // CallState constant name, which showActiveCall produces with name(). Any other string
        // throws, is ignored and leaves ACTIVE.
        AcrobitNotificationHandler.CallState callState = AcrobitNotificationHandler.CallState.ACTIVE;
        if (stateStr != null) {
            try {
                callState = AcrobitNotificationHandler.CallState.valueOf(stateStr);
            } catch (IllegalArgumentException ignored) {}
        }

        Log.d(TAG, "Showing active call notification via foreground service: " + callerName);

        // Build the notification first
        Notification notification = AcrobitNotificationHandler.getInstance(this)
                .buildActiveCallNotification(eventId, callerName, callerNumber, callState);

        // Start foreground with the notification
        startForegroundWithNotification(notification, NOTIFICATION_ID_ACTIVE);
    }

    /**
     * Start this service as a foreground service with the specified notification.
     * Creates a fallback notification if needed.
     */
    private void startForegroundWithNotification(Notification notification, int notificationId) {
        // A null from the notification builder is replaced, so startForeground is always given a
        // notification.
        if (notification == null) {
            Log.e(TAG, "Notification is null, creating fallback notification");
            notification = createFallbackNotification();
        }

        try {
            // On Q and later the phone-call foreground service type is passed through
            // ServiceCompat. Older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(this, notificationId, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
            } else {
                startForeground(notificationId, notification);
            }
            Log.d(TAG, "Foreground service started with notification ID: " + notificationId);
        } catch (Exception e) {
            Log.e(TAG, "Error starting foreground service", e);
            // Try again with fallback notification
            try {
                // The retry uses the plain call without a service type. If it also throws, the
                // failure is only logged and the service keeps running without being in the
                // foreground.
                startForeground(notificationId, createFallbackNotification());
            } catch (Exception e2) {
                Log.e(TAG, "Failed to start foreground with fallback notification", e2);
            }
        }
    }

    /**
     * Create a minimal fallback notification.
     */
    private Notification createFallbackNotification() {
        // Builds on the "Active Call Notification" channel ID. On Android 8 and later the
        // notification shows only if a channel with that ID already exists.
        return new Notification.Builder(this, "Active Call Notification")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle("Call")
                .setContentText("Handling call...")
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // null means clients cannot bind. The service is driven only by start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service destroyed");
    }

    /**
     * Start the service to show an incoming call notification.
     */
    public static void showIncomingCall(Context context, long eventId, String callerName, String callerNumber) {
        Intent intent = new Intent(context, AcrobitCallService.class);
        intent.setAction(ACTION_SHOW_INCOMING);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_CALLER_NAME, callerName);
        intent.putExtra(EXTRA_CALLER_NUMBER, callerNumber);
        try {
            // If the platform refuses to start the service, the helper posts the incoming
            // notification directly through AcrobitNotificationHandler instead.
            context.startForegroundService(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error starting foreground service for incoming call", e);
            // Fallback to direct notification if service fails
            AcrobitNotificationHandler.getInstance(context).showIncomingCallNotificationDirect(eventId, callerName, callerNumber);
        }
    }

    /**
     * Start the service to show an active call notification.
     */
    public static void showActiveCall(Context context, long eventId, String callerName,
                                      String callerNumber, AcrobitNotificationHandler.CallState callState) {
        Intent intent = new Intent(context, AcrobitCallService.class);
        intent.setAction(ACTION_SHOW_ACTIVE);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_CALLER_NAME, callerName);
        intent.putExtra(EXTRA_CALLER_NUMBER, callerNumber);
        // name() is what lets handleShowActive map the state back with valueOf. A null callState
        // throws here, before the try block.
        intent.putExtra(EXTRA_CALL_STATE, callState.name());
        try {
            context.startForegroundService(intent);
        } catch (Exception e) {
            // Unlike showIncomingCall, there is no direct-notification fallback. The failure is
            // only logged.
            Log.e(TAG, "Error starting foreground service for active call", e);
        }
    }

    /**
     * Stop the service.
     */
    public static void stopService(Context context) {
        Intent intent = new Intent(context, AcrobitCallService.class);
        intent.setAction(ACTION_STOP);
        try {
            // Plain startService matches the ACTION_STOP branch, which never calls
            // startForeground.
            context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error stopping service", e);
        }
    }
}
