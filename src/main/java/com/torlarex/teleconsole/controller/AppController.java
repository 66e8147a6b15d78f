/*
 * The app's Application. The instance is kept from construction, so getInstance works from
 * process start (static initializers and view-model fields reach it). It tracks the resumed
 * activity for code that has no Activity of its own, and checks the app's permissions. At start it
 * sets the softphone facade, creates the notification channels and initializes the softphone SDK.
 */
package com.torlarex.teleconsole.controller;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.acrobit.AcrobitFacade;
import com.torlarex.teleconsole.acrobit.AcrobitInitializer;
import com.torlarex.teleconsole.acrobit.AcrobitNotificationHandler;
import com.torlarex.teleconsole.interfaces.SipFacade;

public class AppController extends Application {
    private static AppController instance;
    private Activity activeActivity;

    public AppController() {
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                activeActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activeActivity == activity) {
                    activeActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        SipFacade.setFacade(AcrobitFacade.getInstance());
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(new NotificationChannel("SDKForegroundServiceRepository",
                getString(R.string.channel_status), NotificationManager.IMPORTANCE_LOW));
        notificationManager.createNotificationChannel(new NotificationChannel(AcrobitNotificationHandler.CHANNEL_ID,
                getString(R.string.channel_active_call), NotificationManager.IMPORTANCE_HIGH));
        AcrobitInitializer.initialize(this);
    }

    /**
     * The resumed activity, or null while none is.
     */
    public Activity getActiveActivity() {
        return activeActivity;
    }

    /**
     * True when every given permission is granted to this app; true with none given.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (getPackageManager().checkPermission(permission, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
