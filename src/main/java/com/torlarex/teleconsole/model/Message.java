/*
 * Base of the messages the dashboard lists (voicemails, conversations, faxes): an id, the two
 * numbers, the sender's name when known, the time it arrived (epoch ms) and whether it is new.
 * The natural order is newest first.
 */
package com.torlarex.teleconsole.model;

import com.google.gson.annotations.SerializedName;

public abstract class Message implements Comparable<Message> {
    @SerializedName("id")
    private String id;

    @SerializedName("from")
    private String from;

    @SerializedName("to")
    private String to;

    @SerializedName("name")
    private String name;

    @SerializedName("date")
    private long date;

    @SerializedName("isNew")
    private boolean isNew;

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getName() {
        return name;
    }

    public long getDate() {
        return date;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public int compareTo(Message other) {
        return Long.compare(other.date, date);
    }
}
