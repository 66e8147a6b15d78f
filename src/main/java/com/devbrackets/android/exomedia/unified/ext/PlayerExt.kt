/*
 * Wraps an exomedia VideoView or AudioPlayer in a VideoViewWrapper or AudioPlayerWrapper. Each
 * call creates a new wrapper around the same receiver.
 */
package com.devbrackets.android.exomedia.unified.ext

import com.devbrackets.android.exomedia.AudioPlayer
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.devbrackets.android.exomedia.unified.AudioPlayerWrapper
import com.devbrackets.android.exomedia.unified.VideoViewWrapper

fun VideoView.asMedia3Player(): VideoViewWrapper {
    return VideoViewWrapper(this)
}

fun AudioPlayer.asMedia3Player(): AudioPlayerWrapper {
    return AudioPlayerWrapper(this)
}
