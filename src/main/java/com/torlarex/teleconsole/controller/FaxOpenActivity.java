/*
 * Shows the fax whose id it gets under the message id extra.
 */
package com.torlarex.teleconsole.controller;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torlarex.teleconsole.R;

/**
 * Reuses the shared message layout and reads its id under VoicemailOpenActivity's EXTRA_MESSAGE_ID
 * key, so a caller opens a fax by putting its id under that same extra.
 */
public class FaxOpenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title view shows the raw id as given, with no lookup.
        setContentView(R.layout.activity_message_open);
        setTitle(R.string.fax_title);
        ((TextView) findViewById(R.id.messageTitle)).setText(
                getIntent().getStringExtra(VoicemailOpenActivity.EXTRA_MESSAGE_ID));
    }
}
