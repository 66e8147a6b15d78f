/*
 * Declares the single entry point the app uses for SIP calling: placing, answering, holding,
 * transferring and conferencing calls, plus audio routing, registration, recording, ringer and
 * do-not-disturb settings. Calls are addressed by String call ids. State is offered both as
 * LiveData for observers and as plain getters for one-off reads. One implementation is stored in a
 * static holder by setFacade and fetched with getFacade, so setFacade must run before the first
 * getFacade call or that call throws. The intent extra keys that callers share are defined here as
 * constants.
 */
package com.torlarex.teleconsole.interfaces;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface SipFacade {
    /**
     * Prefix for the intent extra keys: EXTRA_DEST and EXTRA_SIP_ID are this prefix followed by
     * dest and pjsip.id.
     */
    String BASE_EXTRA = "com.torlarex.teleconsole.sip.extra.";

    String EXTRA_DEST = BASE_EXTRA + "dest";

    /**
     * Unlike the other extras, this key is not built from BASE_EXTRA, so it does not share that
     * prefix.
     */
    String EXTRA_PREMATURE_CALL = "com.torlarex.teleconsole.PREMATURE_CALL";
    String EXTRA_SIP_ID = BASE_EXTRA + "pjsip.id";
    int DEFAULT_SIP_ID = -1;

    // ========= FACADE ACCESSORS ===========
    static SipFacade getFacade() {
        // Throws IllegalStateException rather than returning null when setFacade has not run yet.
        if (Holder.instance == null) {
            throw new IllegalStateException("SipFacade not initialized. Call SipFacade.setFacade() in Application.onCreate()");
        }
        return Holder.instance;
    }

    static void setFacade(SipFacade facade) {
        // Replaces any earlier instance; passing null makes later getFacade calls throw again.
        Holder.instance = facade;
    }

    // Holds the facade instance set through setFacade
    class Holder {
        /**
         * This field sits in a nested class because fields declared directly in an interface are
         * implicitly public static final, and setFacade could not reassign them.
         */
        private static SipFacade instance;
    }

    int getNonExistingCallID();

    // Resolved remote number name
    LiveData<String> getRemoteNumberName(Context context, String remoteNumber);

    LiveData<UIState> getUIStateLive();
    UIState getUIState();

    LiveData<String> getLiveName(Context context, String number);


    void updateNetworkReachability();

    void enqueueJob(Runnable runnable, String jobName);
    void registerTracker(Runnable runnable);

    // ==================== UI EVENT HANDLERS ====================

    // Event handlers for UI actions
    void call(String number);

    String getSecondCal();

    void call(Activity activity, String number);

    LiveData<CallStates> getLiveCallStates(String callId);
    CallStates getCallState(String callId);
    LiveData<String> getLiveActiveCallId();
    String getActiveCall();

    String[] getAllCallIds();

    /**
     * Derived entirely from getCallSize, so a size of zero or less gives false.
     */
    default boolean hasCalls() {
        return getCallSize() > 0;
    }

    LiveData<Boolean> hasVideo(String callId);
    boolean isVideoLibraryAvailable();

    int getCallSize();

    int getVideoWidth();
    int getVideoHeight();

    // Audio controls
    LiveData<TeleAudioRoute> getAudioStateLive();

    TeleAudioRoute getAudioRoute();
    void setAudioRoute(TeleAudioRoute audioRoute);
    List<TeleAudioRoute> getAvailableRoutes();

    // Registration
    LiveData<Boolean> getRegistrationState();

    // Getters
    Object getVideoWindow(String callId);

    void sendDtmf(String digit);

    void switchCall();

    CallInfo getCallInfo(String callId);

    boolean isMuted();

    boolean isInConference();
    void setMuted(boolean muted);

    boolean isSpeaker();

    boolean isHeld(String callId);

    boolean isBluetoothConnected();

    void setSpeaker(boolean enabled);

    void setRingerSetting(boolean enabled, boolean vibrate);

    // DND functionality
    boolean isDndActive();
    void setDndEnabled(boolean enable);


    long getLongestDurationInConference();
    int getConferenceSize();

    // SIP Accounts management
    void updateUser(boolean deleteExisting);

    void updateRingTone();


    // User management
    void logout(String email, String password);

    // State queries
    String getRemoteNumberFormatted(final String number);
    boolean isNonExsiting(String callId);

    void restartSip();

    void unregister();

    boolean isCurrentThreadRegistered();
    void stopService();

    void registerCurrentThread(String name);

    boolean hasExternalCalls();

    // Conference methods
    void conference();
    void conference(String firstCall, String secondCall);
    void split(String callID);
    void splitFromConference(String callId);
    void mergeWithActiveConference(String callID);


    int getDuration(String callId);
    void setHold(String callId, boolean hold);
    String getStateDisplayName(String state);

    void hangup(String callId);
    void reject(String callId);

    void answer(String callId);

    void answerViaService(Context context, int id);

    void transfer(String number, String callId);
    void transfer(String number);

    void attendedTransfer(String number, String callId);


    boolean isRecording();
    void setCallQuality(CallQuality callQuality);

    enum UIState {
        SINGLE,
        CONFERENCE,
        MULTI,
        FINISHED
    }
    
    void record(boolean startRecording);

    void register();
    void destroy();

    enum CallQuality {RECOMENDED, HIGH, MEDIUM, LOW, ILBC}

}
