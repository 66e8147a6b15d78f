/*
 * Hosts the SDK's incoming video view and infers when remote video first appears. A layout
 * listener counts layout passes of the inner view. On the third or later pass with a non-zero
 * size, it fires the listener once with the first-frame and resolution callbacks.
 * notifyVideoFrameReceived lets a caller report the first frame directly, and resetState rearms
 * detection for the next call.
 */
package com.torlarex.teleconsole.acrobit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.dorvezo.libsoftphone.video.IncomingVideoCallView;

/**
 * Wrapper for IncomingVideoCallView that provides a callback when the first video frame is received.
 */
public class TeleIncomingVideoView extends FrameLayout {

    private static final String TAG = "TeleIncomingVideoView";

    private IncomingVideoCallView innerVideoView;
    /**
     * Latched once true, so either path reports the first frame at most once until resetState
     * clears it.
     */
    private boolean hasReceivedFirstFrame = false;
    private OnVideoStreamListener videoStreamListener;

    // Track layout dimensions to detect when video frames are actually being displayed
    private int initialWidth = -1;
    private int initialHeight = -1;
    /**
     * Counts every layout pass of the inner view, including those after detection; only resetState
     * sets it back.
     */
    private int layoutChangeCount = 0;

    public interface OnVideoStreamListener {
        void onFirstVideoFrameReceived();

        void onVideoResolutionChanged(int width, int height);
    }

    public TeleIncomingVideoView(Context context) {
        super(context);
        init(context);
    }

    public TeleIncomingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TeleIncomingVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Create the inner IncomingVideoCallView
        innerVideoView = new IncomingVideoCallView(context);

        // Add it as a child with MATCH_PARENT layout params
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT on both axes makes the inner view's size follow this container's size.
        addView(innerVideoView, params);

        // Set up layout change listener on the inner view to detect when video is rendered
        innerVideoView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Example: passes one and two are ignored even at 640x480; a third pass at 640x480
                // fires onFirstVideoFrameReceived and then onVideoResolutionChanged(640, 480). A
                // third pass at 0x0 does not fire, but a later non-zero pass does.
                layoutChangeCount++;
                int width = right - left;
                int height = bottom - top;

                // After a few layout changes with valid dimensions, consider the first frame received
                // This is a heuristic since IncomingVideoCallView doesn't expose frame callbacks
                if (!hasReceivedFirstFrame && layoutChangeCount >= 3 && width > 0 && height > 0) {
                    // The flag is set even when no listener is attached, so a listener set
                    // afterwards is never told about this frame.
                    hasReceivedFirstFrame = true;
                    Log.d(TAG, "First video frame detected! (layout #" + layoutChangeCount + ")");

                    if (videoStreamListener != null) {
                        videoStreamListener.onFirstVideoFrameReceived();
                    }

                    // Also notify resolution
                    if (videoStreamListener != null) {
                        videoStreamListener.onVideoResolutionChanged(width, height);
                    }
                }
            }
        });
    }

    /**
     * Set a listener for video stream events.
     *
     * @param listener The listener to notify when video frames are received.
     */
    public void setOnVideoStreamListener(OnVideoStreamListener listener) {
        // A listener set after detection is not called back for a frame already reported.
        this.videoStreamListener = listener;
    }

    /**
     * Manually notify that a video frame has been received.
     */
    public void notifyVideoFrameReceived() {
        if (!hasReceivedFirstFrame) {
            // Unlike the layout path, this reports no resolution.
            hasReceivedFirstFrame = true;
            Log.d(TAG, "Video frames detected (notified externally)!");

            if (videoStreamListener != null) {
                videoStreamListener.onFirstVideoFrameReceived();
            }
        }
    }

    /**
     * Check if the first video frame has been received.
     *
     * @return true if frames have been received, false otherwise.
     */
    public boolean hasReceivedFirstFrame() {
        return hasReceivedFirstFrame;
    }

    /**
     * Get the underlying IncomingVideoCallView.
     *
     * @return The underlying IncomingVideoCallView.
     */
    public IncomingVideoCallView getInnerVideoView() {
        return innerVideoView;
    }

    /**
     * Reset state for a new call.
     */
    public void resetState() {
        // Also zeroes the layout counter, so after a reset three more layout passes are needed
        // before detection fires again.
        hasReceivedFirstFrame = false;
        initialWidth = -1;
        initialHeight = -1;
        layoutChangeCount = 0;
    }
}
