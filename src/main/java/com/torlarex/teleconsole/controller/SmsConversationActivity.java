/*
 * The text conversation between one of my numbers and another number; show opens it for that
 * pair.
 */
package com.torlarex.teleconsole.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.model.PhoneNumber;

/**
 * Shares the activity_message_open layout with the voicemail and fax screens: the title line holds
 * the other party's formatted number, and the details line names my number through the
 * conversation_with string.
 */
public class SmsConversationActivity extends AppCompatActivity {
    /**
     * The keys are private, so show is the method here that fills them into the launch intent.
     */
    private static final String EXTRA_MY_NUMBER = "com.torlarex.teleconsole.extra.my.number";
    private static final String EXTRA_OTHER_NUMBER = "com.torlarex.teleconsole.extra.other.number";

    /**
     * Starts the screen from the given activity. Both numbers travel raw and are formatted with
     * PhoneNumber.format only when onCreate displays them.
     */
    public static void show(Activity activity, String myNumber, String otherNumber) {
        Intent intent = new Intent(activity, SmsConversationActivity.class);
        intent.putExtra(EXTRA_MY_NUMBER, myNumber);
        intent.putExtra(EXTRA_OTHER_NUMBER, otherNumber);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_open);
        setTitle(R.string.conversation_title);
        ((TextView) findViewById(R.id.messageTitle)).setText(
                PhoneNumber.format(getIntent().getStringExtra(EXTRA_OTHER_NUMBER)));
        ((TextView) findViewById(R.id.messageDetails)).setText(getString(R.string.conversation_with,
                PhoneNumber.format(getIntent().getStringExtra(EXTRA_MY_NUMBER))));
    }
}
