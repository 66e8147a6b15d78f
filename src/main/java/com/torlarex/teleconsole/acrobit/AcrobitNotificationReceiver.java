/*
 * Handles broadcasts from call notification actions; each intent carries an action string and an
 * event_id extra naming the SDK call it targets. onReceive resolves that id to a live CallEvent by
 * scanning every conference. It then dispatches to a handler that drives the call through
 * AcrobitFacade or the SDK and updates the notification through AcrobitNotificationHandler. If the
 * call no longer exists, all call notifications are cancelled. Each handler catches and logs its
 * own exceptions, so a failed action does not propagate out of onReceive.
 */
package com.torlarex.teleconsole.acrobit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;

/**
 * Handles notification actions and broadcasts.
 * Receives actions from notifications and delegates to AcrobitFacade
 */
public class AcrobitNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "AcrobitNotifReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            Log.w(TAG, "Received null intent or action");
            return;
        }

        String action = intent.getAction();
        // -1 is the default when the extra is absent, and the check below treats it as invalid.
        long eventId = intent.getLongExtra("event_id", -1);
        
        Log.d(TAG, "Received action: " + action + " for eventId: " + eventId);

        if (eventId == -1) {
            Log.w(TAG, "Invalid event ID received");
            return;
        }

        // Find the CallEvent for this action
        CallEvent callEvent = findCallByEventId(eventId);
        // A null result covers both a call that has ended and an SDK error during lookup. Either
        // way every call notification is cleared, so none is left offering actions for a call that
        // cannot be found.
        if (callEvent == null) {
            Log.w(TAG, "No call found for eventId: " + eventId);
            // Clean up notification since call is gone
            AcrobitNotificationHandler.getInstance(context).cancelAllCallNotifications();
            return;
        }

        // Handle specific actions
        if (action.startsWith("com.torlarex.teleconsole.action.ANSWER_CALL")) {
            // Answer, decline and hangup match by prefix, so any action that begins with these
            // strings is accepted; speaker and hold actions must match exactly.
            handleAnswerCall(context, callEvent, eventId);
        } else if (action.startsWith("com.torlarex.teleconsole.action.DECLINE_CALL")) {
            handleDeclineCall(context, callEvent);
        } else if (action.startsWith("com.torlarex.teleconsole.action.HANGUP_CALL")) {
            handleHangupCall(context, callEvent);
        } else if (action.equals("com.torlarex.teleconsole.action.SPEAKER_TOGGLE")) {
            handleSpeakerToggle(context, callEvent, intent);
        } else if (action.equals("com.torlarex.teleconsole.action.HOLD_TOGGLE")) {
            handleHoldToggle(context, callEvent, intent);
        } else {
            Log.w(TAG, "Unknown action: " + action);
        }
    }

    private void handleAnswerCall(Context context, CallEvent callEvent, long eventId) {
        try {
            Log.d(TAG, "Answering call from notification: " + eventId);
            
            // Answering is only attempted while the call still rings. If it was already answered
            // or ended, only a warning is logged and the notification is left as it is.
            Call.State state = Instance.Calls.getState(callEvent);
            if (state == Call.State.IncomingRinging) {
                // Cancel incoming notification
                AcrobitNotificationHandler.getInstance(context).cancelIncomingCallNotification();
                
                // Let AcrobitFacade handle the call answering
                AcrobitFacade.getInstance().answer(String.valueOf(eventId));
                
                Log.d(TAG, "Call answer delegated to facade");
            } else {
                Log.w(TAG, "Call is not in ringing state, current state: " + state);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error answering call", e);
        }
    }

    private void handleDeclineCall(Context context, CallEvent callEvent) {
        try {
            Log.d(TAG, "Declining call: " + callEvent.getEventId());
            
            // Unlike answering, declining ends the call directly through the SDK rather than
            // through the facade.
            Call.State state = Instance.Calls.getState(callEvent);
            if (state == Call.State.IncomingRinging) {
                // Hangup the call
                Instance.Calls.hangup(callEvent);
                
                // Cancel incoming notification
                AcrobitNotificationHandler.getInstance(context).cancelIncomingCallNotification();
                
                Log.d(TAG, "Call declined");
            } else {
                Log.w(TAG, "Call is not in ringing state, current state: " + state);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error declining call", e);
        }
    }

    private void handleHangupCall(Context context, CallEvent callEvent) {
        try {
            // No state check here: hangup is sent in any state. The active-call notification is
            // cancelled only if hangup did not throw.
            Instance.Calls.hangup(callEvent);
            
            // Cancel active call notification
            AcrobitNotificationHandler.getInstance(context).cancelActiveCallNotification();
        } catch (Exception e) {
            Log.e(TAG, "Error hanging up call", e);
        }
    }

    private void handleSpeakerToggle(Context context, CallEvent callEvent, Intent intent) {
        try {
            // speaker_on carries the desired state, not a flip request; a missing extra means
            // speaker off.
            boolean speakerOn = intent.getBooleanExtra("speaker_on", false);
            Log.d(TAG, "Toggling speaker to: " + speakerOn);
            
            AcrobitFacade.getInstance().setSpeaker(speakerOn);
            
            // Update notification to reflect new speaker state
            AcrobitNotificationHandler.getInstance(context).refreshActiveCallNotification(callEvent);
            
        } catch (Exception e) {
            Log.e(TAG, "Error toggling speaker", e);
        }
    }

    private void handleHoldToggle(Context context, CallEvent callEvent, Intent intent) {
        try {
            // hold_on is likewise the desired state, defaulting to off. The notification is
            // redrawn as HOLD or ACTIVE to match it, only after setHold returned without throwing.
            boolean holdOn = intent.getBooleanExtra("hold_on", false);
            long eventId = callEvent.getEventId();
            
            AcrobitFacade.getInstance().setHold(String.valueOf(eventId), holdOn);
            
            // Update notification state
            AcrobitNotificationHandler.CallState callState = holdOn ? 
                AcrobitNotificationHandler.CallState.HOLD : AcrobitNotificationHandler.CallState.ACTIVE;
            AcrobitNotificationHandler.getInstance(context).showActiveCallNotification(callEvent, callState);
            
        } catch (Exception e) {
            Log.e(TAG, "Error toggling hold", e);
        }
    }

    private CallEvent findCallByEventId(long eventId) {
        try {
            // Searches every conference's call list in order and returns the first call whose
            // event id matches. Any SDK exception is logged and treated as not found.
            String[] conferenceList = Instance.Calls.Conferences.list();

            for(String conference :conferenceList){
                CallEvent[] calls = Instance.Calls.Conferences.getCalls(conference);
                for(CallEvent call: calls){
                    if (call.getEventId() == eventId){
                        return call;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error finding call by event ID", e);
        }
        return null;
    }
}
