/*
 * Shows one voicemail, whose id it gets under EXTRA_MESSAGE_ID: who left it, to which mailbox,
 * how long, when, and its transcription. The voicemail is taken from the server's list.
 */
package com.torlarex.teleconsole.controller;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.model.PhoneNumber;
import com.torlarex.teleconsole.model.Voicemail;
import com.torlarex.teleconsole.model.repositories.VoicemailRepository;
import com.torlarex.teleconsole.viewmodels.VoicemailViewModel;

/**
 * Does not fetch a single voicemail. It observes the repository's full list and looks the id up on
 * every emission, so the screen fills in once refresh delivers data.
 */
public class VoicemailOpenActivity extends AppCompatActivity {
    /**
     * Public because FaxOpenActivity reads its id under this same key.
     */
    public static final String EXTRA_MESSAGE_ID = "com.torlarex.teleconsole.extra.message.id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_open);
        setTitle(R.string.voicemail_title);

        String id = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
        VoicemailRepository repository = new VoicemailRepository(this);
        // Observed with this activity as lifecycle owner, so updates stop with it. Each emission
        // rescans the whole list, and a null list is skipped.
        repository.getAllVoicemails().observe(this, voicemails -> {
            if (voicemails == null) return;
            for (Voicemail voicemail : voicemails) {
                if (voicemail.getId().equals(id)) show(voicemail);
            }
        });
        // Called after the observer is attached, so the list that refresh loads reaches the lookup
        // above.
        repository.refresh();
    }

    private void show(Voicemail voicemail) {
        // A fresh VoicemailViewModel supplies the formatted name, mailbox info and time. The
        // details line joins the other number, info and time with middle dots, as in formatted
        // number · info · time.
        VoicemailViewModel model = new VoicemailViewModel();
        model.setItem(voicemail);
        ((TextView) findViewById(R.id.messageTitle)).setText(model.getName());
        ((TextView) findViewById(R.id.messageDetails)).setText(PhoneNumber.format(model.getOtherNumber())
                + " · " + model.getInfo() + " · " + model.getTime());
        ((TextView) findViewById(R.id.messageText)).setText(voicemail.getTranscription());
    }
}
