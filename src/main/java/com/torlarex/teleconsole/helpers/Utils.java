/*
 * Static helpers used across the app: the log file in app storage, LiveData updates from any
 * thread, the connectivity check, background tasks, forwarding a share intent and stack traces as
 * text.
 */
package com.torlarex.teleconsole.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.torlarex.teleconsole.controller.AppController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {
    private static final String TAG = "Utils";
    public static final String LOG_FILE = "teleconsole.log";
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void logToFile(String msg) {
        logToFile(AppController.getInstance(), msg);
    }

    /**
     * Appends one dated line to the log file in the app's files directory. Writers are serialized,
     * so lines from different threads never interleave.
     */
    public static synchronized void logToFile(Context ctx, String msg) {
        Log.d(TAG, msg);
        if (ctx == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(ctx.getApplicationContext().getFilesDir(), LOG_FILE), true)) {
            writer.write(new Date() + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "log file write failed", e);
        }
    }

    /**
     * setValue on the main thread, postValue on any other. Publishing the same object again
     * still notifies observers.
     */
    public static <T> void updateLiveData(MutableLiveData<T> liveData, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    public static boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void asyncTask(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    /**
     * Hands an incoming share (action, type, extras and clip data) on to the next screen.
     */
    public static void copyShareIntent(Intent from, Intent to) {
        if (from == null || !(Intent.ACTION_SEND.equals(from.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(from.getAction()))) {
            return;
        }
        to.setAction(from.getAction());
        to.setType(from.getType());
        if (from.getExtras() != null) {
            to.putExtras(from.getExtras());
        }
        to.setClipData(from.getClipData());
        to.addFlags(from.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
