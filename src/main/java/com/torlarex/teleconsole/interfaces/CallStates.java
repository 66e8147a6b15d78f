/*
 * The flags of one call as the facade keeps them: held, muted, recording, ringing, early (not yet
 * answered) and done (ended, about to be removed). Observers read them through
 * SipFacade.getLiveCallStates.
 */
package com.torlarex.teleconsole.interfaces;

public class CallStates {
    private boolean hold;
    private boolean mute;
    private boolean recording;
    private boolean ringing;
    private boolean early;
    private boolean done;

    public boolean isHold() {
        return hold;
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRinging() {
        return ringing;
    }

    public void setRinging(boolean ringing) {
        this.ringing = ringing;
    }

    public boolean isEarly() {
        return early;
    }

    public void setEarly(boolean early) {
        this.early = early;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
