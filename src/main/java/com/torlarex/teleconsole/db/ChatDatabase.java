/*
 * The app's Room database of chat channels and messages, opened on the application context once
 * per signed-in user.
 * A channel's last message is stored as its JSON text.
 */
package com.torlarex.teleconsole.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.google.gson.Gson;
import com.torlarex.teleconsole.chat.server.LastMessage;
import com.torlarex.teleconsole.controller.AppController;
import com.torlarex.teleconsole.db.models.ChannelDB;
import com.torlarex.teleconsole.db.models.ChatMessageDB;

@Database(entities = {ChannelDB.class, ChatMessageDB.class}, version = 1, exportSchema = false)
@TypeConverters(ChatDatabase.Converters.class)
public abstract class ChatDatabase extends RoomDatabase {
    private static ChatDatabase instance;

    public abstract ChannelDao channelDao();

    public static synchronized ChatDatabase getInstance() {
        if (instance == null) {
            instance = Room.databaseBuilder(AppController.getInstance(), ChatDatabase.class, "chat.db").build();
        }
        return instance;
    }

    /** Closes the database object (at a new sign-in); the next getInstance opens the file again. */
    public static synchronized void drop() {
        if (instance != null) instance.close();
        instance = null;
    }

    public static class Converters {
        @TypeConverter
        public static String fromLastMessage(LastMessage lastMessage) {
            return lastMessage == null ? null : new Gson().toJson(lastMessage);
        }

        @TypeConverter
        public static LastMessage toLastMessage(String json) {
            return json == null ? null : new Gson().fromJson(json, LastMessage.class);
        }
    }
}
