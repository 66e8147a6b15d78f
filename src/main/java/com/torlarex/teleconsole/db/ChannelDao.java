/*
 * Room queries on the stored chat channels and messages: what the channel list watches (status,
 * the channel row, unread count), what a chat screen watches (the topic's messages) and writes (its
 * unread count, once read) and what the chat socket writes.
 */
package com.torlarex.teleconsole.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.torlarex.teleconsole.db.models.ChannelDB;
import com.torlarex.teleconsole.db.models.ChatMessageDB;

import java.util.List;

@Dao
public interface ChannelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChannels(List<ChannelDB> channels);

    @Query("SELECT status FROM channels WHERE topic = :topic")
    LiveData<Integer> getStatus(String topic);

    @Query("UPDATE channels SET status = :status WHERE topic = :topic")
    void setStatus(String topic, int status);

    @Query("SELECT * FROM channels WHERE topic = :topic")
    LiveData<ChannelDB> getAcsModeForFnd(String topic);

    @Query("SELECT unread FROM channels WHERE topic = :topic")
    LiveData<Integer> getUnreadNumberByTopic(String topic);

    @Query("UPDATE channels SET unread = :unread WHERE topic = :topic")
    void setUnread(String topic, int unread);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessage(ChatMessageDB message);

    @Query("UPDATE messages SET reaction = :reaction WHERE topic = :topic AND seq = :seq")
    void setReaction(String topic, int seq, String reaction);

    @Query("SELECT * FROM messages WHERE topic = :topic ORDER BY seq")
    LiveData<List<ChatMessageDB>> getMessages(String topic);
}
