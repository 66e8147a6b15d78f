/*
 * Holds the user's FullPhone for the dial pad: first the copy stored under
 * "com.torlarex.settings.full.phone", then the server's, which is stored again when it arrives.
 * A phone that can't be had leaves the value as it was (null when nothing was stored).
 */
package com.torlarex.teleconsole.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.helpers.Utils;
import com.torlarex.teleconsole.model.FullPhone;

public class FullPhoneViewModel extends ViewModel {
    private static final String FULL_PHONE = "com.torlarex.settings.full.phone";
    public MutableLiveData<FullPhone> fullPhone = new MutableLiveData<>();

    public FullPhoneViewModel() {
        Gson gson = new Gson();
        String stored = SettingsHelper.getString(FULL_PHONE);
        if (stored != null) {
            Utils.updateLiveData(fullPhone, gson.fromJson(stored, FullPhone.class));
        }
        URLHelper.request(Request.Method.GET, "/v0/phone", null, json -> {
            SettingsHelper.putString(FULL_PHONE, json.toString());
            Utils.updateLiveData(fullPhone, gson.fromJson(json, FullPhone.class));
        }, error -> Utils.logToFile("FullPhoneViewModel: loading the phone failed: " + error));
    }
}
