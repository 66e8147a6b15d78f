/*
 * A phone number with its two forms: fix gives the normal form used for dialing and comparing
 * (digits with a leading +, * and # kept), format the form shown to the user. Text that holds no
 * digit ("default", "Unknown", "loading...", "") is left as it is by both, since callers keep such
 * words in the same lists as numbers. getName resolves the contact name stored on the device.
 */
package com.torlarex.teleconsole.model;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.torlarex.teleconsole.controller.AppController;
import com.torlarex.teleconsole.helpers.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhoneNumber {
    private final String number;

    public PhoneNumber(String number) {
        this.number = number == null ? "" : number;
    }

    public static PhoneNumber getPhoneNumber(String number) {
        return new PhoneNumber(number);
    }

    public static String fix(String number) {
        if (number == null) {
            return "";
        }
        if (!number.matches(".*\\d.*")) {
            return number;
        }
        String trimmed = number.trim();
        String digits = trimmed.replaceAll("[^0-9*#]", "");
        return trimmed.startsWith("+") ? "+" + digits : digits;
    }

    public static String format(String number) {
        String fixed = fix(number);
        if (!fixed.matches(".*\\d.*")) {
            return fixed;
        }
        String country = Locale.getDefault().getCountry();
        String formatted = PhoneNumberUtils.formatNumber(fixed, country.isEmpty() ? "US" : country);
        return formatted == null ? fixed : formatted;
    }

    public String formatted() {
        return format(number);
    }

    /**
     * Starts with the formatted number and changes to the contact's name once the device's
     * contacts (read off the main thread, when permitted) know the number.
     */
    public LiveData<String> getName(LifecycleOwner owner) {
        MutableLiveData<String> name = new MutableLiveData<>(formatted());
        AppController app = AppController.getInstance();
        if (fix(number).isEmpty() || app.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return name;
        }
        Utils.asyncTask(() -> {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(fix(number)));
            try (Cursor cursor = app.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name.postValue(cursor.getString(0));
                }
            } catch (RuntimeException e) {
                Utils.logToFile("contact lookup failed: " + e);
            }
        });
        return name;
    }

    public static List<PhoneNumber> convertNumberListToPhoneNumbers(List<Number> numbers) {
        List<PhoneNumber> result = new ArrayList<>();
        if (numbers != null) {
            for (Number n : numbers) {
                result.add(new PhoneNumber(n.getNumber()));
            }
        }
        return result;
    }

    public static List<String> convertPhoneNumberListToFormatted(List<PhoneNumber> phoneNumbers) {
        List<String> result = new ArrayList<>();
        for (PhoneNumber p : phoneNumbers) {
            result.add(p.formatted());
        }
        return result;
    }

    public static List<String> convertPhoneNumberListToFixed(List<PhoneNumber> phoneNumbers) {
        List<String> result = new ArrayList<>();
        for (PhoneNumber p : phoneNumbers) {
            result.add(fix(p.number));
        }
        return result;
    }
}
