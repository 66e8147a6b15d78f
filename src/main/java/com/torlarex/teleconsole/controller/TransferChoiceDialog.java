/*
 * Builds a bottom sheet that asks whether a call should go to a given number by blind or by smart
 * transfer. The constructor inflates the layout, shows the formatted target number and wires both
 * buttons to close the sheet and report the choice to the listener. The optional withCallInfo or
 * withCallInfoDuration calls fill a header with the caller's name, the number and a count-up
 * timer. They return the same dialog, so they can be chained before show(), and dismiss() stops
 * that timer before closing.
 */
package com.torlarex.teleconsole.controller;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.model.PhoneNumber;

/**
 * A Bottom Sheet Dialog that prompts the user to choose between Blind and Smart transfer.
 */
public class TransferChoiceDialog {
    
    /**
     * Each button press invokes exactly one of these methods, passing the number given to the
     * constructor.
     */
    public interface TransferChoiceListener {
        void onBlindTransfer(String targetNumber);
        void onSmartTransfer(String targetNumber);
    }

    private final BottomSheetDialog dialog;
    private final View contentView;
    private final TextView transferToNumber;
    private final Button blindTransferButton;
    private final Button smartTransferButton;

    // Call info views
    private final LinearLayout callInfoSection;
    private final TextView callerName;
    private final TextView callerNumber;
    private final Chronometer callDuration;

    private final TransferChoiceListener listener;

    /**
     * Kept unformatted: the screen shows PhoneNumber.format of it, while the listeners receive
     * this raw value.
     */
    private final String targetNumber;

    public TransferChoiceDialog(Activity activity, String targetNumber, TransferChoiceListener listener) {
        this.targetNumber = targetNumber;
        this.listener = listener;

        // Create custom bottom sheet dialog
        dialog = new BottomSheetDialog(activity, R.style.Theme_Material3_DayNight_BottomSheetDialog);
        // Inflating with the dialog's context makes the views use the bottom sheet theme instead
        // of the activity's.
        LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
        // No parent is passed because setContentView attaches the view to the dialog.
        contentView = inflater.inflate(R.layout.dialog_transfer_choice, null);
        dialog.setContentView(contentView);

        // Get call info views
        callInfoSection = contentView.findViewById(R.id.callInfoSection);
        callerName = contentView.findViewById(R.id.callerName);
        callerNumber = contentView.findViewById(R.id.callerNumber);
        callDuration = contentView.findViewById(R.id.callDuration);

        // Get views
        transferToNumber = contentView.findViewById(R.id.transferToNumber);
        blindTransferButton = contentView.findViewById(R.id.blindTransferButton);
        smartTransferButton = contentView.findViewById(R.id.smartTransferButton);

        // Set target number display
        transferToNumber.setText(PhoneNumber.format(targetNumber));


        // Set up button listeners
        blindTransferButton.setOnClickListener(v -> {
            // The sheet closes first, then the listener receives the original unformatted target
            // number.
            dialog.dismiss();
            listener.onBlindTransfer(targetNumber);
        });

        smartTransferButton.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onSmartTransfer(targetNumber);
        });
    }

    /**
     * Adds call info to the dialog header with live duration counter.
     * @param callerNameStr The caller's name
     * @param callerNumberStr The caller's phone number
     * @param baseTime SystemClock.elapsedRealtime() when call started
     */
    public TransferChoiceDialog withCallInfo(String callerNameStr, String callerNumberStr, long baseTime) {
        // The section becomes visible even if all three children end up hidden, for example with a
        // null name, an empty number and a baseTime of 0.
        callInfoSection.setVisibility(View.VISIBLE);

        // Set caller name and number
        if (callerNameStr != null && !callerNameStr.isEmpty()) {
            callerName.setText(callerNameStr);
            callerName.setVisibility(View.VISIBLE);
        } else {
            callerName.setVisibility(View.GONE);
        }

        if (callerNumberStr != null && !callerNumberStr.isEmpty()) {
            callerNumber.setText(PhoneNumber.format(callerNumberStr));
            callerNumber.setVisibility(View.VISIBLE);
        } else {
            callerNumber.setVisibility(View.GONE);
        }

        // Start live duration counter (positive/count-up format)
        if (baseTime > 0) {
            callDuration.setBase(baseTime);
            callDuration.start();
            callDuration.setVisibility(View.VISIBLE);
        } else {
            callDuration.setVisibility(View.GONE);
        }

        // Returning this lets the call be chained, e.g. new
        // TransferChoiceDialog(...).withCallInfo(...).show().
        return this;
    }

    /**
     * Adds call info using duration in seconds instead of baseTime.
     * The timer will display this duration and continue counting from here.
     * @param callerNameStr The caller's name
     * @param callerNumberStr The caller's phone number
     * @param currentDurationSeconds The current call duration in seconds
     */
    public TransferChoiceDialog withCallInfoDuration(String callerNameStr, String callerNumberStr, int currentDurationSeconds) {
        // Calculate baseTime from current duration
        long baseTime = SystemClock.elapsedRealtime() - (currentDurationSeconds * 1000L);
        return withCallInfo(callerNameStr, callerNumberStr, baseTime);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Stop chronometer when dialog is dismissed
        if (callDuration != null) {
            callDuration.stop();
        }
        dialog.dismiss();
    }

    /**
     * Exposes the underlying dialog, e.g. for attaching dismiss or cancel listeners.
     */
    public Dialog getDialog() {
        return dialog;
    }
}
