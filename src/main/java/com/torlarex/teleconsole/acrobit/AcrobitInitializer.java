/*
 * Brings up the softphone SDK once per process and wires the app into it. initialize loads the
 * native library and builds provisioning XML from an optional asset plus fixed saas, preference
 * and override entries, then calls Instance.init. It then, in order, sets call integration,
 * registers the telecom calling account, registers observers, switches incoming calls to push with
 * the FCM token and sets up the SIP account. It finishes by posting a status notification and
 * applying the ringtone and ringer preferences. The static isInitialized flag makes repeat calls
 * return early and gates shutdown, which tears down the observers and deletes the account. The
 * status notification and ringtone helpers are public so they can be rerun later.
 */
package com.torlarex.teleconsole.acrobit;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.controller.AppController;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.Utils;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.commons.util.CollectionUtil;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SDK;
import cz.dorvezo.libsoftphone.data.RingerSetting;
import cz.dorvezo.libsoftphone.telecom.TelecomUtil;
import cz.dorvezo.preferences.VideoPreferences;

import java.util.Arrays;

/**
 * Initializes the Acrobit SDK when the application starts.
 * IMPORTANT: SDK must only be initialized once per app instance.
 */
public class AcrobitInitializer {
    private static final String TAG = "AcrobitInitializer";
    /**
     * Becomes true only after every step up to the status notification has completed. A throw
     * before that leaves it false, so a later initialize starts over from loading the library.
     */
    private static boolean isInitialized = false;

    /**
     * Custom preferences class for the SDK.
     */
    public static class TeleConsolePreferences extends VideoPreferences {
        /**
         * Only calls through to VideoPreferences. The class itself is passed to Instance.init, so
         * the SDK builds its preferences as this type.
         */
        @Override
        protected void overrideDefaults() {
            super.overrideDefaults();
        }
    }

    /**
     * Initialize the Acrobit SDK.
     *
     * @param application The application context
     * @return true if initialization succeeded
     */
    public static boolean initialize(Application application) {
        // A repeat call returns true without rereading settings, even if they changed since the
        // first call.
        if (isInitialized) {
            Log.d(TAG, "SDK already initialized");
            return true;
        }

        try {
            Log.d(TAG, "Starting Acrobit SDK initialization...");

            // Load native library
            Instance.loadLibrary(application);
            Log.d(TAG, "Native library loaded");

            // Prepare provisioning XML with SaaS configuration
            Xml provisioning = prepareProvisioning();

            // Initialize SDK with provisioning and custom preferences
            Instance.init(application, provisioning, TeleConsolePreferences.class);
            Log.d(TAG, "SDK initialized");

            // Log SDK version and features for debugging
            Log.d(TAG, "SDK version: " + SDK.build);
            // Used only for logging. No step below depends on video support.
            boolean isVideoEnabled = CollectionUtil.contains(SDK.features, SDK.Feature.Video);
            Log.d(TAG, "SDK features: " + Arrays.toString(SDK.features));
            Log.d(TAG, "Video feature enabled: " + isVideoEnabled);

            Log.d(TAG, "Traffic logging ENABLED for SIPIS debugging");

            // Enable bestEffort mode for audio focus handling
            Instance.preferences.callIntegrationMode.set("bestEffort");

            // Register phone account for telecom integration
            registerPhoneAccount(application);

            // Log the User-Agent applied through provisioning
            String userAgent = "Teleconsole/3.2.0 (Android; " + Build.MODEL + ")";
            // This string is built only for the log line. The value sent to the SDK is the
            // userAgentOverride written in prepareProvisioning, so both must be edited together.
            // The account XML also carries its own userAgent child.
            Log.d(TAG, "User-Agent set to: " + userAgent);

            // Initialize the facade (observers)
            AcrobitFacade.getInstance().initialize();
            // Runs before setupAccount below, so the observers are in place by the time the
            // account is saved and registration starts.
            Log.d(TAG, "Observers registered");

            // Configure push notifications via FCM (Firebase Cloud Messaging)
            configurePushNotifications(application);

            // Set up account with settings
            AcrobitAccountManager accountManager = AcrobitAccountManager.getInstance();
            // false keeps an existing account untouched. A null return, from missing credentials
            // or an error, is ignored and initialization still reports success.
            accountManager.setupAccount(false);

            // Update status notification
            updateStatusNotification("Connecting...");

            // Set before the ringtone and ringer steps. Those steps catch their own errors, so a
            // failure there cannot stop the true return.
            isInitialized = true;
            Log.d(TAG, "Acrobit SDK initialization complete");
            setUpRingtone(application);
            // Restore ringer settings AFTER SDK is initialized
            restoreRingerSetting();
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to initialize Acrobit SDK", e);
            return false;
        }
    }

    /**
     * Prepare the provisioning XML with SaaS configuration.
     */
    private static Xml prepareProvisioning() {
        Xml provisioning;

        // Try to load provisioning.xml from assets
        try {
            // A missing or unreadable asset is logged and replaced with an empty provisioning
            // element below.
            String provisioningData = AndroidUtil.getAsset("provisioning.xml");
            provisioning = Xml.parse(provisioningData);
        } catch (Exception e) {
            Log.w(TAG, "No provisioning.xml found in assets", e);
            provisioning = null;
        }

        // Covers both the caught exception and a null result from Xml.parse.
        if (provisioning == null) {
            provisioning = new Xml("provisioning");
        }

        // Add SaaS configuration
        Xml saas = new Xml("saas");
        saas.setChildValue("identifier", "YOUR_SAAS_IDENTIFIER");
        provisioning.setChild(saas);

        // Entries under prefKeys carry a name and a default attribute. The modifications block
        // further down instead writes values as child nodes.
        Xml prefKeys = new Xml("prefKeys");

        // Set maximum TLS version to 1.2
        Xml tlsVersion = new Xml("prop");
        tlsVersion.setAttribute("name", "maxTlsVersion");
        tlsVersion.setAttribute("default", "1.2");
        prefKeys.setChild(tlsVersion);

        // Set minimum RSA key size to 2048
        Xml rsaKeySize = new Xml("prop");
        rsaKeySize.setAttribute("name", "minRsaKeySize");
        rsaKeySize.setAttribute("default", "2048");
        prefKeys.setChild(rsaKeySize);

        // Enable SIPIS
        Xml enableSipis = new Xml("prop");
        enableSipis.setAttribute("name", "sipisDisabled");
        enableSipis.setAttribute("default", "0");
        prefKeys.setChild(enableSipis);

        // Enable push notifications
        Xml enablePush = new Xml("prop");
        enablePush.setAttribute("name", "pushNotificationsEnabled");
        enablePush.setAttribute("default", "1");
        prefKeys.setChild(enablePush);

        // Push app id prefix for FCM
        Xml pushAppIdPrefix = new Xml("prop");
        pushAppIdPrefix.setAttribute("name", "pushAppIdPrefix");
        pushAppIdPrefix.setAttribute("default", "android.");
        prefKeys.setChild(pushAppIdPrefix);

        provisioning.setChild(prefKeys);

        // Add modifications for video and user agent
        Xml modifications = new Xml("modifications");
        Xml modPrefs = new Xml("prefKeys");
        modPrefs.createChild("videoSpeakerMode", "0");

        // The listed order is the priority: a headset is preferred over Bluetooth, and the speaker
        // is the last choice.
        modPrefs.createChild("videoAudioRoutePriorityList", "Headset,BluetoothSCO,BluetoothA2DP,Receiver,Speaker");

        // Set User-Agent as global override
        String customUserAgent = "Teleconsole/3.2.0 (Android; " + Build.MODEL + ")";
        modPrefs.createChild("userAgentOverride", customUserAgent);

        modifications.setChild(modPrefs);
        provisioning.setChild(modifications);

        return provisioning;
    }

    /**
     * Configure push notifications to work with Firebase Cloud Messaging (FCM).
     */
    private static void configurePushNotifications(Application application) {
        // incomingCallsMode is switched to push before the token request. The token itself arrives
        // later, in a callback.
        try {
            // Set mode to push
            Instance.preferences.incomingCallsMode.set("push");

            // Register FCM token as push notification ID
            fetchAndRegisterFcmToken();
        } catch (Exception e) {
            Log.e(TAG, "Error configuring push notifications", e);
        }
    }

    /**
     * Get FCM token and register it as the push notification ID with the SDK.
     */
    private static void fetchAndRegisterFcmToken() {
        // getToken completes asynchronously, so initialize continues before the SDK has a
        // registration ID. A failed task or an empty token leaves no ID set, and nothing here
        // retries.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "Failed to get FCM token", task.getException());
                        return;
                    }

                    String token = task.getResult();
                    if (token != null && !token.isEmpty()) {
                        Instance.Notifications.Push.setRegistrationId(token);
                    } else {
                        Log.w(TAG, "FCM token is null or empty");
                    }
                });
    }

    /**
     * Check if SDK is initialized.
     */
    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Register the phone account with the telecom framework.
     */
    private static void registerPhoneAccount(Application application) {
        try {
            // The calling account points the telecom framework at AcrobitConnectionService.
            ComponentName componentName = new ComponentName(application, AcrobitConnectionService.class);
            try {
                // Previously registered calling accounts are cleared first. If that fails, the
                // error goes to the log file and registration is still attempted.
                TelecomUtil.unregisterAllCallingAccounts(application);
            }catch (Exception e){
                Utils.logToFile("failed to un-register Phone Account: error: " + e.getMessage());
            }
            TelecomUtil.registerCallingAccount(application, componentName, true);
        } catch (Exception e) {
            Utils.logToFile("failed to register Phone Account: error: " + e.getMessage());
        }
    }

    /**
     * Update the persistent status notification.
     * @param statusDescription Human-readable connection status.
     */
    public static void updateStatusNotification(final String statusDescription) {
        try {
            // The title is bold HTML: the stored first name, or the fixed app label when none is
            // stored, followed by the status. For example, my_fname "Desk 3" with "Connecting..."
            // gives <b>Desk 3 - Connecting...</b>.
            String fname = SettingsHelper.getString("my_fname", "");
            final StringBuilder builder = new StringBuilder();
            builder.append("<b>");
            if (!fname.isEmpty()) {
                builder.append(fname).append(" - ").append(statusDescription);
            } else {
                builder.append("Teleconsole - ").append(statusDescription);
            }

            builder.append("</b>");

            // The notification is built with AppController's context on the
            // "SDKForegroundServiceRepository" channel and handed to the SDK's update call.
            // setOngoing keeps the user from swiping it away.
            Instance.Notifications.update(new Notification.Builder(AppController.getInstance(), "SDKForegroundServiceRepository")
                    .setSmallIcon(R.drawable.ic_notification_small)
                    .setOngoing(true)
                    .setContentTitle(Html.fromHtml(builder.toString(), Html.FROM_HTML_MODE_LEGACY))
                    .build());

            Log.d(TAG, "Updated status notification: " + builder.toString());
        } catch (Exception e) {
            Log.e(TAG, "Error updating status notification", e);
        }
    }

    /**
     * Shutdown the SDK.
     */
    public static void shutdown() {
        // Does nothing unless initialize completed. Only the observers and the account are torn
        // down; the native library and Instance.init are not undone.
        if (!isInitialized) {
            return;
        }

        try {
            AcrobitFacade.getInstance().destroy();
            AcrobitAccountManager.getInstance().deleteAccount();
            // Reset only after both teardown calls return. If destroy throws, the flag stays true
            // and shutdown can be called again.
            isInitialized = false;
            Log.d(TAG, "Acrobit SDK shut down");
        } catch (Exception e) {
            Log.e(TAG, "Error shutting down SDK", e);
        }
    }

    public static void setUpRingtone(Application application) {
        // The Acrobit SDK requires an AssetFileDescriptor so we keep the descriptor open.
        // This runs on a background thread to avoid blocking the main thread.
        new Thread(() -> {
            try {
                // A stored ringtone.uri takes precedence. Without one, the system's default
                // ringtone URI is used.
                String userAlertSound = SettingsHelper.getString("ringtone.uri", null);
                Uri alertSoundUri = userAlertSound == null ? RingtoneManager.getActualDefaultRingtoneUri(application.getApplicationContext(), RingtoneManager.TYPE_RINGTONE) : Uri.parse(userAlertSound);
                AssetFileDescriptor alertSoundDescriptor = application.getApplicationContext().getContentResolver().openAssetFileDescriptor(alertSoundUri, "r");
                // When the resolver returns no descriptor, nothing is passed to AcrobitListeners.
                if (alertSoundDescriptor != null) {
                    AcrobitListeners.setRingtone(alertSoundDescriptor);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error setting ringtone", e);
            }
        }, "RingtoneSetup").start();
    }

    private static void restoreRingerSetting() {
        try {
            // Maps the stored label to two flags. A label that matches no case leaves both true,
            // the same as "Ring & Vibrate". For example, "Only Vibrate" gives ring false and
            // vibrate true.
            String ringVolume = SettingsHelper.getString("ring.volume", "Ring & Vibrate");
            boolean ringEnabled = true;
            boolean vibrateEnabled = true;

            switch (ringVolume) {
                case "Keep Silent":
                    ringEnabled = false;
                    vibrateEnabled = false;
                    break;
                case "Only Vibrate":
                    ringEnabled = false;
                    vibrateEnabled = true;
                    break;
                case "Only Ring":
                    ringEnabled = true;
                    vibrateEnabled = false;
                    break;
                case "Ring & Vibrate":
                    ringEnabled = true;
                    vibrateEnabled = true;
                    break;
            }

            // RingerSetting takes vibrate first and ring second, the reverse of the order the
            // locals are declared in.
            Instance.preferences.ringerSettingOverride.set(new RingerSetting(vibrateEnabled, ringEnabled));
        } catch (Exception e) {
            Log.e(TAG, "Error restoring ringer setting", e);
        }
    }
}
