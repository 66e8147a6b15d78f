/*
 * The in-call screen. It follows the call the facade reports as active: name, number, state and
 * duration, answer and decline while an incoming call rings, hang up, the call-info sheet, the
 * incoming video while the call has video, transfer to a typed number (blind, or smart: call
 * the number, then join both calls once the new one is established), and the in-call controls:
 * hold, mute, speaker and record, each labelled by the state the facade reports, a keypad sending
 * DTMF, and merge while there is more than one call. A premature call (started
 * before the SDK knows it, id -1) waits for the facade's active call id. The screen closes when
 * the UI state becomes FINISHED after a call was seen.
 */
package com.torlarex.teleconsole.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.databinding.LayoutDialpad2Binding;
import com.torlarex.teleconsole.interfaces.SipFacade;

import java.util.ArrayList;
import java.util.List;

public class ActiveCallActivity extends AppCompatActivity {
    private static final String KEYS = "0123456789*#";

    private SipFacade facade;
    /**
     * Event id of the call shown, or null while a premature call waits for its id.
     */
    private String callId;
    /**
     * The established call a smart transfer joins to the newly dialled call, or null.
     */
    private String transferSource;
    private boolean callSeen = false;

    private TextView nameView;
    private TextView numberView;
    private TextView stateView;
    private TextView durationView;
    private View ringingButtons;
    private View videoView;
    private EditText transferNumber;
    private Button holdButton;
    private Button muteButton;
    private Button speakerButton;
    private Button recordButton;
    private View mergeButton;

    /**
     * LiveData watched for the current call; dropped when the screen moves to another call.
     */
    private final List<LiveData<?>> callData = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_call);
        facade = SipFacade.getFacade();

        nameView = findViewById(R.id.callName);
        numberView = findViewById(R.id.callNumber);
        stateView = findViewById(R.id.callState);
        durationView = findViewById(R.id.callDuration);
        ringingButtons = findViewById(R.id.ringingButtons);
        videoView = findViewById(R.id.videoView);
        transferNumber = findViewById(R.id.transferNumber);
        holdButton = findViewById(R.id.holdButton);
        muteButton = findViewById(R.id.muteButton);
        speakerButton = findViewById(R.id.speakerButton);
        recordButton = findViewById(R.id.recordButton);
        mergeButton = findViewById(R.id.mergeButton);

        findViewById(R.id.answerButton).setOnClickListener(v -> facade.answer(callId));
        findViewById(R.id.declineButton).setOnClickListener(v -> facade.reject(callId));
        findViewById(R.id.hangupButton).setOnClickListener(v -> {
            if (facade.getActiveCall() == null) {
                finish();
            } else {
                facade.hangup(callId);
            }
        });
        findViewById(R.id.infoButton).setOnClickListener(v ->
                CallInfoBottomSheet.newInstance().show(getSupportFragmentManager(), "callInfo"));
        findViewById(R.id.transferButton).setOnClickListener(v -> showTransfer());
        holdButton.setOnClickListener(v -> facade.setHold(callId, !facade.isHeld(callId)));
        muteButton.setOnClickListener(v -> facade.setMuted(!facade.isMuted()));
        speakerButton.setOnClickListener(v -> facade.setSpeaker(!facade.isSpeaker()));
        recordButton.setOnClickListener(v -> facade.record(!facade.isRecording()));
        mergeButton.setOnClickListener(v -> facade.conference());
        LayoutDialpad2Binding pad = LayoutDialpad2Binding.bind(findViewById(R.id.keypad));
        findViewById(R.id.keypadButton).setOnClickListener(v -> pad.getRoot().setVisibility(
                pad.getRoot().getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        ImageButton[] keys = {pad.dialpad0, pad.dialpad1, pad.dialpad2, pad.dialpad3, pad.dialpad4,
                pad.dialpad5, pad.dialpad6, pad.dialpad7, pad.dialpad8, pad.dialpad9, pad.dialpadStar, pad.dialpadPound};
        for (int i = 0; i < keys.length; i++) {
            String key = KEYS.substring(i, i + 1);
            keys[i].setOnClickListener(v -> facade.sendDtmf(key));
        }

        // The extra is an int (-1) for a premature call and the event id String for an answered one.
        Bundle extras = getIntent().getExtras();
        Object sipId = extras != null ? extras.get(SipFacade.EXTRA_SIP_ID) : null;
        String dest = getIntent().getStringExtra(SipFacade.EXTRA_DEST);
        if (dest != null) {
            nameView.setText(dest);
        }
        if (sipId != null && !facade.isNonExsiting(String.valueOf(sipId))) {
            bind(String.valueOf(sipId));
        }

        facade.getLiveActiveCallId().observe(this, id -> {
            if (id == null) {
                return;
            }
            if (transferSource != null && !transferSource.equals(id)) {
                // The dialled transfer target is established: join it with the held call.
                facade.attendedTransfer(transferSource, id);
                transferSource = null;
            }
            bind(id);
        });
        facade.getUIStateLive().observe(this, state -> {
            if (state != SipFacade.UIState.FINISHED) {
                callSeen = true;
            } else if (callSeen) {
                finish();
            }
        });
        facade.getAudioStateLive().observe(this, route -> refresh());
        facade.registerTracker(this::refresh);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(ticker);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(ticker);
        super.onPause();
    }

    private void bind(String id) {
        if (id.equals(callId)) {
            return;
        }
        for (LiveData<?> data : callData) {
            data.removeObservers(this);
        }
        callData.clear();
        callId = id;
        watch(facade.getLiveName(this, id), name -> {
            if (name != null && !name.isEmpty()) {
                nameView.setText(name);
            }
        });
        watch(facade.getLiveCallStates(id), states -> {
            ringingButtons.setVisibility(states != null && states.isRinging() && states.isEarly() ? View.VISIBLE : View.GONE);
            refresh();
        });
        watch(facade.hasVideo(id), video -> videoView.setVisibility(Boolean.TRUE.equals(video) ? View.VISIBLE : View.GONE));
        refresh();
    }

    private <T> void watch(LiveData<T> data, Observer<T> observer) {
        callData.add(data);
        data.observe(this, observer);
    }

    /**
     * Shows the state, number and duration, and the controls' states; a premature call shows its
     * pending call's state.
     */
    private void refresh() {
        String id = callId != null ? callId : facade.getActiveCall();
        if (id == null) {
            return;
        }
        stateView.setText(facade.getStateDisplayName(id));
        durationView.setText(DateUtils.formatElapsedTime(facade.getDuration(id)));
        String number = facade.getRemoteNumberFormatted(id);
        if (!number.isEmpty()) {
            numberView.setText(number);
        }
        holdButton.setText(facade.isHeld(id) ? R.string.notification_resume : R.string.notification_hold);
        muteButton.setText(facade.isMuted() ? R.string.incall_unmute : R.string.incall_mute);
        speakerButton.setText(facade.isSpeaker() ? R.string.notification_speaker_off : R.string.notification_speaker_on);
        recordButton.setText(facade.isRecording() ? R.string.incall_stop_recording : R.string.incall_record);
        mergeButton.setVisibility(facade.getCallSize() > 1 ? View.VISIBLE : View.GONE);
    }

    private void showTransfer() {
        String target = transferNumber.getText().toString().trim();
        if (target.isEmpty() || callId == null) {
            return;
        }
        new TransferChoiceDialog(this, target, new TransferChoiceDialog.TransferChoiceListener() {
            @Override
            public void onBlindTransfer(String targetNumber) {
                facade.transfer(callId, targetNumber);
            }

            @Override
            public void onSmartTransfer(String targetNumber) {
                transferSource = callId;
                facade.call(ActiveCallActivity.this, targetNumber);
            }
        }).withCallInfoDuration(nameView.getText().toString(), facade.getRemoteNumberFormatted(callId),
                facade.getDuration(callId)).show();
    }
}
