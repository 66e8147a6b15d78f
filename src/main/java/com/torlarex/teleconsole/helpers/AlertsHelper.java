/*
 * Builds the app's snackbars. getLongSnack returns a long snackbar on the activity's content view,
 * not yet shown, so the caller can add an action before show().
 */
package com.torlarex.teleconsole.helpers;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

public class AlertsHelper {

    public static Snackbar getLongSnack(Activity activity, int messageResId) {
        return getLongSnack(activity, activity.getString(messageResId));
    }

    public static Snackbar getLongSnack(Activity activity, String message) {
        return Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
    }
}
