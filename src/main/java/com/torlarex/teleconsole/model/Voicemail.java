/*
 * A voicemail as the server lists it: the message fields plus its mailbox, length in seconds and
 * transcription.
 */
package com.torlarex.teleconsole.model;

import com.google.gson.annotations.SerializedName;

public class Voicemail extends Message {
    @SerializedName("mailbox")
    private String mailbox;

    @SerializedName("duration")
    private int duration;

    @SerializedName("transcription")
    private String transcription;

    public String getMailbox() {
        return mailbox;
    }

    public int getDuration() {
        return duration;
    }

    public String getTranscription() {
        return transcription;
    }
}
