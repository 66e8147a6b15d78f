/*
 * The app's settings as an observable value. instance emits a new Settings whenever the profile
 * changes, so screens rebuild what they show from it (the dial pad's caller IDs). getProfile and
 * getNullSafeVoicemails read the current profile.
 */
package com.torlarex.teleconsole.model;

import androidx.lifecycle.MutableLiveData;

import com.torlarex.teleconsole.helpers.Utils;

import java.util.List;

public class Settings {
    public static MutableLiveData<Settings> instance = new MutableLiveData<>();

    public static Settings getInstance() {
        if (instance.getValue() == null) {
            update();
        }
        return instance.getValue();
    }

    /** Publishes a new value so observers see the changed profile. */
    static void update() {
        Utils.updateLiveData(instance, new Settings());
    }

    public static TeleConsoleProfile getProfile() {
        return TeleConsoleProfile.getInstance();
    }

    /** The profile's voicemail boxes, an empty list when there are none. */
    public static List<Line> getNullSafeVoicemails() {
        return getProfile().getVoicemailBoxes();
    }
}
