/*
 * Loads the user's voicemails from the server. refresh asks for the whole list again; the full
 * list and every list narrowed to mailboxes are LiveData that emit after each refresh, also when
 * it fails (then with the last list, so a waiting spinner stops).
 */
package com.torlarex.teleconsole.model.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.helpers.Utils;
import com.torlarex.teleconsole.model.Voicemail;

import java.util.ArrayList;
import java.util.List;

public class VoicemailRepository {
    private final Context context;
    private final MutableLiveData<List<Voicemail>> voicemails = new MutableLiveData<>();

    public VoicemailRepository(Context context) {
        this.context = context;
    }

    public void refresh() {
        URLHelper.request(Request.Method.GET, "/v0/voicemails", null, reply -> {
            List<Voicemail> list = new Gson().fromJson(reply, new TypeToken<List<Voicemail>>() { }.getType());
            voicemails.setValue(list);
        }, error -> {
            Utils.logToFile(context, "Voicemails not loaded: " + error.getFullErrorMessage());
            voicemails.setValue(voicemails.getValue());
        });
    }

    public LiveData<List<Voicemail>> getAllVoicemails() {
        return voicemails;
    }

    /**
     * The voicemails of the named mailboxes only, following the full list.
     */
    public LiveData<List<Voicemail>> getVoicemailByVBoxes(List<String> mailboxNames) {
        MediatorLiveData<List<Voicemail>> filtered = new MediatorLiveData<>();
        filtered.addSource(voicemails, list -> {
            if (list == null) {
                filtered.setValue(null);
                return;
            }
            List<Voicemail> inBoxes = new ArrayList<>();
            for (Voicemail voicemail : list) {
                if (mailboxNames.contains(voicemail.getMailbox())) {
                    inBoxes.add(voicemail);
                }
            }
            filtered.setValue(inBoxes);
        });
        return filtered;
    }
}
