/*
 * Derives a lowercase, dot-prefixed extension from a Uri's path segments, and falls back to the
 * whole last segment when no dot is found.
 */
package com.devbrackets.android.exomedia.util

import android.net.Uri

/**
 * Retrieves the extension for the resource that the URI points
 * to. For file Uri's the URI.scheme will be 'file', for HTTP(s)
 * it will be 'http' and 'https'
 *
 * For example:
 * ```
 * file://some/file.mp4  -> .mp4
 * http://some/video.mp4 -> .mp4
 * some.video.mp4 -> .mp4
 * ```
 */
@Suppress("Unused")
val Uri.extension: String
    get() {
        val value = lastPathSegment ?: return ""

        //Checks for the extension on the resource
        var index = value.lastIndexOf('.')
        var next = value

        // For the path /video.mp4/stream, the last segment has no dot, so next becomes video.mp4
        // and index 5 gives .mp4.
        if (index == -1 && pathSegments.size > 1) {
            //Checks for the extension in the next to last element.  In some cases we may have url parameters
            next = pathSegments[pathSegments.size - 2]
            index = next.lastIndexOf('.')
        }

        //Checks for a parameter value
        if (index == -1) {
            // With no dot anywhere, for example a last segment of clip, index 0 on .clip returns
            // .clip.
            index = 0
            next = ".$lastPathSegment"
        }

        return next.substring(index).lowercase()
    }
