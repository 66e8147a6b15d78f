/*
 * One chat channel (a group topic, or a direct chat keyed by the peer's user id) as the channel
 * list and the chat screens show it, and as it is stored in ChatDatabase: name, description (never
 * null), last message, touched time, the user's access mode, image, whether it is a group and
 * whether anyone may join, online status and unread count. Serializable, because screens pass it
 * in Bundles.
 */
package com.torlarex.teleconsole.db.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.torlarex.teleconsole.chat.server.LastMessage;

import java.io.Serializable;

@Entity(tableName = "channels")
public class ChannelDB implements Serializable {
    @PrimaryKey
    @NonNull
    private String topic = "";
    private String name;
    @NonNull
    private String description = "";
    private LastMessage lastMessage;
    private String touched;
    private String acsMode;
    private String imageUrl;
    @ColumnInfo(name = "is_group")
    private boolean group;
    private boolean notPrivate;
    private Integer status;
    private int unread;

    @NonNull
    public String getTopic() {
        return topic;
    }

    public void setTopic(@NonNull String topic) {
        this.topic = topic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public LastMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(LastMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getTouched() {
        return touched;
    }

    public void setTouched(String touched) {
        this.touched = touched;
    }

    public String getAcsMode() {
        return acsMode;
    }

    public void setAcsMode(String acsMode) {
        this.acsMode = acsMode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isNotPrivate() {
        return notPrivate;
    }

    public void setNotPrivate(boolean notPrivate) {
        this.notPrivate = notPrivate;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
