/*
 * A voicemail row: the info line gives the mailbox and length; deleting removes it on the server.
 */
package com.torlarex.teleconsole.viewmodels;

import com.android.volley.Request;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.helpers.Utils;
import com.torlarex.teleconsole.model.Voicemail;

import java.util.Locale;

public class VoicemailViewModel extends MessageViewModel<Voicemail> {

    @Override
    public String getInfo() {
        int seconds = getItem().getDuration();
        return String.format(Locale.ROOT, "%s · %d:%02d", getItem().getMailbox(), seconds / 60, seconds % 60);
    }

    @Override
    public void deleteFromList() {
        URLHelper.request(Request.Method.DELETE, "/v0/voicemails/" + getID(), null, reply -> { },
                error -> Utils.logToFile("Voicemail " + getID() + " not deleted: " + error.getFullErrorMessage()));
    }
}
