/*
 * Adapts the Dorvezo softphone SDK to the app's SipFacade interface as a lazily created
 * singleton. Commands from the UI hand their SDK work to the main looper or to one background
 * thread. SDK events come back through AcrobitListeners into the package-private on... callbacks.
 * Those callbacks keep the shared state current: activeCall, per-call CallStates LiveData keyed by
 * the event id as a decimal string, start times and the set of calls the user held. Each change to
 * the set of calls ends by recomputing UIState and posting the registered uiTracker, so screens
 * observe LiveData instead of polling the SDK. initialize() must run before SDK events are
 * expected, because it installs the observer that feeds those callbacks.
 */
package com.torlarex.teleconsole.acrobit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonElement;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.controller.ActiveCallActivity;
import com.torlarex.teleconsole.controller.AppController;
import com.torlarex.teleconsole.helpers.Consumer;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.TeleConsoleError;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.helpers.Utils;
import com.torlarex.teleconsole.interfaces.CallInfo;
import com.torlarex.teleconsole.interfaces.CallStates;
import com.torlarex.teleconsole.interfaces.SipFacade;
import com.torlarex.teleconsole.interfaces.TeleAudioRoute;
import com.torlarex.teleconsole.model.PhoneNumber;
import com.torlarex.teleconsole.model.TeleConsoleProfile;

import cz.dorvezo.commons.util.CollectionUtil;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SDK;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.data.NetworkStatus;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.data.ResolvedPeerAddress;
import cz.dorvezo.libsoftphone.data.RingerSetting;
import cz.dorvezo.libsoftphone.data.StreamAvailability;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.libsoftphone.event.StreamParty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AcrobitFacade - Implementation of SipFacade using AcrobitSoftphone SDK.
 */
public class AcrobitFacade implements SipFacade {

    /**
     * Log tag shared by most messages here; multi-call tracing uses the separate "MultiCallDebug"
     * tag instead.
     */
    private static final String TAG = "AcrobitFacade";
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to threads that skip the synchronized block.
     */
    private static volatile AcrobitFacade instance;

    // State LiveData
    private final MutableLiveData<Boolean> registrationState = new MutableLiveData<>(false);
    /**
     * Holds the last route that was requested or reported by the SDK. It starts at EARPIECE and is
     * set to null when the last call ends, so observers must handle a null route.
     */
    private final MutableLiveData<TeleAudioRoute> audioRouteLive = new MutableLiveData<>(TeleAudioRoute.EARPIECE);
    /**
     * Recomputed by updateUIState after each change to the set of calls. FINISHED means no calls
     * remain, and it is also the fallback getUIState returns when no value is set.
     */
    private final MutableLiveData<UIState> uiStateLive = new MutableLiveData<>(UIState.FINISHED);
    /**
     * Event id of activeCall as a decimal string, or null when there is none. Main-thread paths
     * write it with setValue; switchCall, also on the main thread, uses postValue.
     */
    private final MutableLiveData<String> activeCallIdLive = new MutableLiveData<>(null);

    // Call tracking
    private final Map<String, MutableLiveData<CallStates>> callStatesMap = new HashMap<>();
    /**
     * Display-name LiveData per call id. onNewCall fills it, and it is dropped one second after
     * the call ends.
     */
    private final Map<String, MutableLiveData<String>> callNamesMap = new HashMap<>();
    /**
     * Wall-clock milliseconds of the first Established event for each call id. getDuration and
     * getLongestDurationInConference measure from it, so a call that never connected reports zero.
     */
    private final Map<String, Long> callStartTimes = new HashMap<>();
    /**
     * Only setHold adds or removes ids here. The termination path reads it to decide whether a
     * surviving call may be resumed automatically, and drops the ended call's id.
     */
    private final Set<String> userHeldCalls = new HashSet<>();  // Calls explicitly held by user
    /**
     * Per-call video flag. It is created lazily as false and set true when a call reaches
     * Established with an incoming video stream.
     */
    private final Map<String, MutableLiveData<Boolean>> videoLiveDataMap = new HashMap<>();

    // State
    private CallEvent activeCall = null;
    /**
     * Account id from the most recent registration callback. Outgoing calls, transfers and
     * conference legs match their StreamParty against it, so a call placed before any registration
     * event matches against null.
     */
    private String activeAccountId = null;
    /**
     * Set by registerTracker, which keeps only the most recent runnable. It is posted to the main
     * thread after every UI-state or hold change.
     */
    private Runnable uiTracker;
    /**
     * Runs posted work in order on the UI thread. Most call-control methods post here, which
     * allows LiveData setValue and Toasts inside those lambdas.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so register, unregister, updateNetworkReachability and enqueueJob
     * run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Recording state
    private boolean isRecording = false;

    /**
     * Private so that getInstance is the only way to obtain the facade.
     */
    private AcrobitFacade() {
        // Private constructor for singleton
    }

    /**
     * Double-checked locking: once the instance exists, the unsynchronized check returns it
     * without locking. The recheck inside the lock ensures two racing first callers still create a
     * single instance.
     */
    public static AcrobitFacade getInstance() {
        if (instance == null) {
            synchronized (AcrobitFacade.class) {
                if (instance == null) {
                    instance = new AcrobitFacade();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the SDK listeners with this facade.
     */
    public void initialize() {
        // Wires the shared listener set to this facade and hands it to the SDK as the event
        // observer.
        AcrobitListeners listeners = AcrobitListeners.getInstance();
        // The facade is attached before the observer is installed, so callbacks fired right after
        // setObserver already have a facade to call.
        listeners.setFacade(this);
        Instance.setObserver(listeners.getListeners());
        Utils.logToFile("AcrobitFacade initialized");
    }

    @Override
    public LiveData<Boolean> getRegistrationState() {
        return registrationState;
    }

    @Override
    public void updateUser(boolean force) {
        // The refresh of all registrations runs on the main thread. Failures are logged and never
        // reach the caller.
        mainHandler.post(() -> {
            try {
                // Request registration refresh
                Instance.Registration.updateAll();
            } catch (Exception e) {
                Log.e(TAG, "Error updating user", e);
            }
        });
    }

    @Override
    public void updateNetworkReachability() {
        // Same registration refresh as updateUser, but queued on the executor behind any pending
        // background jobs.
        executor.execute(() -> {
            try {
                Instance.Registration.updateAll();
            } catch (Exception e) {
                Log.e(TAG, "Error updating network reachability", e);
            }
        });
    }

    @Override
    public void destroy() {
        // Posted to the main thread, where the SDK callbacks update the same state. It closes every
        // call of every conference, then clears the state and name maps and drops activeCall.
        mainHandler.post(() -> {
            try {
                // Hangup all calls
                String[] conferences = Instance.Calls.Conferences.list();
                for (String confId : conferences) {
                    CallEvent[] calls = Instance.Calls.Conferences.getCalls(confId);
                    for (CallEvent call : calls) {
                        Instance.Calls.close(call);
                    }
                }
                callStatesMap.clear();
                callNamesMap.clear();
                activeCall = null;
            } catch (Exception e) {
                Log.e(TAG, "Error destroying facade", e);
            }
        });
    }

    @Override
    public void register() {
        // Rebuilds the SIP account with setupAccount(false); restartSip uses true.
        // registrationState does not change here and is updated later, when the SDK reports
        // through onRegistrationStateChanged.
        executor.execute(() -> {
            try {
                AcrobitAccountManager.getInstance().setupAccount(false);
                Log.d(TAG, "register called - account re-created");
            } catch (Exception e) {
                Log.e(TAG, "Error registering", e);
            }
        });
    }

    @Override
    public void unregister() {
        // Deletes the account and then posts false at once, without waiting for a registration
        // callback.
        executor.execute(() -> {
            try {
                AcrobitAccountManager.getInstance().deleteAccount();
                registrationState.postValue(false);
                Log.d(TAG, "unregister called - account deleted");
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering", e);
            }
        });
    }

    @Override
    public void setDndEnabled(boolean enabled) {
        // The DND change is applied on the main thread. isDndActive below reads the value
        // synchronously on the caller's thread.
        mainHandler.post(() -> {
            AcrobitAccountManager.getInstance().setDndEnabled(enabled);
        });
    }

    @Override
    public boolean isDndActive() {
        return AcrobitAccountManager.getInstance().isDndActive();
    }

    @Override
    public void logout(String username, String domain) {
        // Deletes the account recorded by the last registration callback and clears the id, so a
        // second logout skips the delete. It then marks the facade unregistered and updates the
        // status notification.
        mainHandler.post(() -> {
            try {
                if (activeAccountId != null) {
                    Instance.Registration.deleteAccount(activeAccountId);
                    activeAccountId = null;
                }
                registrationState.postValue(false);
                AcrobitInitializer.updateStatusNotification("Logged out");
            } catch (Exception e) {
                Log.e(TAG, "Error logging out", e);
            }
        });
    }

    @Override
    public void call(String destination) {
        // Uses the Activity AppController reports as active. If that is null, the dialogs and the
        // early screen launch are skipped, but the call is still placed when online and permitted.
        call(AppController.getInstance().getActiveActivity(), destination);
    }

    @Override
    public void call(Activity ctx, String phoneNumber) {
        // When offline, an explanatory dialog is shown if a context exists, and the method returns
        // without touching the SDK.
        if (!Utils.isConnectedToInternet()) {
            // alerts user with message about no internet connection
            if (ctx != null) {
                AlertDialog dialog = new MaterialAlertDialogBuilder(ctx)
                        .setTitle(R.string.no_internet)
                        .setMessage(R.string.check_internet)
                        .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> dialogInterface.dismiss())
                        .create();

                // Apply colors
                dialog.setOnShowListener(dialogInterface -> {
                    AlertDialog alertDialog = (AlertDialog) dialogInterface;
                    Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                    // Both dialog buttons are tinted black once the dialog is shown, because the
                    // buttons only exist after show.
                    btnPositive.setTextColor(ctx.getResources().getColor(R.color.black, null));
                    btnNegative.setTextColor(ctx.getResources().getColor(R.color.black, null));
                });

                dialog.show();
            }
            return;
        }
        // Without microphone permission no call is attempted; the else branch offers a dialog that
        // leads to this app's settings page.
        if (AppController.getInstance().hasPermissions(Manifest.permission.RECORD_AUDIO)) {
            // The number is normalised once and used both in the screen extra and in the SDK call
            // event.
            String cleanedPhone = PhoneNumber.fix(phoneNumber);

            // Check if there's an existing active call
            boolean hasExistingCall = activeCall != null;

            // Opens the in-call screen before the SDK knows the call, only for a first call placed
            // from outside that screen. The extras mark it premature, with id -1 (the value
            // getNonExistingCallID returns) and the destination. When a call already exists, no
            // screen is started.
            if (ctx != null && !(ctx instanceof ActiveCallActivity) && !hasExistingCall) {
                Intent intent = new Intent(ctx, ActiveCallActivity.class);
                intent.putExtra("com.torlarex.teleconsole.sip.extra.pjsip.id", -1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.torlarex.teleconsole.PREMATURE_CALL", true);
                intent.putExtra("com.torlarex.teleconsole.sip.extra.dest", cleanedPhone);
                ctx.startActivity(intent);
                ctx.overridePendingTransition(R.anim.slide_in_bottom, R.anim.stay);
            }
            // The SDK work runs on the main thread. activeCall is read again inside, since it can
            // change between the check above and this lambda running.
            mainHandler.post(() -> {
                try {
                    // If there's an existing active call, put it on hold first
                    if (activeCall != null && Instance.Calls.getState(activeCall) == Call.State.Established) {
                        Instance.Calls.setHeld(activeCall, true);
                        String existingCallId = String.valueOf(activeCall.getEventId());
                        updateCallState(existingCallId, s -> s.setHold(true));
                        Utils.logToFile("Put existing call on hold: " + existingCallId);
                    }

                    // Create the outgoing call event
                    StreamParty party = new StreamParty(cleanedPhone).match(activeAccountId);

                    // The call event is built from the destination matched to the registered
                    // account. A transient carries the DialAction id to the SDK.
                    CallEvent callEvent = new CallEvent(party.toRemoteUser());
                    callEvent.transients.put("dialAction", DialAction.INCOMING_ONLY_VIDEO_CALL.id);

                    // Posting the event starts the call. A result of 0 is treated as success, and
                    // only then does the new call replace the held one as activeCall.
                    int result = Instance.Events.post(callEvent);
                    if (result == 0) {
                        activeCall = callEvent;

                    } else {
                        Log.e(TAG, "Failed to initiate call, result: " + result);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error making call", e);
                }
            });
        }else {
                if (ctx != null) {
                    AlertDialog dialog = new MaterialAlertDialogBuilder(ctx, R.style.DialogStyle)
                            .setTitle(R.string.no_mic_perm_title)
                            .setMessage(R.string.no_mic_perm_message)
                            .setPositiveButton("Give Permission", (dialogInterface, which) -> {
                                // Opens the system application-details screen for this package,
                                // where the user can grant the microphone permission.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:com.torlarex.teleconsole"));
                                ctx.startActivity(intent);
                                dialogInterface.dismiss();
                            })
                            .create();

                    // Apply colors
                    dialog.setOnShowListener(dialogInterface -> {
                        AlertDialog alertDialog = (AlertDialog) dialogInterface;
                        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                        btnPositive.setTextColor(ctx.getResources().getColor(R.color.black, null));
                        btnNegative.setTextColor(ctx.getResources().getColor(R.color.black, null));
                    });

                    dialog.show();
                }
            }

    }

    @Override
    public void hangup(String eventId) {
        // Runs on the main thread. The SDK hangs up the call with this id, or activeCall when the id
        // names no call, with a reason text; it returns at once when neither exists.
        mainHandler.post(() -> {
            CallEvent call = getCallByEventId(eventId);
            if (call == null) call = activeCall;
            if (call == null){
                return;
            }
                Instance.Calls.hangup(call, "User hangup");
        });
    }

    @Override
    public void setHold(String eventId, boolean held) {
        mainHandler.post(() -> {
            // Unknown ids, and calls not in Established state, are ignored without feedback.
            CallEvent call = getCallByEventId(eventId);
            if (call != null) {

                Call.State state = Instance.Calls.getState(call);
                if (state == Call.State.Established) {
                    Instance.Calls.setHeld(call, held);
                    updateCallState(eventId, s -> s.setHold(held));

                    // Track user hold/unhold to prevent auto-unhold from overriding
                    if (held) {
                        // Recording the user's choice here is what stops onCallStateChanged from
                        // resuming this call automatically when another call ends.
                        userHeldCalls.add(eventId);
                    } else {
                        userHeldCalls.remove(eventId);
                    }
                }
            }
        });
    }

    @Override
    public boolean isHeld(String eventId) {
        // Prefers the cached CallStates, which setHold, split and the hold callback keep in step.
        // The SDK is queried only when no entry or value exists, and only the local hold side
        // counts.
        MutableLiveData<CallStates> stateLiveData = callStatesMap.get(eventId);
        if (stateLiveData != null && stateLiveData.getValue() != null) {
            return stateLiveData.getValue().isHold();
        }

        // Fallback: check call directly
        try {
            CallEvent call = getCallByEventId(eventId);
            if (call != null) {
                Call.HoldStates holdStates = Instance.Calls.isHeld(call);
                return holdStates.local == Call.HoldState.Held;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking hold state", e);
        }
        return false;
    }

    @Override
    public void transfer(String eventId, String destination) {
        // Always acts on activeCall, resolved on the main thread. The destination is normalised
        // before the peer address is built.
        mainHandler.post(() -> {
            try {

                if (activeCall != null) {
                    Call.State state = Instance.Calls.getState(activeCall);
                    String cleaned = PhoneNumber.fix(destination);
                    ResolvedPeerAddress address = new ResolvedPeerAddress(cleaned);

                    // A still-ringing incoming activeCall is forwarded to the address without
                    // being answered.
                    if (state == Call.State.IncomingRinging || state == Call.State.IncomingTrying  ) {
                        Instance.Calls.Conferences.forward(activeCall, address);
                        Toast.makeText(AppController.getInstance(), R.string.call_transferred_successfully, Toast.LENGTH_SHORT).show();

                    } else if (state == Call.State.Established) {
                        // Hold current call and make a new call for attended transfer
                        Instance.Calls.setHeld(activeCall, true);
                        // An established activeCall is held, a new call event is built for the
                        // destination, and both go to the SDK transfer. The success toast appears
                        // whenever these calls return without throwing.
                        StreamParty party = new StreamParty(cleaned).match(activeAccountId);
                        CallEvent newCall = new CallEvent(party.toRemoteUser());
                        Instance.Calls.Conferences.transfer(activeCall, newCall);
                        Toast.makeText(AppController.getInstance(), R.string.call_transferred_successfully, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error transferring call", e);
            }
        });
    }

    @Override
    public void attendedTransfer(String sourceCallId, String targetCallId) {
        mainHandler.post(() -> {
            try {

                // Both ids are resolved on the main thread. A missing call, wrong states or an
                // exception each produce their own toast.
                CallEvent sourceCall = getCallByEventId(sourceCallId);
                CallEvent targetCall = getCallByEventId(targetCallId);

                if (sourceCall != null && targetCall != null) {

                    // Verify states are correct for attended transfer
                    Call.State sourceState = Instance.Calls.getState(sourceCall);
                    Call.State targetState = Instance.Calls.getState(targetCall);

                    // Both legs must be Established. The boolean the SDK returns picks the success
                    // or failure toast.
                    if (sourceState == Call.State.Established && targetState == Call.State.Established) {
                        boolean success = Instance.Calls.Conferences.attendedTransfer(sourceCall, targetCall);
                        Toast.makeText(AppController.getInstance(),
                                success ? R.string.call_transferred_successfully : R.string.call_transfer_failed,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Warn user - both calls must be established
                        Log.e(TAG, "attendedTransfer: both calls must be established. Source: " + sourceState + ", Target: " + targetState);
                        Toast.makeText(AppController.getInstance(), "Both calls must be connected for transfer", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "attendedTransfer: source or target call not found. sourceCall: " + sourceCall + ", targetCall: " + targetCall);
                    Toast.makeText(AppController.getInstance(), "Transfer failed: call not found", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in attended transfer", e);
                Toast.makeText(AppController.getInstance(), "Transfer failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void sendDtmf(String digit) {
        // Null or empty input is ignored before anything is posted.
        if (digit == null || digit.isEmpty()) return;

        mainHandler.post(() -> {
            // The Acrobit SDK uses dtmfOn(byte) - first byte of the digit
            byte dtmfByte = digit.getBytes()[0];
            Instance.Audio.dtmfOn(dtmfByte);

            // Schedule dtmfOff after a short delay
            mainHandler.postDelayed(() -> {
                // The tone stops 200 ms after it starts. Both steps run on the main thread, so
                // each on/off pair keeps its order relative to other posted work.
                Instance.Audio.dtmfOff();
            }, 200);
        });
    }

    @Override
    public void setMuted(boolean muted) {
        // Runs synchronously on the caller's thread. The mute flag is mirrored only into
        // activeCall's CallStates, and other calls keep their old flag.
        try {
            Instance.Audio.setMuted(muted);
            // Update the call state LiveData so UI updates
            if (activeCall != null) {
                String callId = String.valueOf(activeCall.getEventId());
                updateCallState(callId, s -> s.setMute(muted));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting mute", e);
        }
    }

    @Override
    public boolean isMuted() {
        try {
            return Instance.Audio.isMuted();
        } catch (Exception e) {
            Log.e(TAG, "Error checking mute state", e);
            return false;
        }
    }

    @Override
    public void setAudioRoute(TeleAudioRoute route) {
        try {
            // A null or unmapped route becomes Receiver before it is sent to the SDK.
            AudioRoute acrobitRoute = toAcrobitRoute(route);
            Instance.Audio.setCallAudioRoute(acrobitRoute);
            // The LiveData changes only after the SDK call returns. If the SDK throws, the
            // previous value stays.
            audioRouteLive.postValue(route);
        } catch (Exception e) {
            Log.e(TAG, "Error setting audio route", e);
        }
    }

    @Override
    public TeleAudioRoute getAudioRoute() {
        try {
            // Reads the live SDK route rather than audioRouteLive. EARPIECE is the fallback on
            // error, and UNKNOWN is returned for a null route.
            AudioRoute route = Instance.Audio.getCallAudioRoute();
            return fromAcrobitRoute(route);
        } catch (Exception e) {
            Log.e(TAG, "Error getting audio route", e);
            return TeleAudioRoute.EARPIECE;
        }
    }

    @Override
    public List<TeleAudioRoute> getAvailableRoutes() {
        List<TeleAudioRoute> routes = new ArrayList<>();
        try {
            AudioRoute[] available = Instance.Audio.getAvailableCallAudioRoutes();
            // List.of rejects a null array or null elements, so a null from the SDK lands in the
            // catch, which appends EARPIECE and SPEAKER as a fallback.
            for (AudioRoute route : List.of(available)) {
                routes.add(fromAcrobitRoute(route));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting available routes", e);
            // Fallback to common routes
            routes.add(TeleAudioRoute.EARPIECE);
            routes.add(TeleAudioRoute.SPEAKER);
        }
        return routes;
    }

    @Override
    public LiveData<TeleAudioRoute> getAudioStateLive() {
        return audioRouteLive;
    }

    @Override
    public boolean isSpeaker() {
        // True only when the SDK's current route is exactly Speaker. Bluetooth or headset routes
        // count as false.
        try {
            AudioRoute route = Instance.Audio.getCallAudioRoute();
            return route == AudioRoute.Speaker;
        } catch (Exception e) {
            Log.e(TAG, "Error checking speaker state", e);
            return false;
        }
    }

    @Override
    public void setSpeaker(boolean enabled) {
        try {
            // With enabled true this acts as a toggle: Speaker goes to Receiver; Receiver goes to
            // BluetoothSCO when offered, otherwise to Speaker; any other route, including headset,
            // Bluetooth or null, goes to Speaker. Example: on the earpiece with BluetoothSCO
            // available, the result is BluetoothSCO.
            if (enabled) {
                // Get current route to see what we're switching from
                AudioRoute currentRoute = Instance.Audio.getCallAudioRoute();
                Log.d(TAG, "setSpeaker: current route = " + (currentRoute != null ? currentRoute.name() : "null"));

                // If already on Speaker, switch to Receiver. Otherwise switch to Speaker.
                // But if Receiver and Bluetooth is available, prefer Bluetooth.
                AudioRoute targetRoute;
                if (currentRoute == AudioRoute.Speaker) {
                    targetRoute = AudioRoute.Receiver;
                } else if (currentRoute == AudioRoute.Receiver) {
                    AudioRoute[] available = Instance.Audio.getAvailableCallAudioRoutes();
                    // A null array is read as an empty list here, so Speaker is chosen rather than
                    // an exception being thrown.
                    List<AudioRoute> availableRoutes = available != null ? List.of(available) : Collections.emptyList();
                    Log.d(TAG, "setSpeaker: available routes = " + availableRoutes);
                    // Prefer Bluetooth over Speaker if available
                    if (availableRoutes.contains(AudioRoute.BluetoothSCO)) {
                        targetRoute = AudioRoute.BluetoothSCO;
                    } else {
                        targetRoute = AudioRoute.Speaker;
                    }
                } else {
                    targetRoute = AudioRoute.Speaker;
                }
                Log.d(TAG, "setSpeaker: switching to " + targetRoute.name());
                Instance.Audio.setCallAudioRoute(targetRoute);

                // Update LiveData to match
                audioRouteLive.postValue(fromAcrobitRoute(targetRoute));
            } else {
                // With enabled false the route is always forced to Receiver, whatever it was
                // before.
                Log.d(TAG, "setSpeaker: switching to Receiver");
                Instance.Audio.setCallAudioRoute(AudioRoute.Receiver);

                // Update LiveData to match
                audioRouteLive.postValue(TeleAudioRoute.EARPIECE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting speaker", e);
        }
    }

    @Override
    public boolean isBluetoothConnected() {
        try {
            // Either Bluetooth kind counts. A null array throws inside List.of and yields false
            // through the catch.
            AudioRoute[] available = Instance.Audio.getAvailableCallAudioRoutes();
            List<AudioRoute> list = List.of(available);
            return list.contains(AudioRoute.BluetoothSCO) ||
                   list.contains(AudioRoute.BluetoothA2DP);
        } catch (Exception e) {
            Log.e(TAG, "Error checking bluetooth", e);
            return false;
        }
    }

    @Override
    public LiveData<Boolean> hasVideo(String eventId) {
        // Repeated calls with the same id return the same LiveData. It is refreshed here only
        // while the call is Established and otherwise keeps its earlier value, which is false at
        // first; onCallStateChanged can also set it true.
        MutableLiveData<Boolean> liveData = getOrCreateVideoLiveData(eventId);
        try {
            CallEvent call = getCallByEventId(eventId);
            if (call != null && Instance.Calls.getState(call) == Call.State.Established) {
                StreamAvailability availability = Instance.Calls.isVideoAvailable(call);
                boolean hasVideo = availability != null && availability.incoming;
                liveData.setValue(hasVideo);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking video availability", e);
        }
        return liveData;
    }

    @Override
    public boolean isVideoLibraryAvailable() {
        // Checks whether the SDK build's feature list includes Video.
        return CollectionUtil.contains(SDK.features, SDK.Feature.Video);
    }

    @Override
    public void answer(String eventId) {
        Log.d("MultiCallDebug", "answer() ENTRY: eventId=" + eventId + ", activeCall=" + (activeCall != null ? activeCall.getEventId() : "null") + ", activeCallHash=" + (activeCall != null ? System.identityHashCode(activeCall) : "null"));
        // The lookup and the answer run on the main thread. The logging before it records the
        // caller-side view of activeCall.
        mainHandler.post(() -> {
            try {
                CallEvent call = getCallByEventId(eventId);
                Log.d("MultiCallDebug", "answer: getCallByEventId returned " + (call != null ? call.getEventId() : "null") + ", hash=" + (call != null ? System.identityHashCode(call) : "null"));

                if (call == null) {
                    Log.w(TAG, "answer: Call not found for eventId=" + eventId);
                    return;
                }

                Call.State state = Instance.Calls.getState(call);
                Utils.logToFile("answer: call state=" + (state != null ? state.getLabel() : "null"));

                // Only calls still in an incoming state can be answered; other states are handled
                // in the else branch.
                if (state == Call.State.IncomingRinging || state == Call.State.IncomingTrying) {
                    // Mark as answered from the GUI
                    call.transients.put("from_gui", true);
                    // Answer the call
                    Log.d("MultiCallDebug", "answer: about to call answerIncoming on call " + call.getEventId() + ", hash=" + System.identityHashCode(call));
                    // The SDK's boolean result decides between taking over the call and closing
                    // it.
                    boolean result = Instance.Calls.answerIncoming(call, new Call.DesiredMedia(true, false, true));
                    Log.d("MultiCallDebug", "answer: answerIncoming returned " + result);

                    // On success the answered call replaces activeCall even if another call
                    // existed, so in-call controls now target it. The screen is started from the
                    // application context, which requires FLAG_ACTIVITY_NEW_TASK.
                    if (result) {

                        // Store reference so UI can find and hang up this call
                        this.activeCall = call;
                        activeCallIdLive.postValue(eventId);
                        Utils.logToFile("answer: stored activeCall reference for call " + eventId);

                        // Update UI state
                        updateUIState();

                        // Bring up the in-call screen for the answered call
                        Context context = AppController.getInstance();
                        Intent intent = new Intent(context, ActiveCallActivity.class);
                        // This extra carries the event id string, while call() puts the int -1
                        // under the same key.
                        intent.putExtra("com.torlarex.teleconsole.sip.extra.pjsip.id", eventId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        Utils.logToFile("Started ActiveCallActivity for answered call: " + eventId);
                    } else {
                        // A failed answer closes the call, so it does not linger in the SDK's
                        // conference lists.
                        Log.w(TAG, "answer: answerIncoming failed, closing call");
                        Instance.Calls.close(call);
                    }
                } else {
                    // A call that is already terminal is run through the normal termination
                    // handling, so state and UI catch up. Any other state is only logged.
                    if (state != null && state.isTerminal()) {
                        Log.w(TAG, "answer: Call is already terminal, triggering cleanup. state=" + state.getLabel());
                        onCallStateChanged(call, state);
                    } else {
                        Log.w(TAG, "answer: Call is not in incoming state, state=" + (state != null ? state.getLabel() : "null"));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error answering call", e);
            }
        });
    }

    @Override
    public void answerViaService(Context context, int callId) {
        // Use the existing answer flow
        answer(String.valueOf(callId));
    }

    @Override
    public void reject(String eventId) {
        mainHandler.post(() -> {
            try {

                CallEvent call = getCallByEventId(eventId);
                if (call != null) {
                    // Check if call is already in terminal state
                    Call.State currentState = Instance.Calls.getState(call);
                    // A call that has already ended is cleaned up through onCallStateChanged
                    // instead of being rejected.
                    if (currentState != null && currentState.isTerminal()) {
                        Log.w(TAG, "reject: Call already terminal, triggering cleanup. state=" + currentState.getLabel());
                        onCallStateChanged(call, currentState);
                        return;
                    }

                    // Rejects with a user reason through the SDK. If the SDK returns false, the
                    // call is closed directly.
                    boolean result = Instance.Calls.rejectIncomingEverywhere(call, new Call.RejectReason("Declined by user", Call.RejectReason.Type.User));

                    if (!result) {
                        // Fallback: close the call directly
                        Instance.Calls.close(call);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error rejecting call", e);
            }
        });
    }

    @Override
    public void mergeWithActiveConference(String eventId) {
        mainHandler.post(() -> {
            try {
                // Needs at least two conferences. Every call of every conference is moved into a
                // newly generated conference and taken off hold, and that conference is made active.
                String[] conferences = Instance.Calls.Conferences.list();
                if (conferences.length < 2) {
                    Log.d(TAG, "Need at least 2 conferences to merge");
                    return;
                }

                // Create new target conference
                String targetConfId = Instance.Calls.Conferences.generate("merged");

                // Move all calls to target conference, off hold
                for (String confId : conferences) {
                    CallEvent[] calls = Instance.Calls.Conferences.getCalls(confId);
                    for (CallEvent call : calls) {
                        Instance.Calls.Conferences.move(call, targetConfId);
                        Instance.Calls.setHeld(call, false);
                    }
                }

                // Set target as active
                Instance.Calls.Conferences.setActive(targetConfId);

                updateUIState();
            } catch (Exception e) {
                Log.e(TAG, "Error merging conferences", e);
            }
        });
    }

    @Override
    public void splitFromConference(String eventId) {
        mainHandler.post(() -> {
            try {
                CallEvent call = getCallByEventId(eventId);
                if (call != null) {
                    // The call is moved alone into a newly generated conference, and the UI state
                    // is recomputed afterwards.
                    String newConfId = Instance.Calls.Conferences.generate("split");
                    Instance.Calls.Conferences.move(call, newConfId);
                    updateUIState();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error splitting from conference", e);
            }
        });
    }

    @Override
    public int getConferenceSize() {
        try {
            if (activeCall != null) {
                // Finds activeCall's conference and returns its member count. The result is 0 when
                // there is no active call or the SDK throws.
                String confId = Instance.Calls.Conferences.get(activeCall);
                return Instance.Calls.Conferences.getSize(confId);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting conference size", e);
        }
        return 0;
    }

    @Override
    public boolean isInConference() {
        try {
            if (activeCall != null) {
                // A size above 1 for activeCall makes updateUIState choose CONFERENCE over MULTI.
                return Instance.Calls.Conferences.getSize(activeCall) > 1;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking conference", e);
        }
        return false;
    }

    @Override
    public void switchCall() {
        // Runs on the main thread, where the SDK callbacks read activeCall, and needs at least two
        // conferences. Without an activeCall, conferences[0] counts as current, so focus moves to
        // the second one.
        mainHandler.post(() -> {
            try {
                String[] conferences = Instance.Calls.Conferences.list();
                if (conferences.length < 2) {
                    return;
                }

                String currentConf = activeCall != null ?
                        Instance.Calls.Conferences.get(activeCall) : conferences[0];

                for (String confId : conferences) {
                    // Only the first conference that differs from the current one is used, and
                    // then the loop breaks. With conferences [A, B, C] and A current, the switch
                    // goes to B; from B it goes back to A.
                    if (!confId.equals(currentConf)) {
                        // Hold current call
                        if (activeCall != null) {
                            Instance.Calls.setHeld(activeCall, true);
                        }

                        // Set new conference as active
                        Instance.Calls.Conferences.setActive(confId);

                        // Get first call in new conference
                        CallEvent[] calls = Instance.Calls.Conferences.getCalls(confId);
                        // The first call of the target conference is resumed and becomes
                        // activeCall. Its id is published with postValue, and the notification
                        // refresh is posted to run after this task.
                        if (calls.length > 0) {
                            CallEvent newActive = calls[0];
                            Instance.Calls.setHeld(newActive, false);
                            activeCall = newActive;
                            activeCallIdLive.postValue(String.valueOf(newActive.getEventId()));

                            // Update notification on main thread
                            mainHandler.post(() -> {
                                AcrobitNotificationHandler.getInstance(AppController.getInstance())
                                        .refreshActiveCallNotification(newActive);
                            });
                        }
                        break;
                    }
                }
                // Recomputed even when no switch happened, for example when every conference was
                // the current one.
                updateUIState();
            } catch (Exception e) {
                Log.e(TAG, "Error switching call", e);
            }
        });
    }

    @Override
    public String getActiveCall() {
        // Event id of activeCall as a string, or null when no call is tracked.
        return activeCall != null ? String.valueOf(activeCall.getEventId()) : null;
    }

    @Override
    public int getCallSize() {
        // Sums member counts over all conferences without checking call state, so terminal calls
        // not yet closed are included. After an error, the partial count is returned.
        int count = 0;
        try {
            for (String confId : Instance.Calls.Conferences.list()) {
                count += Instance.Calls.Conferences.getSize(confId);
            }
            return count;
        } catch (Exception e) {
            Log.e(TAG, "Error getting call count", e);
            return count;
        }
    }

    @Override
    public boolean isNonExsiting(String eventId) {
        // Null, "-1" and non-numeric ids count as non-existent. A match on activeCall returns
        // false without scanning the SDK.
        if (eventId == null) return true;
        try {
            long id = Long.parseLong(eventId);
            if (id == -1L) return true;
            if (activeCall != null && activeCall.getEventId() == id) return false;
            CallEvent call = getCallByEventId(eventId);
            return call == null;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    @Override
    public String getSecondCal() {
        try {
            // Returns the first call of the first conference that is not activeCall's. With no
            // activeCall, currentConf is null, so the first conference's first call is returned;
            // the result is null when no other conference has calls.
            String[] conferences = Instance.Calls.Conferences.list();
            String currentConf = activeCall != null ? Instance.Calls.Conferences.get(activeCall) : null;

            for (String confId : conferences) {
                if (!confId.equals(currentConf)) {
                    CallEvent[] calls = Instance.Calls.Conferences.getCalls(confId);
                    if (calls.length > 0) {
                        return String.valueOf(calls[0].getEventId());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting second call", e);
        }
        return null;
    }

    @Override
    public void record(boolean start) {
        mainHandler.post(() -> {
            try {
                if (activeCall != null) {
                    // Recording applies to activeCall only. The cached flag and CallStates change
                    // only after the SDK call returns without throwing.
                    Instance.Calls.setRecording(activeCall, start);
                    isRecording = start;
                    Log.d(TAG, "Recording " + (start ? "started" : "stopped") + " for call: " + activeCall.getEventId());

                    // Update the call state in LiveData
                    String callId = String.valueOf(activeCall.getEventId());
                    updateCallState(callId, s -> s.setRecording(start));
                } else {
                    Log.w(TAG, "Cannot " + (start ? "start" : "stop") + " recording: no active call");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error " + (start ? "starting" : "stopping") + " recording", e);
            }
        });
    }

    @Override
    public boolean isRecording() {
        // First check with the SDK if recording is active
        if (activeCall != null) {
            try {
                Call.RecordingStatus status = Instance.Calls.isRecording(activeCall);
                if (status != null) {
                    isRecording = (status.state == Call.RecordingStatus.State.Recording);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error checking recording state", e);
            }
        }
        return isRecording;
    }

    /**
     * Get the path of the recording file for a call.
     *
     * @param callId The call ID
     * @return Absolute path of the recording, or null if no recording
     */
    public String getRecordingPath(String callId) {
        try {
            // A path is returned only when the SDK reports a recording and gives back a non-null
            // file; otherwise the result is null.
            CallEvent call = getCallByEventId(callId);
            if (call != null && call.hasRecording()) {
                File recording = call.getRecording();
                if (recording != null) {
                    return recording.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting recording path", e);
        }
        return null;
    }

    /**
     * Check if a call has a recording available.
     */
    public boolean hasRecording(String callId) {
        try {
            // False for unknown ids and on any SDK error.
            CallEvent call = getCallByEventId(callId);
            if (call != null) {
                return call.hasRecording();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking if call has recording", e);
        }
        return false;
    }

    @Override
    public void registerTracker(Runnable uiTracker) {
        // Replaces any earlier tracker; it is posted, not run inline, whenever UI or hold state
        // changes.
        this.uiTracker = uiTracker;
    }

    @Override
    public UIState getUIState() {
        UIState state = uiStateLive.getValue();
        return state != null ? state : UIState.FINISHED;
    }

    @Override
    public LiveData<UIState> getUIStateLive() {
        return uiStateLive;
    }

    @Override
    public LiveData<String> getLiveActiveCallId() {
        return activeCallIdLive;
    }

    @Override
    public LiveData<String> getLiveName(Context context, String callID) {
        // The name comes from the remote transport URI with "sip:" and everything from "@"
        // removed, so "sip:1001@host" becomes "1001". The context must be a LifecycleOwner, or the
        // cast throws. Unknown calls get a LiveData holding "".
        CallEvent call = getCallByEventId(callID);
        if (call != null && call.getRemoteUser() != null) {
            String uri = call.getRemoteUser().getTransportUri();
            if (uri != null) {
                String phoneNumber = uri.replaceAll("sip:|@.*", "");
                return PhoneNumber.getPhoneNumber(phoneNumber).getName((LifecycleOwner) (ViewModelStoreOwner) context);
            }
        }
        return new MutableLiveData<>("");
    }

    @Override
    public long getLongestDurationInConference() {
        // Returns the largest age in seconds among calls that have a recorded start time. For
        // calls established 90,000 ms and 30,000 ms ago, the result is 90.
        long longest = 0;
        long now = System.currentTimeMillis();
        try {
            for (String confId : Instance.Calls.Conferences.list()) {
                CallEvent[] calls = Instance.Calls.Conferences.getCalls(confId);
                for (CallEvent call : calls) {
                    String id = String.valueOf(call.getEventId());
                    Long startTime = callStartTimes.get(id);
                    if (startTime != null) {
                        long duration = (now - startTime) / 1000;
                        if (duration > longest) longest = duration;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting longest duration", e);
        }
        return longest;
    }

    @Override
    public CallStates getCallState(String callId) {
        // Unknown ids get a default entry created as a side effect, so this never returns null for
        // a new id.
        MutableLiveData<CallStates> state = callStatesMap.get(callId);
        if (state != null) {
            return state.getValue();
        }
        initCallStates(callId);
        return callStatesMap.get(callId).getValue();
    }

    @Override
    public void enqueueJob(Runnable job, String jobName) {
        // Execute on background thread
        executor.execute(() -> {
            Log.d(TAG, "Running job: " + jobName);
            job.run();
        });
    }

    @Override
    public int getDuration(String callID) {
        // Whole seconds since the first Established event, truncated: 61,900 ms gives 61. It is 0
        // if the call never connected or its entry was removed one second after it ended.
        Long startTime = callStartTimes.get(callID);
        if (startTime != null) {
            return (int) ((System.currentTimeMillis() - startTime) / 1000);
        }
        return 0;
    }

    @Override
    public String getStateDisplayName(String callId) {
        try {
            CallEvent call = getCallByEventId(callId);
            if (call != null) {
                // Hold is checked before the SDK state, so a held established call shows "On
                // Hold". States not listed fall back to the SDK label, and "" means unknown call
                // or error.
                if (isHeld(callId)) {
                    return "On Hold";
                }
                Call.State state = Instance.Calls.getState(call);
                if (state != null) {
                    switch (state) {
                        case IncomingRinging:
                        case Ringing:
                            return "Ringing";
                        case Established:
                            return "Active Call";
                        case Trying:
                            return "Calling...";
                        case Terminated:
                        case Error:
                            return "Ended";
                        default:
                            return state.getLabel();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting state name", e);
        }
        return "";
    }

    @Override
    public boolean hasExternalCalls() {
        // Check using Android's telephony manager for incoming GSM/VoLTE calls
        try {
            // A ringing or off-hook state from the platform telephony service counts as an
            // external call.
            TelephonyManager telephonyManager = (TelephonyManager)
                    AppController.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking external calls", e);
        }
        return false;
    }

    @Override
    public LiveData<String> getRemoteNumberName(Context ctx, String id) {
        return getLiveName(ctx, id);
    }

    @Override
    public String getRemoteNumberFormatted(String id) {
        // Uses the same URI stripping as getLiveName, then formats the number. Returns "" when
        // there is no call, no URI or an error.
        try {
            CallEvent call = getCallByEventId(id);
            if (call != null && call.getRemoteUser() != null) {
                String uri = call.getRemoteUser().getTransportUri();
                if (uri != null) {
                    String phoneNumber = uri.replaceAll("sip:|@.*", "");
                    return PhoneNumber.getPhoneNumber(phoneNumber).formatted();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting remote number", e);
        }
        return "";
    }

    @Override
    public LiveData<CallStates> getLiveCallStates(String id) {
        // Inserts a default entry when none exists. The same LiveData is reused by
        // updateCallState, so observers attached early see later changes; after the one-second
        // cleanup, a new lookup creates a fresh default.
        MutableLiveData<CallStates> states = callStatesMap.get(id);
        if (states == null) {
            states = new MutableLiveData<>(new CallStates());
            callStatesMap.put(id, states);
        }
        return states;
    }

    @Override
    public String[] getAllCallIds() {
        // Ids are collected in the SDK's conference order, and an error returns whatever was
        // gathered before it.
        List<String> ids = new ArrayList<>();
        try {
            for (String confId : Instance.Calls.Conferences.list()) {
                CallEvent[] calls = Instance.Calls.Conferences.getCalls(confId);
                for (CallEvent call : calls) {
                    ids.add(String.valueOf(call.getEventId()));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting all call IDs", e);
        }
        return ids.toArray(new String[0]);
    }

    @Override
    public void conference() {
        // Delegates to the merge of all conferences; no event id is needed.
        mergeWithActiveConference(null);
    }
    @Override
    public void conference(String eventId, String destination) {
        mainHandler.post(() -> {
            try {

                String cleaned = PhoneNumber.fix(destination);
                CallEvent call = getCallByEventId(eventId);

                // The existing call must be found first; otherwise nothing is dialled.
                if (call == null){
                    Utils.logToFile("couldnt make a conference call because existing call was null");
                    return;
                }

                // Create the outgoing call event
                StreamParty party = new StreamParty(cleaned)
                        .match(activeAccountId);

                // The new leg is posted like an ordinary outgoing call. Any non-zero result aborts
                // before the existing call is moved.
                CallEvent newCallEvent = new CallEvent(party.toRemoteUser());

                int result = Instance.Events.post(newCallEvent);
                if (result != 0) {
                    Utils.logToFile("ConferenceDebug:Failed to post new call");
                    return;
                }

                // The existing call is moved into the new leg's conference, so both share it. The
                // new leg is not made activeCall here, and a failed move is only logged.
                String confId = Instance.Calls.Conferences.get(newCallEvent);

                boolean moved = Instance.Calls.Conferences.move(call, confId);
                if (!moved) {
                    Utils.logToFile("ConferenceDebugFailed to move call to conference");
                }

            } catch (Exception e) {
                Utils.logToFile("ConferenceDebugError starting conference call:\n" + e);
            }
        });
    }
    @Override
    public void transfer(String destination) {
        // No-op without an activeCall; otherwise it delegates with activeCall's id.
        if (activeCall != null) {
            transfer(String.valueOf(activeCall.getEventId()), destination);
        }
    }

    @Override
    public void split(String choosen) {
        mainHandler.post(() -> {
            try {
                // Null means hold every call. A non-numeric id throws here, before anything is
                // moved, and the catch below logs it.
                long keepActiveCallId = choosen != null ? Long.parseLong(choosen) : -1L;
                List<CallEvent> allEstablishedCalls = new ArrayList<>();
                CallEvent callToKeep = null;

                // Only Established calls are collected. The chosen call is remembered only if it
                // is among them.
                for (String confId : Instance.Calls.Conferences.list()) {
                    for (CallEvent call : Instance.Calls.Conferences.getCalls(confId)) {
                        Call.State state = Instance.Calls.getState(call);
                        if (state == Call.State.Established) {
                            allEstablishedCalls.add(call);
                            if (choosen != null && call.getEventId() == keepActiveCallId) {
                                callToKeep = call;
                            }
                        }
                    }
                }

                // Each established call gets its own generated conference. The chosen call is
                // resumed and the rest are held, with CallStates mirrored. Example: with choosen
                // "42" and calls 42 and 57, call 42 is resumed and active and 57 is held.
                for (CallEvent call : allEstablishedCalls) {
                    String confId = Instance.Calls.Conferences.generate("split_" + call.getEventId());
                    Instance.Calls.Conferences.move(call, confId);
                    Log.d(TAG, "split: moved call " + call.getEventId() + " to conference " + confId);

                    if (choosen != null && call.getEventId() == keepActiveCallId) {
                        // Keep this call active
                        Instance.Calls.setHeld(call, false);
                        updateCallState(String.valueOf(call.getEventId()), s -> s.setHold(false));
                        Log.d(TAG, "split: keeping call " + call.getEventId() + " active");
                    } else {
                        // Put on hold (pause)
                        Instance.Calls.setHeld(call, true);
                        updateCallState(String.valueOf(call.getEventId()), s -> s.setHold(true));
                        Log.d(TAG, "split: putting call " + call.getEventId() + " on hold");
                    }
                }

                // activeCall changes only when the chosen call was found. With an unknown id,
                // every call ends up held and activeCall stays as it was.
                if (callToKeep != null) {
                    activeCall = callToKeep;
                    activeCallIdLive.setValue(choosen);
                    Log.d(TAG, "split: activeCall set to " + choosen);
                } else if (choosen == null) {
                    // All calls paused - no active call
                    Log.d(TAG, "split: all calls on hold (pause both)");
                }

                updateUIState();
            } catch (Exception e) {
                Log.e(TAG, "Error in split", e);
            }
        });
    }

    @Override
    public void setCallQuality(CallQuality quality) {
        // The enum name is stored before restartSip queues the account rebuild on the main thread.
        SettingsHelper.putString("com.torlarex.settings.call.quality", quality.name());
        restartSip();
        Log.d(TAG, "Call quality set to: " + quality);
    }

    @Override
    public void restartSip() {
        // Rebuilds the account with setupAccount(true), in contrast to register's false; errors
        // are only logged.
        mainHandler.post(() -> {
            try {
                // This will re-create the account with new settings
                AcrobitAccountManager.getInstance().setupAccount(true);
            } catch (Exception e) {
                Log.e(TAG, "Error restarting SIP", e);
            }
        });
    }

    /**
     * Applies the ringtone synchronously on the caller's thread.
     */
    @Override
    public void updateRingTone() {
        // Re-apply ringtone settings
        AcrobitInitializer.setUpRingtone(AppController.getInstance());
    }

    @Override
    public void setRingerSetting(boolean vibrate, boolean ringTone) {
        // The vibrate and ringtone choice is stored as an SDK preference override on the main
        // thread.
        mainHandler.post(() -> {
            try {
                RingerSetting setting = new RingerSetting(vibrate, ringTone);
                Instance.preferences.ringerSettingOverride.set(setting);
            } catch (Exception e) {
                Log.e(TAG, "Error setting ringer", e);
            }
        });
    }

    @Override
    public CallInfo getCallInfo(String callId) {
        try {
            // Returns null for an unknown call or an unexpected failure. Each section below has
            // its own try, so one failing source leaves only its fields at their defaults.
            CallEvent call = getCallByEventId(callId);
            if (call == null) {
                return null;
            }
            CallInfo info = new CallInfo();
            info.callState = getStateDisplayName(callId);
            // The account name comes from the stored SIP username setting and is "" when unset.
            info.accountName = SettingsHelper.getString("com.torlarex.settings.sip.username", "");

            // Call statistics from the SDK
            try {
                Call.Statistics stats = Instance.Calls.getStatistics(call);
                if (stats != null) {
                    info.packetLossNetwork = stats.networkPacketLossPercentage;
                    info.packetLossJitterBuffer = stats.jitterBufferPacketLossPercentage;
                    info.rttLast = stats.lastRoundTripTimeInMilliseconds;
                    info.rttAvg = stats.avgRoundTripTimeInMilliseconds;
                    info.trafficInPackets = stats.traffic.incoming.packetCount;
                    info.trafficInBytes = stats.traffic.incoming.octetCount;
                    info.trafficOutPackets = stats.traffic.outgoing.packetCount;
                    info.trafficOutBytes = stats.traffic.outgoing.octetCount;
                    // Jitter is converted only when a clock rate is reported. At 8000 Hz one tick
                    // is 0.125 ms, so a maxJitter of 160 ticks becomes 20 ms.
                    if (stats.clockRateInHertz > 0) {
                        // Jitter is reported in clock ticks; convert to milliseconds
                        double msPerTick = 1000.0 / stats.clockRateInHertz;
                        info.jitterMs = stats.maxJitter * msPerTick;
                        info.avgJitterMs = stats.avgJitter * msPerTick;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting call statistics", e);
            }

            // Codecs
            try {
                Call.MediaStatus mediaStatus = Instance.Calls.getMediaStatus(call);
                if (mediaStatus != null && mediaStatus.audio != null) {
                    info.audioCodecIn = mediaStatus.audio.incomingPayloadFriendlyName;
                    info.audioCodecOut = mediaStatus.audio.outgoingPayloadFriendlyName;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting media status", e);
            }

            // NAT and network as seen by the SDK
            try {
                // NAT flags and the SDK's network name; the name may be overridden below only when
                // it is empty.
                NetworkStatus networkStatus = Instance.Calls.getNetworkStatus(call);
                if (networkStatus != null) {
                    info.behindNat = networkStatus.detectedNat;
                    info.symmetricNat = networkStatus.detectedSymmetricNat;
                    info.networkName = networkStatus.friendlyName;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting network status", e);
            }

            // Network type and signal level from Android
            try {
                Context context = AppController.getInstance();
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The transport of the active network decides the type. The network name falls
                // back to the Wi-Fi SSID or the carrier name only when the SDK gave none.
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    if (capabilities != null) {
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            info.networkType = "WiFi";
                            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            if (wifiManager != null) {
                                // calculateSignalLevel with 5 levels maps the RSSI to a value from
                                // 0 to 4.
                                info.signalLevel = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
                                if (info.networkName == null || info.networkName.isEmpty()) {
                                    info.networkName = wifiManager.getConnectionInfo().getSSID();
                                }
                            }
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            info.networkType = "Cellular";
                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            if (telephonyManager != null) {
                                if (info.networkName == null || info.networkName.isEmpty()) {
                                    info.networkName = telephonyManager.getNetworkOperatorName();
                                }
                                SignalStrength signalStrength = telephonyManager.getSignalStrength();
                                if (signalStrength != null) {
                                    // The platform reports cellular signal as a level from 0 to 4,
                                    // matching the Wi-Fi scale above.
                                    info.signalLevel = signalStrength.getLevel();
                                }
                            }
                        } else {
                            info.networkType = "Other";
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting Android network info", e);
            }
            return info;
        } catch (Exception e) {
            Log.e(TAG, "Error building CallInfo", e);
            return null;
        }
    }

    @Override
    public boolean isCurrentThreadRegistered() {
        // Always reports registered; registerCurrentThread below does nothing.
        return true;
    }

    @Override
    public void registerCurrentThread(String threadName) {
    }

    @Override
    public int getVideoWidth() {
        // Video size and window are not provided by this facade: 0, 0 and null.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public Object getVideoWindow(String callId) {
        return null;
    }

    @Override
    public int getNonExistingCallID() {
        // Matches the -1 that call() puts in its launch extra and that isNonExsiting treats as
        // absent.
        return -1; // AcrobitSoftphone uses -1 for non-existing calls
    }

    /**
     * No service is stopped by this facade.
     */
    @Override
    public void stopService() {
    }

    /**
     * Returns null for a null id, a non-numeric id (logged) or an id found in no conference.
     * activeCall is checked before the conference scan.
     */
    private CallEvent getCallByEventId(String eventId) {
        if (eventId == null) return null;
        try {
            long id = Long.parseLong(eventId);
            // Check activeCall first
            if (activeCall != null && activeCall.getEventId() == id) {
                return activeCall;
            }
            // Search through conferences
            for (String confId : Instance.Calls.Conferences.list()) {
                for (CallEvent call : Instance.Calls.Conferences.getCalls(confId)) {
                    if (call.getEventId() == id) {
                        return call;
                    }
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid event ID: " + eventId);
        } catch (Exception e) {
            Log.e(TAG, "Error finding call by ID", e);
        }
        return null;
    }

    /**
     * Does nothing when an entry exists, so state already collected for the call is kept.
     */
    private void initCallStates(String callId) {
        if (!callStatesMap.containsKey(callId)) {
            MutableLiveData<CallStates> states = new MutableLiveData<>(new CallStates());
            callStatesMap.put(callId, states);
        }
    }

    /**
     * Creates the entry first, so updates for unseen ids are not lost. It then mutates the current
     * CallStates in place, or a fresh one if the value is null, and republishes it through
     * Utils.updateLiveData.
     */
    private void updateCallState(String callId, CallStateUpdater updater) {
        initCallStates(callId);
        MutableLiveData<CallStates> stateLD = callStatesMap.get(callId);
        if (stateLD != null) {
            CallStates state = stateLD.getValue();
            if (state == null) {
                state = new CallStates();
            }
            updater.update(state);
            Utils.updateLiveData(stateLD, state);
        }
    }

    /**
     * The checks run in order, so a conference outranks a plain count: two calls in one conference
     * give CONFERENCE, two separate calls give MULTI, one gives SINGLE. The tracker is posted
     * rather than run, so it always executes on the main thread.
     */
    private void updateUIState() {
        int count = getCallSize();
        UIState state;
        if (count == 0) {
            state = UIState.FINISHED;
        } else if (isInConference()) {
            state = UIState.CONFERENCE;
        } else if (count > 1) {
            state = UIState.MULTI;
        } else {
            state = UIState.SINGLE;
        }
        Log.d(TAG, "updateUIState: callCount=" + count + ", newState=" + state);
        Utils.updateLiveData(uiStateLive, state);
        if (uiTracker != null) {
            mainHandler.post(uiTracker);
        }
    }

    /**
     * One LiveData per call id, created as false on first request and reused afterwards.
     */
    private MutableLiveData<Boolean> getOrCreateVideoLiveData(String callId) {
        MutableLiveData<Boolean> liveData = videoLiveDataMap.get(callId);
        if (liveData == null) {
            liveData = new MutableLiveData<>(false);
            videoLiveDataMap.put(callId, liveData);
        }
        return liveData;
    }

    /**
     * Both Bluetooth kinds map to BLUETOOTH. Null and routes without a counterpart map to UNKNOWN.
     */
    private TeleAudioRoute fromAcrobitRoute(AudioRoute route) {
        if (route == null) return TeleAudioRoute.UNKNOWN;
        switch (route) {
            case Receiver:
                return TeleAudioRoute.EARPIECE;
            case Speaker:
                return TeleAudioRoute.SPEAKER;
            case Headset:
                return TeleAudioRoute.WIRED_HEADSET;
            case BluetoothSCO:
            case BluetoothA2DP:
                return TeleAudioRoute.BLUETOOTH;
            default:
                return TeleAudioRoute.UNKNOWN;
        }
    }

    /**
     * BLUETOOTH always maps back to BluetoothSCO, so a route reported as A2DP is sent back as SCO.
     * Null and other values fall back to Receiver.
     */
    private AudioRoute toAcrobitRoute(TeleAudioRoute route) {
        if (route == null) return AudioRoute.Receiver;
        switch (route) {
            case EARPIECE:
                return AudioRoute.Receiver;
            case SPEAKER:
                return AudioRoute.Speaker;
            case WIRED_HEADSET:
                return AudioRoute.Headset;
            case BLUETOOTH:
                return AudioRoute.BluetoothSCO;
            default:
                return AudioRoute.Receiver;
        }
    }

    // Callback handlers called by AcrobitListeners

    void onRegistrationStateChanged(String accountId, RegistrationState state) {
        // Every registration event overwrites the account id, whatever the state. Only Registered
        // maps to true.
        this.activeAccountId = accountId;
        boolean isRegistered = state == RegistrationState.Registered;
        registrationState.postValue(isRegistered);
        Utils.logToFile("Registration state changed: " + state.getLabel());

        // An Unauthorized state triggers two server requests: clearing the IP limitation and
        // fetching the profile again. Their results are only logged.
        if (state == RegistrationState.Unauthorized) {
            URLHelper.sendClearIPLimitationRequest(new Consumer<JsonElement>() {
                @Override
                public void accept(JsonElement result) {
                    Log.d("ipLimitDebug", "result : " + result);
                }
            }, new Consumer<TeleConsoleError>() {
                @Override
                public void accept(TeleConsoleError error) {
                    Log.d("ipLimitDebug", "error : " + error);
                }
            });
            TeleConsoleProfile.fetchProfile(new Consumer<TeleConsoleError>() {
                @Override
                public void accept(TeleConsoleError error) {
                    Utils.logToFile("re-fetching profile after call was unauthorized failed");
                }
            });

        }
        // The status notification shows the label from getLabele.
        AcrobitInitializer.updateStatusNotification(getLabele(state));
    }

    /**
     * NotRegistered is shown as "in background"; every other state uses its SDK label.
     */
    String getLabele(RegistrationState state) {
        if(state.equals(RegistrationState.NotRegistered)){
            return "in background";
        }else{
            return state.getLabel();
        }
    }

    /**
     * Called by AcrobitListeners when the SDK reports a new call. It creates the call's state
     * entry, marks it ringing and early, stores its name and recomputes UIState.
     */
    void onNewCall(CallEvent call) {
        String callId = String.valueOf(call.getEventId());
        Log.d(TAG, "onNewCall: callId=" + callId + ", currentActiveCall=" + (activeCall != null ? activeCall.getEventId() : "null"));
        initCallStates(callId);

        // Only set as activeCall if there isn't already a live one
        if (activeCall == null || Instance.Calls.getState(activeCall).isTerminal()) {
            // The new call takes focus only when no activeCall exists or the current one is
            // terminal. A second incoming call during a live call leaves focus on the first.
            activeCall = call;
            activeCallIdLive.setValue(callId);
        }

        // Update call state for ringing
        updateCallState(callId, s -> {
            s.setRinging(true);
            s.setEarly(true);
        });

        // Set caller name
        MutableLiveData<String> nameLD = new MutableLiveData<>();
        // The name LiveData holds the remote display name, stays empty without a remote user, and
        // replaces any earlier entry for the id.
        if (call.getRemoteUser() != null) {
            nameLD.setValue(call.getRemoteUser().getDisplayName());
        }
        callNamesMap.put(callId, nameLD);

        // Update UI state
        updateUIState();

        Log.d(TAG, "New incoming call: " + callId);
    }

    /**
     * Central SDK state callback. Terminal states run the cleanup path and return early. Other
     * states update the notification, possibly move focus, set ringing, early and start-time data,
     * and then recompute UIState.
     */
    void onCallStateChanged(CallEvent call, Call.State state) {
        String callId = String.valueOf(call.getEventId());

        Log.d("MultiCallDebug", "onCallStateChanged ENTRY: callId=" + callId +
                ", state=" + state.getLabel() +
                ", hashCode=" + System.identityHashCode(call) +
                ", activeCall=" + (activeCall != null ? activeCall.getEventId() : "null") +
                ", activeCallHash=" + (activeCall != null ? System.identityHashCode(activeCall) : "null"));

        // Check if call has incoming video stream
        StreamAvailability videoAvailability = Instance.Calls.isVideoAvailable(call);
        boolean hasIncomingVideo = videoAvailability != null && videoAvailability.incoming;

        Log.d(TAG, "onCallStateChanged: callId=" + callId + ", state=" + state.getLabel()
                + ", direction=" + call.getDirection() + ", hasIncomingVideo=" + hasIncomingVideo
                + ", activeCall=" + (activeCall != null ? activeCall.getEventId() : "null"));

        // The video flag is only ever set true here, on Established with incoming video; nothing
        // in this method sets it back to false.
        if (state == Call.State.Established && hasIncomingVideo) {
            // Update video availability
            MutableLiveData<Boolean> videoLD = getOrCreateVideoLiveData(callId);
            videoLD.postValue(true);
        }

        // Handle terminal states
        if (state.isTerminal()) {

            Log.d("MultiCallDebug", "TERMINAL state for callId=" + callId + ", activeCall=" + (activeCall != null ? activeCall.getEventId() : "null"));
            // The done flag is set first, so observers see the end before the entry is removed one
            // second later.
            updateCallState(callId, s -> s.setDone(true));

            // Check if this was our active call
            boolean wasActiveCall = activeCall != null && activeCall.getEventId() == call.getEventId();
            Log.d("MultiCallDebug", "wasActiveCall=" + wasActiveCall);

            // Close the terminated call to remove it from the SDK,
            // so getCallSize() counts correctly
            try {
                // A failed close is only logged. The counting below skips terminal calls anyway,
                // so the count stays correct either way.
                Instance.Calls.close(call);
                Log.d(TAG, "Closed terminated call: " + callId);
            } catch (Exception e) {
                Log.e(TAG, "Error closing terminated call", e);
            }

            // Now count remaining active calls in all conferences
            int remainingCalls = 0;
            CallEvent remainingCall = null;
            try {
                // Counts non-terminal calls across all conferences. remainingCall is the first
                // such call in conference order and becomes the focus candidate.
                String[] conferences = Instance.Calls.Conferences.list();
                for (String confId : conferences) {
                    CallEvent[] calls = Instance.Calls.Conferences.getCalls(confId);
                    for (CallEvent c : calls) {
                        Call.State cState = Instance.Calls.getState(c);
                        if (cState != null && !cState.isTerminal()) {
                            remainingCalls++;
                            if (remainingCall == null) {
                                remainingCall = c;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error counting remaining calls", e);
            }

            Log.d(TAG, "Terminal state: wasActiveCall=" + wasActiveCall + ", remainingCalls=" + remainingCalls);

            // If there are other calls running, we must ensure there is an "Active Conference"
            // so SDK has a context for controls.
            if (!wasActiveCall && remainingCalls > 0 && activeCall != null) {
                // A non-active call ended while others remain. activeCall's conference is made
                // active again, and the call is resumed if it is locally held and the user did not
                // hold it. Example: call A is active, incoming B is rejected, and A comes off
                // hold.
                String activeCallIdStr = String.valueOf(activeCall.getEventId());
                CallEvent actualActive = getCallByEventId(activeCallIdStr);
                if (actualActive != null) {
                    String confId = Instance.Calls.Conferences.get(actualActive);
                    Instance.Calls.Conferences.setActive(confId);

                    if (!userHeldCalls.contains(activeCallIdStr)) {
                        Call.HoldStates holdStates = Instance.Calls.isHeld(actualActive);
                        if (holdStates != null && holdStates.local == Call.HoldState.Held) {
                            Log.d(TAG, "Unholding activeCall " + activeCallIdStr + " after incoming call terminated");
                            Instance.Calls.setHeld(actualActive, false);
                            updateCallState(activeCallIdStr, s -> s.setHold(false));
                        }
                    }
                }
            }
            // Update activeCall to another established call if this was the active one
            if (wasActiveCall) {
                // If the ended call had focus, focus moves to the first remaining call, resumed
                // unless the user held it. A call held by call() before dialling is resumed when
                // that dialled call ends. With nothing left, the active id and the route are
                // cleared.
                if (remainingCall != null) {
                    String remainingCallId = String.valueOf(remainingCall.getEventId());
                    activeCall = remainingCall;
                    activeCallIdLive.setValue(remainingCallId);
                    Log.d(TAG, "Switched active call to: " + remainingCallId);

                    if (!userHeldCalls.contains(remainingCallId)) {
                        Instance.Calls.setHeld(remainingCall, false);
                        updateCallState(remainingCallId, s -> s.setHold(false));
                        Log.d(TAG, "Auto-unheld remaining call: " + remainingCallId);
                    } else {
                        Log.d(TAG, "Remaining call was user-held, keeping on hold: " + remainingCallId);
                    }
                } else {
                    activeCall = null;
                    activeCallIdLive.setValue(null);
                    Utils.updateLiveData(audioRouteLive, null);
                }
            }

            // Removed whether or not the user held it, so a reused id starts clean.
            userHeldCalls.remove(callId);

            // Notification Logic: Remove ongoing call notification
            AcrobitNotificationHandler.getInstance(AppController.getInstance())
                    .handleCallStateChange(call, state);

            // Update UI state
            if (remainingCalls == 0) {
                // No calls remaining, go to FINISHED state directly.
                uiStateLive.setValue(UIState.FINISHED);
                // FINISHED is set directly because getCallSize counts every call the conferences
                // list regardless of state, so updateUIState could still see a leftover call.
                if (uiTracker != null) {
                    mainHandler.post(uiTracker);
                }
            } else {
                updateUIState();
            }

            // Delay cleanup for animations
            mainHandler.postDelayed(() -> {
                // Removal waits one second so screens watching the done flag can finish; later
                // lookups for this id recreate default state.
                callStatesMap.remove(callId);
                callNamesMap.remove(callId);
                callStartTimes.remove(callId);
                Log.d("MultiCallDebug", "Cleaned up call " + callId);
            }, 1000);

            Log.d(TAG, "Call state changed: " + callId + " -> " + state.getLabel());
            return;
        }

        // The notification is updated before focus changes. Terminal states never reach this point
        // because of the return above.
        AcrobitNotificationHandler.getInstance(AppController.getInstance())
                .handleCallStateChange(call, state);

        // For non-terminal states:
        // Always allow updating activeCall if the current one is terminal
        // Also update when Established
        // Only block for other states if we have an active call that isn't terminal - don't switch between multiple active calls
        boolean shouldUpdateActive = (activeCall == null ||
                Instance.Calls.getState(activeCall).isTerminal() ||
                state == Call.State.Established);

        Log.d("MultiCallDebug", "onCallStateChanged: shouldUpdateActive=" + shouldUpdateActive + " (activeCall=" + (activeCall != null ? activeCall.getEventId() : "null") + ", state=" + state.getLabel() + ")");
        // Established always takes focus, for example when a dialled call is answered or a second
        // call connects. Other states take focus only when no live activeCall exists.
        if (shouldUpdateActive) {
            activeCall = call;
            initCallStates(callId);
            activeCallIdLive.setValue(callId);
            Log.d("MultiCallDebug", "Active call updated to: " + callId + ", hash=" + System.identityHashCode(activeCall));
        }

        switch (state) {
            case IncomingRinging:
                // Incoming ringing is ringing and early; Ringing is ringing but not early; Trying
                // is early only.
                updateCallState(callId, s -> {
                    s.setRinging(true);
                    s.setEarly(true);
                });
                break;

            case Ringing:
                updateCallState(callId, s -> {
                    s.setRinging(true);
                    s.setEarly(false);
                });
                break;

            case Trying:
                updateCallState(callId, s -> s.setEarly(true));
                break;

            case Established:
                // Only the first Established event records a start time, so a later Established
                // report for the same call keeps the earliest timestamp.
                if (!callStartTimes.containsKey(callId)) {
                    callStartTimes.put(callId, System.currentTimeMillis());
                }
                updateCallState(callId, s -> {
                    s.setRinging(false);
                    s.setEarly(false);
                });
                break;

            default:
                Log.d("CallStateDebug", "Unhandled state: " + state.name() + " for callId=" + callId);
                break;
        }

        // Update UI state
        updateUIState();

        Log.d(TAG, "Call state changed: " + callId + " -> " + state.getLabel());
    }

    /**
     * Reflects only the local hold side into CallStates. Non-established calls are ignored, so
     * hold reports for ringing calls never reach the UI.
     */
    void onCallHoldStateChanged(CallEvent call, Call.HoldStates states) {
        String callId = String.valueOf(call.getEventId());
        boolean held = states.local == Call.HoldState.Held;
        Call.State callState = Instance.Calls.getState(call);

        Log.d("MultiCallDebug", "onCallHoldStateChanged: callId=" + callId + " -> " + (held ? "HELD" : "ACTIVE") +
                ", callState=" + (callState != null ? callState.getLabel() : "null") +
                ", activeCall=" + (activeCall != null ? activeCall.getEventId() : "null"));

        Log.d(TAG, "Call hold state changed: " + callId + " -> " + (held ? "held" : "active") +
                ", callState=" + (callState != null ? callState.getLabel() : "null"));

        // Only allow hold/resume on Established calls
        // On incoming calls (IncomingRinging, IncomingTrying, etc.), don't allow resuming
        if (callState != Call.State.Established) {
            Log.d(TAG, "Ignoring hold state change for non-established call");
            return;
        }

        // The cached hold flag is updated, the tracker is posted, and the notification is told the
        // new hold state.
        updateCallState(callId, s -> s.setHold(held));
        if (uiTracker != null) {
            mainHandler.post(uiTracker);
        }

        // Notification Logic: Update ongoing call notification to show on-hold state
        AcrobitNotificationHandler.getInstance(AppController.getInstance())
                .updateHoldState(call, held);
    }

    void onAudioRouteChanged(AudioRoute route) {
        // postValue lets this callback run on any thread. The notification is refreshed only when
        // activeCall is established.
        audioRouteLive.postValue(fromAcrobitRoute(route));
        // Refresh the ongoing call notification for the new route
        if (activeCall != null && Instance.Calls.getState(activeCall) == Call.State.Established) {
            AcrobitNotificationHandler.getInstance(AppController.getInstance())
                    .refreshActiveCallNotification(activeCall);
        }
    }

    /**
     * Writes to the MultiCallDebug log activeCall and, for every SDK call, its id, identity hash,
     * state, local hold and conference. SDK errors are logged rather than thrown.
     */
    private void logCallStateDiagnostics(String context) {
        Log.d("MultiCallDebug", "=== DIAGNOSTICS: " + context + " ===");
        Log.d("MultiCallDebug", "Our activeCall: " + (activeCall != null ? activeCall.getEventId() : "null") +
              ", hash=" + (activeCall != null ? System.identityHashCode(activeCall) : "null"));

        try {
            String[] conferences = Instance.Calls.Conferences.list();
            Log.d("MultiCallDebug", "SDK conferences: " + conferences.length);
            for (String confId : conferences) {
                CallEvent[] calls = Instance.Calls.Conferences.getCalls(confId);
                for (CallEvent c : calls) {
                    Call.State state = Instance.Calls.getState(c);
                    Call.HoldStates holdStates = Instance.Calls.isHeld(c);
                    Log.d("MultiCallDebug", "  SDK call: id=" + c.getEventId() +
                          ", hash=" + System.identityHashCode(c) +
                          ", state=" + (state != null ? state.getLabel() : "null") +
                          ", held=" + (holdStates != null ? holdStates.local.name() : "null") +
                          ", conf=" + confId);
                }
            }
        } catch (Exception e) {
            Log.e("MultiCallDebug", "Error in diagnostics", e);
        }
        Log.d("MultiCallDebug", "=== END DIAGNOSTICS ===");
    }

    /**
     * Lambda shape used by updateCallState: it mutates the given CallStates in place before the
     * value is republished.
     */
    @FunctionalInterface
    private interface CallStateUpdater {
        void update(CallStates states);
    }
}
