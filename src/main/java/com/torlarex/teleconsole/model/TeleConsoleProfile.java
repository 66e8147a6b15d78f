/*
 * The signed-in user's profile from the server: name, SIP account, PBX customer (default caller
 * ID), owned numbers, voicemail boxes and phone. signIn and fetchProfile load it with the stored
 * token and store what the rest of the app reads from the settings: the SIP user, password and
 * domain, "my_fname", the owned numbers under "owned.phone.numbers", the phone and the whole
 * profile, then tell Settings observers.
 */
package com.torlarex.teleconsole.model;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.torlarex.teleconsole.chat.ChatWebSocket;
import com.torlarex.teleconsole.chat.viewModels.ChatViewModel;
import com.torlarex.teleconsole.controller.DialPadModel;
import com.torlarex.teleconsole.db.ChatDatabase;
import com.torlarex.teleconsole.helpers.Consumer;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.TeleConsoleError;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.interfaces.SipFacade;

import java.util.ArrayList;
import java.util.List;

public class TeleConsoleProfile {
    private static final String PROFILE = "com.torlarex.settings.profile";
    private static TeleConsoleProfile instance;

    @SerializedName("fname")
    private String fname;
    @SerializedName("sip")
    private Sip sip;
    @SerializedName("pbxCustomer")
    private PbxCustomer pbxCustomer;
    @SerializedName("ownedPhoneNumbers")
    private List<Number> ownedPhoneNumbers;
    @SerializedName("voicemailBoxes")
    private List<Line> voicemailBoxes;
    @SerializedName("phone")
    private FullPhone phone;

    static class Sip {
        @SerializedName("username")
        String username;
        @SerializedName("password")
        String password;
        @SerializedName("domain")
        String domain;
    }

    public static class PbxCustomer {
        @SerializedName("callerid")
        private String callerid;

        /** The customer's default caller ID, "Unknown" when the profile has none. */
        public String getCallerid() {
            return callerid == null ? "Unknown" : callerid;
        }
    }

    /** The last profile loaded, from the settings when this process has not fetched one. */
    public static synchronized TeleConsoleProfile getInstance() {
        if (instance == null) {
            String stored = SettingsHelper.getString(PROFILE);
            instance = stored == null ? new TeleConsoleProfile() : new Gson().fromJson(stored, TeleConsoleProfile.class);
        }
        return instance;
    }

    /**
     * Loads the profile after the token is stored and registers the SIP account it holds anew; the
     * previous user's chat session, chat database and dial-pad model are dropped, to be built
     * again for this user. The callback gets null on success.
     */
    public static void signIn(Consumer<TeleConsoleError> onDone) {
        URLHelper.request(Request.Method.GET, "/v0/profile", null, json -> {
            store(json);
            SipFacade.getFacade().restartSip();
            ChatWebSocket.drop();
            ChatViewModel.drop();
            ChatDatabase.drop();
            DialPadModel.instance = null;
            onDone.accept(null);
        }, onDone);
    }

    /** Loads the profile again; the callback hears only of a failure. */
    public static void fetchProfile(Consumer<TeleConsoleError> onError) {
        URLHelper.request(Request.Method.GET, "/v0/profile", null, TeleConsoleProfile::store, onError);
    }

    private static void store(JsonElement json) {
        Gson gson = new Gson();
        TeleConsoleProfile profile = gson.fromJson(json, TeleConsoleProfile.class);
        synchronized (TeleConsoleProfile.class) {
            instance = profile;
        }
        SettingsHelper.putString(PROFILE, json.toString());
        if (profile.sip != null) {
            SettingsHelper.putString("com.torlarex.settings.sip.username", profile.sip.username);
            SettingsHelper.putString("com.torlarex.settings.sip.password", profile.sip.password);
            SettingsHelper.putString("com.torlarex.settings.sip.domain", profile.sip.domain);
        }
        SettingsHelper.putString("my_fname", profile.fname == null ? "" : profile.fname);
        SettingsHelper.putString("owned.phone.numbers", gson.toJson(profile.getOwnedPhoneNumber()));
        if (profile.phone != null) {
            SettingsHelper.putString("com.torlarex.settings.full.phone", gson.toJson(profile.phone));
        }
        Settings.update();
    }

    public PbxCustomer getPbxCustomer() {
        return pbxCustomer == null ? new PbxCustomer() : pbxCustomer;
    }

    public List<Number> getOwnedPhoneNumber() {
        return ownedPhoneNumbers == null ? new ArrayList<>() : ownedPhoneNumbers;
    }

    List<Line> getVoicemailBoxes() {
        return voicemailBoxes == null ? new ArrayList<>() : voicemailBoxes;
    }
}
