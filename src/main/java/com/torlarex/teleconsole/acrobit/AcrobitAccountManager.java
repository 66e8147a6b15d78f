/*
 * Keeps one SIP account, under a fixed ID, registered with the softphone SDK, and builds its XML
 * from values read out of SettingsHelper. setupAccount reads the stored credentials and hands them
 * to createOrUpdateAccount. That method deletes the old account and assembles the account element:
 * transport, codecs via configureCodecs, NAT, push and tone options. It then saves the account,
 * starts registration and reapplies the stored DND flag. The other methods query or change SDK
 * state through Instance.Registration. Each SDK failure is logged and turned into null, false or a
 * no-op rather than thrown to the caller.
 */
package com.torlarex.teleconsole.acrobit;

import android.util.Log;

import com.torlarex.teleconsole.helpers.SettingsHelper;

import cz.dorvezo.ali.Xml;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.mergeable.MergeableNodeAttributes;

/**
 * Manages SIP account registration with the Acrobit SDK.
 */
public class AcrobitAccountManager {
    private static final String TAG = "AcrobitAccountManager";
    /**
     * The same ID is passed to deleteAccount before every save and to setImmediateDnd after it, so
     * the create path always addresses this one account record.
     */
    private static final String ACCOUNT_ID = "TeleConsole Account";

    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile AcrobitAccountManager instance;

    private AcrobitAccountManager() {
    }

    public static AcrobitAccountManager getInstance() {
        // The first null check skips the lock once the instance exists. The second check, inside
        // the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AcrobitAccountManager.class) {
                if (instance == null) {
                    instance = new AcrobitAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set up SIP account with current settings from SettingsHelper.
     * Only creates/updates account if it doesn't already exist,
     * UNLESS forceRecreate is true.
     */
    public String setupAccount(boolean forceRecreate) {
        // hasAccount counts any account in the SDK, not just ACCOUNT_ID. With forceRecreate false,
        // any existing account causes the skip, and the current settings are not reapplied.
        if (!forceRecreate && hasAccount()) {
            Log.d(TAG, "Account already exists, skipping recreation");
            return ACCOUNT_ID;
        }

        String username = SettingsHelper.getString("com.torlarex.settings.sip.username", "");
        String password = SettingsHelper.getString("com.torlarex.settings.sip.password", "");
        String domain = SettingsHelper.getSipDomain();

        // An empty password is accepted. Only username and domain are required.
        if (username.isEmpty() || domain.isEmpty()) {
            Log.e(TAG, "Cannot setup account: missing username or domain");
            // null tells the caller nothing was set up. No delete has run yet, so any existing
            // account is left as it was.
            return null;
        }

        return createOrUpdateAccount(username, password, domain);
    }

    /**
     * Create or update a SIP account with full configuration.
     */
    public String createOrUpdateAccount(String sipUsername, String sipPassword, String sipServer) {
        try {
            // Delete existing account first to ensure clean state
            try {
                // Saving into a freshly removed record keeps values from an earlier configuration
                // from surviving. A throw here is ignored, so first-time setup with no prior
                // account still proceeds.
                Instance.Registration.deleteAccount(ACCOUNT_ID);
            } catch (Exception ignored) {
                // Account might not exist
            }

            // Build account configuration - using Android SDK Xml class
            Xml xml = new Xml("account");

            // Required: Account ID
            xml.setAttribute("id", ACCOUNT_ID);

            // User credentials
            xml.setChildValue("username", sipUsername);
            xml.setChildValue("password", sipPassword);

            // SIP server configuration
            xml.setChildValue("host", sipServer);

            // Transport settings
            boolean enableTLS = SettingsHelper.getBoolean("com.torlarex.settings.use.tls", true);
            // TLS defaults to on when the setting is absent. The same flag also decides the srtp
            // child below, so transport and media encryption switch together.
            if (enableTLS) {
                xml.setChildValue("transport", "tls+sip:");
            } else {
                xml.setChildValue("transport", "udp");
            }

            // DTMF priority: RFC2833 first, then in-band audio
            xml.setChildValue("dtmfOrder", "rfc2833,audio");

            // Codec configuration based on quality setting
            configureCodecs(xml);

            // SRTP encryption when TLS is enabled
            if (enableTLS) {
                // When TLS is off, no srtp child is written at all.
                xml.setChildValue("srtp", "obl");
            }

            // Registration timeout
            xml.setChildValue("regTimeout", "3600");

            // Enable STUN and ICE for NAT traversal
            xml.setChildValue("useStun", "true");
            xml.setChildValue("useIce", "true");

            // SIPIS settings for push
            xml.setChildValue("sipisHost", "sipis.example");
            xml.setChildValue("sipisRegServer", "sipis.example");
            xml.setChildValue("sipisHostPrefixLength", "0");  // No host prefix

            // Enable pushNAT
            xml.setChildValue("pushNAT", "1");

            // Do not accept UDP from unknown addresses
            xml.setChildValue("udpFromUnknownAddresses", "0");

            // Enable debug mode for push notifications
            xml.setChildValue("pushDebug", "1");

            // Custom ring and dial tones
            // Format: periodic(sine(2000ms,2500,440Hz,480Hz),silence(4000ms))
            String tone = "periodic(sine(2000ms,2500,440Hz,480Hz),silence(4000ms))";
            // One tone string feeds both children, so editing it changes the trying tone and the
            // ringing tone together.
            xml.setChildValue("tryingTone", tone);
            xml.setChildValue("ringingTone", tone);

            // Set listeningPort to 0 so the SDK picks the port at runtime
            xml.setChildValue("listeningPort", "0");

            // User agent string
            xml.setChildValue("userAgent", "Example Switch SIP server");

            // Create account
            AccountXml account = new AccountXml(xml, MergeableNodeAttributes.gui());
            // The save has to come before setImmediateDnd below, because that call targets
            // ACCOUNT_ID and the old record was removed at the top of this method.
            Instance.Registration.saveAccount(account);

            // Update all accounts to start registration
            Instance.Registration.updateAll();

            // Restore DND state from settings (persists across account recreation)
            boolean dndEnabled = SettingsHelper.getBoolean("com.torlarex.settings.do.not.disturb", false);
            // Only true is pushed to the SDK. When the setting is false, no DND call is made.
            if (dndEnabled) {
                Instance.Registration.setImmediateDnd(ACCOUNT_ID, true);
                Log.d(TAG, "DND restored from settings: enabled");
            }

            Log.d(TAG, "Account created/updated: " + ACCOUNT_ID);
            return ACCOUNT_ID;
        } catch (Exception e) {
            // Any exception while building, saving or registering lands here and yields null. The
            // delete at the top may already have run by then.
            Log.e(TAG, "Error creating account", e);
            return null;
        }
    }

    /**
     * Configure codec order based on call quality setting.
     */
    private void configureCodecs(Xml xml) {
        // A missing setting means MEDIUM. The chosen comma-separated list is written unchanged to
        // both codecOrder and codecOrder3G.
        String callQuality = SettingsHelper.getString("com.torlarex.settings.call.quality", "MEDIUM");
        String codecOrder;

        // The default label sits among the cases, but a string switch still jumps to an exactly
        // matching label first. So ILBC reaches its own case, and only unmatched values,
        // RECOMENDED and MEDIUM share the list. For example, a stored "medium" in lower case
        // matches nothing and gets 103,9,0,8,18.
        switch (callQuality) {
            case "LOW":
                codecOrder = "18,3,0,8";  // G729, GSM, PCMU, PCMA
                break;
            case "HIGH":
                codecOrder = "103,9,0,8";  // no G729
                break;
            case "RECOMENDED":
            case "MEDIUM":
            default:
                codecOrder = "103,9,0,8,18";
                break;
            case "ILBC":
                codecOrder = "102,0,8,3";
                break;
        }

        xml.setChildValue("codecOrder", codecOrder);
        xml.setChildValue("codecOrder3G", codecOrder);
    }

    /**
     * Delete the SIP account.
     */
    public void deleteAccount() {
        try {
            // Errors are logged and swallowed, so callers cannot tell whether the deletion
            // happened.
            Instance.Registration.deleteAccount(ACCOUNT_ID);
            Log.d(TAG, "Account deleted: " + ACCOUNT_ID);
        } catch (Exception e) {
            Log.e(TAG, "Error deleting account", e);
        }
    }

    /**
     * Check if a SIP account exists.
     */
    public boolean hasAccount() {
        try {
            // True when the SDK holds at least one account of any ID. An SDK error reads as no
            // account.
            return Instance.Registration.getAccountCount() > 0;
        } catch (Exception e) {
            Log.e(TAG, "Error checking account", e);
            return false;
        }
    }

    /**
     * Get the account ID.
     */
    public String getAccountId() {
        try {
            // Returns the SDK's default account ID rather than the ACCOUNT_ID constant. Returns
            // null when no account exists or the call throws.
            if (Instance.Registration.getAccountCount() > 0) {
                return Instance.Registration.getDefaultAccountId();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting account ID", e);
        }
        return null;
    }

    /**
     * Update account with new credentials.
     */
    public void updateCredentials(String username, String password, String server) {
        // Always rebuilds the whole account and discards the ID or null that createOrUpdateAccount
        // returns.
        createOrUpdateAccount(username, password, server);
    }

    /**
     * Set Do Not Disturb mode for the current account.
     *
     * @param enabled true to enable DND, false to disable
     */
    public void setDndEnabled(boolean enabled) {
        try {
            // Acts on whatever getAccountId reports and skips when that is null. The dashboard's
            // menu, not this method, writes the DND setting that createOrUpdateAccount reads when
            // it restores DND after recreation.
            String accountId = getAccountId();
            if (accountId == null) {
                Log.w(TAG, "Cannot set DND: no account");
                return;
            }

            Instance.Registration.setImmediateDnd(accountId, enabled);
            Log.d(TAG, "DND " + (enabled ? "enabled" : "disabled") + " for account: " + accountId);
        } catch (Exception e) {
            Log.e(TAG, "Error setting DND: " + enabled, e);
        }
    }

    /**
     * Check if Do Not Disturb is currently active.
     *
     * @return true if DND is enabled
     */
    public boolean isDndActive() {
        try {
            String accountId = getAccountId();
            if (accountId == null) {
                return false;
            }

            // Both the no-account case and an SDK error report DND as off.
            return Instance.Registration.isDndActive(accountId);
        } catch (Exception e) {
            Log.e(TAG, "Error checking DND status", e);
            return false;
        }
    }
}
