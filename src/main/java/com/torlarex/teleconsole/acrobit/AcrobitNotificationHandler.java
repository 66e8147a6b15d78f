/*
 * Builds, shows and cancels the call notifications, one process-wide instance on the application
 * context. The incoming-call notification carries answer and decline actions and a full-screen
 * intent to ActiveCallActivity; the active-call notification carries hang up, speaker and hold
 * actions, each holding the desired new state. Every action is a broadcast to
 * AcrobitNotificationReceiver with the call's event_id. Call state changes from AcrobitFacade
 * drive AcrobitCallService: ringing shows the incoming notification, other live states the
 * active one, and the service stops when no call is left.
 */
package com.torlarex.teleconsole.acrobit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.controller.ActiveCallActivity;
import com.torlarex.teleconsole.interfaces.SipFacade;

import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;

/**
 * Keeps one piece of per-instance state, incomingEventId, which is set when an incoming
 * notification is built and read when call state changes, so both calls must go through the same
 * instance.
 */
public class AcrobitNotificationHandler {

    /**
     * Travels in intent extras as name(), so the names must stay stable.
     */
    public enum CallState {ACTIVE, HOLD}

    public static final String CHANNEL_ID = "Active Call Notification";
    private static final String ACTION_PREFIX = "com.torlarex.teleconsole.action.";
    /**
     * Two fixed ids let the incoming and active notifications exist side by side and be cancelled
     * separately; posting again under the same id replaces the earlier notification.
     */
    private static final int NOTIFICATION_ID_INCOMING = 1001;
    private static final int NOTIFICATION_ID_ACTIVE = 1002;

    private static AcrobitNotificationHandler instance;

    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Event id of the call the incoming notification was last built for.
     */
    private long incomingEventId = -1;

    private AcrobitNotificationHandler(Context context) {
        // Only the application context is kept, so the process-wide instance holds no activity.
        this.context = context.getApplicationContext();
        this.notificationManager = this.context.getSystemService(NotificationManager.class);
    }

    /**
     * One instance per application context.
     */
    public static synchronized AcrobitNotificationHandler getInstance(Context ctx) {
        // The check compares object identity, and a new application context replaces the instance,
        // which resets incomingEventId to -1.
        if (instance == null || instance.context != ctx.getApplicationContext()) {
            instance = new AcrobitNotificationHandler(ctx);
        }
        return instance;
    }

    public Notification buildIncomingCallNotification(long eventId, String callerName, String callerNumber) {
        // Recorded at build time so that handleCallStateChange can later cancel the incoming
        // notification only when the event it reports is this same call.
        incomingEventId = eventId;
        Intent screen = new Intent(context, ActiveCallActivity.class)
                .putExtra(SipFacade.EXTRA_SIP_ID, String.valueOf(eventId))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the event id narrowed to int; the active notification builds an
        // equal intent with the same code, so both notifications share one PendingIntent and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent fullScreen = PendingIntent.getActivity(context, (int) eventId, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_phone_notification)
                .setContentTitle(context.getString(R.string.notification_incoming_call))
                .setContentText(caller(callerName, callerNumber))
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(fullScreen)
                .setFullScreenIntent(fullScreen, true)
                .addAction(action(R.string.incall_answer, "ANSWER_CALL." + eventId, eventId, null, false))
                .addAction(action(R.string.incall_decline, "DECLINE_CALL." + eventId, eventId, null, false))
                .build();
    }

    public Notification buildActiveCallNotification(long eventId, String callerName, String callerNumber, CallState state) {
        boolean held = state == CallState.HOLD;
        // Speaker state is read once when the notification is built, so the label stays stale
        // until the notification is rebuilt.
        boolean speaker = AcrobitFacade.getInstance().isSpeaker();
        Intent screen = new Intent(context, ActiveCallActivity.class)
                .putExtra(SipFacade.EXTRA_SIP_ID, String.valueOf(eventId))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_phone_notification)
                .setContentTitle(caller(callerName, callerNumber))
                .setContentText(context.getString(held ? R.string.notification_on_hold : R.string.notification_active_call))
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, (int) eventId, screen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .addAction(action(R.string.incall_hangup, "HANGUP_CALL." + eventId, eventId, null, false))
                .addAction(action(speaker ? R.string.notification_speaker_off : R.string.notification_speaker_on,
                        "SPEAKER_TOGGLE", eventId, "speaker_on", !speaker))
                .addAction(action(held ? R.string.notification_resume : R.string.notification_hold,
                        "HOLD_TOGGLE", eventId, "hold_on", !held))
                .build();
    }

    public void showIncomingCallNotificationDirect(long eventId, String callerName, String callerNumber) {
        // Posts straight through the NotificationManager, not through AcrobitCallService.
        notificationManager.notify(NOTIFICATION_ID_INCOMING, buildIncomingCallNotification(eventId, callerName, callerNumber));
    }

    public void cancelAllCallNotifications() {
        // Cancelling an id that is not showing does nothing, so this works whichever notifications
        // are up.
        cancelIncomingCallNotification();
        cancelActiveCallNotification();
    }

    public void cancelIncomingCallNotification() {
        notificationManager.cancel(NOTIFICATION_ID_INCOMING);
    }

    public void cancelActiveCallNotification() {
        notificationManager.cancel(NOTIFICATION_ID_ACTIVE);
    }

    /**
     * Redraws the active notification with the call's current hold state and the current speaker
     * state.
     */
    public void refreshActiveCallNotification(CallEvent call) {
        // The hold state comes from the facade, keyed by the event id as a String, not from the
        // caller.
        boolean held = AcrobitFacade.getInstance().isHeld(String.valueOf(call.getEventId()));
        showActiveCallNotification(call, held ? CallState.HOLD : CallState.ACTIVE);
    }

    public void showActiveCallNotification(CallEvent call, CallState state) {
        AcrobitCallService.showActiveCall(context, call.getEventId(), name(call), number(call), state);
    }

    public void handleCallStateChange(CallEvent call, Call.State state) {
        if (state.isTerminal()) {
            // When no call is left, both notifications go and the service stops. Otherwise only
            // the incoming notification is cleared, and only if the ended call is the one it was
            // built for. Example: call 5 is active, call 7 rings and is declined; one call remains
            // and 7 equals incomingEventId, so the incoming notification is cancelled and call 5's
            // active notification stays.
            if (AcrobitFacade.getInstance().getCallSize() == 0) {
                cancelAllCallNotifications();
                AcrobitCallService.stopService(context);
            } else if (call.getEventId() == incomingEventId) {
                cancelIncomingCallNotification();
            }
        } else if (state == Call.State.IncomingTrying || state == Call.State.IncomingRinging) {
            AcrobitCallService.showIncomingCall(context, call.getEventId(), name(call), number(call));
        } else {
            // An answered ringing call loses its incoming notification, then gets the active one
            // drawn below.
            if (state == Call.State.Established && call.getEventId() == incomingEventId) {
                cancelIncomingCallNotification();
            }
            refreshActiveCallNotification(call);
        }
    }

    public void updateHoldState(CallEvent call, boolean held) {
        // Unlike refreshActiveCallNotification, this trusts the held flag from the caller.
        showActiveCallNotification(call, held ? CallState.HOLD : CallState.ACTIVE);
    }

    /**
     * A broadcast to AcrobitNotificationReceiver; the request code keeps each action's
     * PendingIntent distinct.
     */
    private Notification.Action action(int title, String action, long eventId, String stateExtra, boolean state) {
        Intent intent = new Intent(context, AcrobitNotificationReceiver.class)
                .setAction(ACTION_PREFIX + action)
                .putExtra("event_id", eventId);
        if (stateExtra != null) {
            intent.putExtra(stateExtra, state);
        }
        // The request code is the hash of the action without its prefix, for example
        // "HANGUP_CALL.5".
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The action has no icon; only its title and intent are set.
        return new Notification.Action.Builder(null, context.getString(title), pendingIntent).build();
    }

    private static String caller(String callerName, String callerNumber) {
        // Examples: name "Ann" and number "100" give "Ann (100)"; a null name, or the name "100",
        // gives "100"; "Ann" with an empty number gives "Ann"; both null give "".
        if (callerName == null || callerName.isEmpty() || callerName.equals(callerNumber)) {
            return callerNumber != null ? callerNumber : "";
        }
        return callerNumber == null || callerNumber.isEmpty() ? callerName : callerName + " (" + callerNumber + ")";
    }

    private static String name(CallEvent call) {
        RemoteUser user = call.getRemoteUser();
        // The display name can be null even when there is a remote user, and caller() handles
        // that.
        return user != null ? user.getDisplayName() : null;
    }

    private static String number(CallEvent call) {
        RemoteUser user = call.getRemoteUser();
        String uri = user != null ? user.getTransportUri() : null;
        // Every "sip:" and everything from "@" onward are removed: "sip:100@pbx" becomes "100".
        return uri != null ? uri.replaceAll("sip:|@.*", "") : null;
    }
}
