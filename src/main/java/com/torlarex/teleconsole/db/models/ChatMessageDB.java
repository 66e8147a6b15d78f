/*
 * One chat message of a topic as stored in ChatDatabase: its sequence number, sender id, time,
 * content as JSON text, and the latest reaction to it.
 */
package com.torlarex.teleconsole.db.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "messages", primaryKeys = {"topic", "seq"})
public class ChatMessageDB {
    @NonNull
    private String topic = "";
    private int seq;
    @ColumnInfo(name = "sender")
    private String from;
    private String ts;
    private String content;
    private String reaction;

    @NonNull
    public String getTopic() {
        return topic;
    }

    public void setTopic(@NonNull String topic) {
        this.topic = topic;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReaction() {
        return reaction;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }
}
