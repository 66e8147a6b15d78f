/*
 * Shows live call-quality figures for the active call in a bottom sheet that takes half the
 * screen. onCreateDialog inflates the layout, labels each row and fills every value with a dash.
 * When the dialog is shown, it sizes the sheet and starts a main-thread Handler loop. Each pass of
 * the loop calls updateInfo, which reads a CallInfo snapshot from SipFacade and formats each
 * field. The polling flag and the queued handler callbacks are the shared state: startPolling sets
 * one and posts the other, stopPolling clears both, and onPause and onDestroyView both stop the
 * loop.
 */
package com.torlarex.teleconsole.controller;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.interfaces.CallInfo;
import com.torlarex.teleconsole.interfaces.SipFacade;

import java.util.Locale;

/**
 * Bottom sheet showing call quality metrics of the active call.
 * Polls the SipFacade every second for live stats while visible.
 */
public class CallInfoBottomSheet extends BottomSheetDialogFragment {

    private static final long POLL_INTERVAL_MS = 1000;

    private TextView valueCallState;
    private TextView valueAccountName;
    private TextView valueNetwork;
    private TextView valueSignalStrength;
    private TextView valueAudioCodec;
    private TextView valueJitter;
    private TextView valuePacketLoss;
    private TextView valueRtt;
    private TextView valueNat;
    private TextView valueTrafficIn;
    private TextView valueTrafficOut;

    /**
     * Indexed by the clamped signal level, 0 to 4. SIGNAL_COLORS must stay the same length,
     * because updateSignalIcon clamps against this array alone before indexing both.
     */
    private static final int[] SIGNAL_DRAWABLES = {
            R.drawable.signal_cellular_0_bar_24px,
            R.drawable.signal_cellular_1_bar_24px,
            R.drawable.signal_cellular_2_bar_24px,
            R.drawable.signal_cellular_3_bar_24px,
            R.drawable.signal_cellular_4_bar_24px,
    };

    private static final int[] SIGNAL_COLORS = {
            0xFFF44336,  // 0 - red
            0xFFFF5722,  // 1 - deep orange
            0xFFFF9800,  // 2 - orange
            0xFF8BC34A,  // 3 - light green
            0xFF4CAF50,  // 4 - green
    };

    private ImageView signalIcon;

    /**
     * Bound to the main looper, so pollRunnable runs on the UI thread and can set views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checked at the start of each pollRunnable run, so once stopPolling has run the loop does not
     * reschedule itself.
     */
    private boolean polling = false;

    public static CallInfoBottomSheet newInstance() {
        return new CallInfoBottomSheet();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates its dialog as a
        // BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.dialog_call_info, null);
        initRows(contentView);
        setPlaceholders();
        dialog.setContentView(contentView);
        // The sheet container is looked up and sized in the show listener, and polling starts
        // there too, so the first update happens only once the dialog is showing.
        dialog.setOnShowListener(di -> {
            BottomSheetDialog d = (BottomSheetDialog) di;
            FrameLayout sheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                // Example: on a display 2400 pixels high, both the sheet height and the peek
                // height become 1200.
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                int halfHeight = screenHeight / 2;
                ViewGroup.LayoutParams params = sheet.getLayoutParams();
                params.height = halfHeight;
                sheet.setLayoutParams(params);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
                behavior.setPeekHeight(halfHeight);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
            }
            startPolling();
        });
        return dialog;
    }

    private void startPolling() {
        polling = true;
        // post rather than postDelayed, so the first update runs at once instead of after a full
        // interval.
        handler.post(pollRunnable);
    }

    private void stopPolling() {
        polling = false;
        // The two steps together stop further updates: the pending delayed run is removed, and any
        // run that still starts returns on the flag.
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Each run reschedules itself after updating, so runs are spaced by POLL_INTERVAL_MS plus the
     * time updateInfo takes.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!polling) return;
            updateInfo();
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    /**
     * Each early return leaves the views untouched. With no facade, no active call or no info, the
     * sheet keeps its placeholders or the last values shown.
     */
    private void updateInfo() {
        SipFacade facade = SipFacade.getFacade();
        if (facade == null) {
            return;
        }

        String callId = facade.getActiveCall();
        if (callId == null) {
            return;
        }

        CallInfo info = facade.getCallInfo(callId);
        if (info == null) {
            return;
        }

        valueCallState.setText(orDash(info.callState));
        valueAccountName.setText(orDash(info.accountName));

        String networkDisplay = orDash(info.networkType);
        if (info.networkName != null && !info.networkName.isEmpty()) {
            // Quotes are stripped from the name; for example, type WIFI with name "Home" shows as
            // WIFI (Home).
            String name = info.networkName.replace("\"", "");
            networkDisplay = networkDisplay + " (" + name + ")";
        }
        valueNetwork.setText(networkDisplay);

        updateSignalIcon(info.signalLevel);

        String codecIn = orDash(info.audioCodecIn);
        String codecOut = orDash(info.audioCodecOut);
        // When both directions match, one codec is shown, and this includes both being "--".
        // Otherwise it shows outgoing, an arrow, then incoming, as in A → B.
        if (codecIn.equals(codecOut)) {
            valueAudioCodec.setText(codecIn);
        } else {
            valueAudioCodec.setText(codecOut + " \u2192 " + codecIn);
        }

        valueJitter.setText(String.format(Locale.US, "%.1f ms (avg %.1f)",
                info.jitterMs, info.avgJitterMs));

        valuePacketLoss.setText(String.format(Locale.US, "%d%% net / %d%% jbuf",
                info.packetLossNetwork, info.packetLossJitterBuffer));

        valueRtt.setText(String.format(Locale.US, "%d ms (avg %d)",
                info.rttLast, info.rttAvg));

        // Symmetric NAT is checked first, so it takes priority over the general behind-NAT flag.
        if (info.symmetricNat) {
            valueNat.setText("Symmetric NAT");
        } else if (info.behindNat) {
            valueNat.setText("Yes");
        } else {
            valueNat.setText("No");
        }

        // %,d groups thousands; for example, 12345 packets and 2048 bytes display as 12,345 pkts /
        // 2.0 KB.
        valueTrafficIn.setText(String.format(Locale.US, "%,d pkts / %s",
                info.trafficInPackets, formatBytes(info.trafficInBytes)));
        valueTrafficOut.setText(String.format(Locale.US, "%,d pkts / %s",
                info.trafficOutPackets, formatBytes(info.trafficOutBytes)));
    }

    private static String orDash(String value) {
        return (value == null || value.isEmpty()) ? "--" : value;
    }

    private void updateSignalIcon(int level) {
        // Clamps out-of-range levels, so -1 becomes 0 and 7 becomes 4, keeping both array lookups
        // in bounds; the text shows the clamped value, such as 4/4.
        int safeLevel = Math.max(0, Math.min(level, SIGNAL_DRAWABLES.length - 1));
        signalIcon.setImageResource(SIGNAL_DRAWABLES[safeLevel]);
        signalIcon.setImageTintList(ColorStateList.valueOf(SIGNAL_COLORS[safeLevel]));
        valueSignalStrength.setText(String.format(Locale.US, "%d/4", safeLevel));
        valueSignalStrength.setTextColor(SIGNAL_COLORS[safeLevel]);
    }

    /**
     * Uses binary units: 512 gives 512 B, 1536 gives 1.5 KB and 3145728 gives 3.0 MB.
     */
    private static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        } else {
            return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
        }
    }

    /**
     * Each row layout has its own infoLabel and infoValue children, so every lookup goes through
     * the row first. The signal row gets no label here and also holds the signalIcon.
     */
    private void initRows(View root) {
        initRow(root, R.id.rowCallState, "Call State");
        initRow(root, R.id.rowAccountName, "Account");
        initRow(root, R.id.rowNetwork, "Network");
        initRow(root, R.id.rowAudioCodec, "Audio Codec");
        initRow(root, R.id.rowJitter, "Jitter");
        initRow(root, R.id.rowPacketLoss, "Packet Loss");
        initRow(root, R.id.rowRtt, "RTT");
        initRow(root, R.id.rowNat, "NAT");
        initRow(root, R.id.rowTrafficIn, "Traffic In");
        initRow(root, R.id.rowTrafficOut, "Traffic Out");

        valueCallState = root.findViewById(R.id.rowCallState).findViewById(R.id.infoValue);
        valueAccountName = root.findViewById(R.id.rowAccountName).findViewById(R.id.infoValue);
        valueNetwork = root.findViewById(R.id.rowNetwork).findViewById(R.id.infoValue);

        View signalRow = root.findViewById(R.id.rowSignalStrength);
        valueSignalStrength = signalRow.findViewById(R.id.infoValue);
        signalIcon = signalRow.findViewById(R.id.signalIcon);

        valueAudioCodec = root.findViewById(R.id.rowAudioCodec).findViewById(R.id.infoValue);
        valueJitter = root.findViewById(R.id.rowJitter).findViewById(R.id.infoValue);
        valuePacketLoss = root.findViewById(R.id.rowPacketLoss).findViewById(R.id.infoValue);
        valueRtt = root.findViewById(R.id.rowRtt).findViewById(R.id.infoValue);
        valueNat = root.findViewById(R.id.rowNat).findViewById(R.id.infoValue);
        valueTrafficIn = root.findViewById(R.id.rowTrafficIn).findViewById(R.id.infoValue);
        valueTrafficOut = root.findViewById(R.id.rowTrafficOut).findViewById(R.id.infoValue);
    }

    private void initRow(View root, int rowId, String label) {
        TextView labelView = root.findViewById(rowId).findViewById(R.id.infoLabel);
        labelView.setText(label);
    }

    /**
     * Must run after initRows, because it writes to the value views that initRows assigns.
     */
    private void setPlaceholders() {
        valueCallState.setText("--");
        valueAccountName.setText("--");
        valueNetwork.setText("--");
        valueSignalStrength.setText("--");
        valueAudioCodec.setText("--");
        valueJitter.setText("--");
        valuePacketLoss.setText("--");
        valueRtt.setText("--");
        valueNat.setText("--");
        valueTrafficIn.setText("--");
        valueTrafficOut.setText("--");
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
        // Pausing also closes the sheet; the state-loss variant avoids an exception if the
        // fragment's state has already been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Stops the loop before the views are torn down, so no update writes to views that are
        // going away.
        stopPolling();
        super.onDestroyView();
    }

    @Override
    public int getTheme() {
        return R.style.CallInfoBottomSheetDialog;
    }
}
