/*
 * Receives softphone SDK callbacks through one process-wide instance and forwards registration,
 * call, hold and audio-route events to an AcrobitFacade set with setFacade. The instance owns a
 * Listeners object whose ringtone lookup is routed back to getRingtone. getRingtone serves a
 * descriptor given to setRingtone, or falls back to the bundled asset. Until setFacade is called,
 * events are only logged and dropped. Registration changes are deduplicated against the last state
 * seen, an Unauthorized call state also triggers a profile re-fetch, and push-test callbacks only
 * log.
 */
package com.torlarex.teleconsole.acrobit;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.torlarex.teleconsole.helpers.Consumer;
import com.torlarex.teleconsole.helpers.TeleConsoleError;
import com.torlarex.teleconsole.helpers.Utils;
import com.torlarex.teleconsole.model.TeleConsoleProfile;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.PushTestScheduleResult;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.support.Listeners;

import java.io.IOException;

/**
 * Acrobit event listeners.
 * Handles SDK events and delegates them to the main AcrobitFacade
 */
public class AcrobitListeners implements
        Listeners.OnRegistrationStateChanged,
        Listeners.OnRegistrationErrorMessage,
        Listeners.OnNewCall,
        Listeners.OnCallStateChanged,
        Listeners.OnCallHoldStateChanged,
        Listeners.OnAudioRouteChanged,
        Listeners.OnPushTestArrived,
        Listeners.OnPushTestScheduled {

    private static final String TAG = "AcrobitListeners";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AcrobitListeners instance;
    private final Listeners listeners;
    private AcrobitFacade facade;
    /**
     * Shared across all accounts; null until the first registration callback arrives.
     */
    private RegistrationState lastRegState = null;
    /**
     * Static, so a descriptor passed to setRingtone applies no matter when the instance is
     * created.
     */
    private static AssetFileDescriptor ringtone;

    private AcrobitListeners() {
        // Anonymous subclass only to route the ringtone request to getRingtone below; register
        // then subscribes this object for the listener interfaces it implements.
        listeners = new Listeners() {
            @Override
            public Object getRingtone(CallEvent callEvent) {
                return AcrobitListeners.this.getRingtone(callEvent);
            }
        };
        // Register this instance to the listeners
        listeners.register(this);
    }

    public static AcrobitListeners getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AcrobitListeners.class) {
                if (instance == null) {
                    instance = new AcrobitListeners();
                }
            }
        }
        return instance;
    }

    public Listeners getListeners() {
        return listeners;
    }

    public void setFacade(AcrobitFacade facade) {
        this.facade = facade;
    }

    /**
     * The comparison ignores accountId. If account A reports Registered and account B then reports
     * Registered, B's change is dropped. lastRegState is updated even while no facade is set, so
     * the same state arriving after setFacade is not forwarded.
     */
    @Override
    public void onRegistrationStateChanged(String accountId, RegistrationState registrationState) {
        // if the state is the same as the last one, do nothing
        if (registrationState != lastRegState) {
            lastRegState = registrationState;
            Log.d(TAG, "onRegistrationStateChanged: " + accountId + " -> " + registrationState.getLabel());
            if (facade != null) {
                facade.onRegistrationStateChanged(accountId, registrationState);
            }
        }
    }

    @Override
    public void onRegistrationErrorMessage(String accountId, String message) {
        Log.e(TAG, "onRegistrationErrorMessage: " + accountId + " - " + message);
    }

    @Override
    public void onNewCall(CallEvent event) {
        Utils.logToFile("AcrobitListeners onNewCall: " + event.getEventId());
        if (facade != null) {
            facade.onNewCall(event);
        }
    }

    @Override
    public void onCallStateChanged(CallEvent event, Call.State state) {
        Utils.logToFile("AcrobitListeners onCallStateChanged: " + event.getEventId() + " -> " + state.getLabel());
        if (facade != null) {
            // An Unauthorized state starts a profile re-fetch whose callback only logs. The facade
            // is still told about the state right after, whatever the fetch does.
            if (state == Call.State.Unauthorized) {
                TeleConsoleProfile.fetchProfile(new Consumer<TeleConsoleError>() {
                    public void accept(TeleConsoleError error) {
                        Utils.logToFile("re-fetching profile after call was unauthorized failed");
                    }
                });
            }
            facade.onCallStateChanged(event, state);
        }
    }

    @Override
    public void onCallHoldStateChanged(CallEvent event, Call.HoldStates holdStates) {
        Log.d(TAG, "onCallHoldStateChanged: " + event.getEventId() + " local=" + holdStates.local + " remote=" + holdStates.remote);
        if (facade != null) {
            facade.onCallHoldStateChanged(event, holdStates);
        }
    }

    @Override
    public void onAudioRouteChanged(AudioRoute audioRoute) {
        Log.d(TAG, "onAudioRouteChanged: " + (audioRoute != null ? audioRoute.name() : "null"));
        if (facade != null) {
            facade.onAudioRouteChanged(audioRoute);
        }
    }

    @Override
    public void onPushTestArrived(String accountId) {
        Log.d(TAG, "=== SIPIS PUSH TEST SUCCESS ===");
        Log.d(TAG, "SIPIS onPushTestArrived: accountId=" + accountId);
        Log.d(TAG, "Push notification round-trip completed successfully!");
        Log.d(TAG, "================================");
    }

    public Object getRingtone(CallEvent callEvent) {
        // With no descriptor set, a new descriptor for ringtone.mp3 is opened on every call and
        // not kept. Null is returned if the asset cannot be opened.
        if (ringtone != null) {
            return ringtone;
        }
        try {
            return AndroidUtil.getResources().getAssets().openFd("ringtone.mp3");
        } catch (IOException e) {
            Log.e(TAG, "Failed to open ringtone asset", e);
            return null;
        }
    }

    @Override
    public void onPushTestScheduled(String accountId, PushTestScheduleResult pushTestScheduleResult) {
        Log.d(TAG, "=== SIPIS PUSH TEST SCHEDULED ===");
        Log.d(TAG, "SIPIS onPushTestScheduled: accountId=" + accountId);
        Log.d(TAG, "Result: " + pushTestScheduleResult.name());
        Log.d(TAG, "This means SDK is attempting to register with SIPIS server");
        Log.d(TAG, "=================================");
    }

    public static void setRingtone(AssetFileDescriptor descriptor) {
        ringtone = descriptor;
    }
}
