/*
 * One call of the call history as the server sends it: direction ("in", "out" or "missed"), both
 * numbers, the other party's name, start time in epoch milliseconds and duration in seconds.
 */
package com.torlarex.teleconsole.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CallRecord {
    @SerializedName("id")
    private String id;
    @SerializedName("direction")
    private String direction;
    @SerializedName("from")
    private String from;
    @SerializedName("to")
    private String to;
    @SerializedName("name")
    private String name;
    @SerializedName("start")
    private long start;
    @SerializedName("duration")
    private long duration;

    public String getDirection() {
        return direction;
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

    public long getStart() {
        return start;
    }

    public long getDuration() {
        return duration;
    }

    /** The call on one line, as sent in a call report's logs. */
    public String toStrings() {
        return "id=" + id + ", direction=" + direction + ", from=" + from + ", to=" + to + ", name=" + name
                + ", start=" + new Date(start) + ", duration=" + duration + "s";
    }
}
