/*
 * Runs the caller-ID picker of the dial pad. One shared instance holds two parallel lists, labels
 * in entries and phone values in entryValues, and binds them to a searchable spinner. The lists
 * are filled first from owned numbers cached as JSON and later from the profile on each Settings
 * change. Picking a row writes the value into the FullPhone's external caller ID, pushes it with
 * updatePhone and stores the phone as JSON. FullPhone changes and active-number lookups keep
 * "last_caller_id" in SharedPreferences current, so a label exists before fresh data arrives.
 */
package com.torlarex.teleconsole.controller;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.controller.dashboard.DialPadFragment;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.Utils;
import com.torlarex.teleconsole.model.FullPhone;
import com.torlarex.teleconsole.model.PhoneNumber;
import com.torlarex.teleconsole.model.Settings;
import com.torlarex.teleconsole.model.TeleConsoleProfile;
import com.torlarex.teleconsole.viewmodels.FullPhoneViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DialPadModel {
    private final ArrayAdapter<String> adapter;
    private final MutableLiveData<Settings> settings;
    private final List<String> entries;
    private final List<String> entryValues;
    /**
     * Static, so it is shared by every spinner this class sets up. addItemsToSpinner raises it
     * around its own setSelection, so onItemSelected treats that selection as programmatic, clears
     * the flag and writes nothing to the phone. The spinner reports a selection from a posted
     * task, so the flag is lowered by a task posted after it.
     */
    private static boolean isAutoSelect = true;
    /**
     * Counts addItemsToSpinner's selections; only the task posted by the latest one lowers
     * isAutoSelect, so an earlier one can't lower it before the latest selection is reported.
     */
    private static int autoSelections;
    private final FullPhoneViewModel fullPhoneViewModel;
    public String activeCallerID;
    private final MutableLiveData<FullPhone> fullPhone;

    private String defaultCallerID;
    private final LiveData<List<com.torlarex.teleconsole.model.Number>> numbers;
    /**
     * Created by getInstance for the fragment view that asks; later calls for that view get the
     * same object, bound to its fragment's context and its view lifecycle, and a new view (of
     * another fragment or the same one), or a sign-in, replaces it.
     */
    public static DialPadModel instance;
    /**
     * The view lifecycle this object's observers are bound to.
     */
    private final LifecycleOwner owner;

    private DialPadModel(Fragment fragment) {
        this.adapter = new ArrayAdapter<>(fragment.requireContext(), android.R.layout.simple_spinner_item);
        // getViewLifecycleOwner throws IllegalStateException when the fragment has no view, so
        // construction requires a created view; the returned owner is kept for getInstance.
        this.owner = fragment.getViewLifecycleOwner();
        Settings.getInstance();
        this.settings = Settings.instance;
        this.entries = new ArrayList<>();
        this.entryValues = new ArrayList<>();
        // Until real numbers load, the spinner shows one row: the last caller ID seen, or
        // "loading..." if none was saved, paired with an empty value.
        String lastCallerId = SettingsHelper.getString("last_caller_id", "loading...");
        Utils.logToFile("[CallerID] DialPadModel init - loaded last_caller_id from SharedPrefs: " + lastCallerId);
        entries.add(0, PhoneNumber.format(lastCallerId));
        entryValues.add(0, "");
        this.numbers = new MutableLiveData<>();

        this.fullPhoneViewModel = new ViewModelProvider(fragment).get(FullPhoneViewModel.class);
        this.fullPhone = fullPhoneViewModel.fullPhone;
        // Each FullPhone emission saves its formatted external caller ID, or the localized unknown
        // string when the phone is null, so the next start has a label to show.
        fullPhone.observe(fragment.getViewLifecycleOwner(), phone -> {
            String callerId;
            if (phone != null) {
                callerId = PhoneNumber.getPhoneNumber(phone.getCalleridExternal()).formatted();
            } else {
                callerId = fragment.getActivity().getString(R.string.unknown);
            }
            Utils.logToFile("[CallerID] FullPhone LiveData changed - saving last_caller_id to SharedPrefs: " + callerId);
            SettingsHelper.putString("last_caller_id", callerId);
        });
    }

    /**
     * Caches the PBX customer's caller ID only when it is not the literal "Unknown". In that case
     * the saved "default_caller_id" (or "loading...") is returned uncached, so the profile is
     * asked again on the next call.
     */
    public String getDefaultCallerID() {
        if (defaultCallerID == null) {
            String callerid = TeleConsoleProfile.getInstance().getPbxCustomer().getCallerid();
            if (callerid.equals("Unknown")) {
                String fallbackCallerId = SettingsHelper.getString("default_caller_id", "loading...");
                Utils.logToFile("[CallerID] getDefaultCallerID - PbxCustomer returned Unknown, using fallback from SharedPrefs: " + fallbackCallerId);
                return fallbackCallerId;
            }
            defaultCallerID = callerid;
            Utils.logToFile("[CallerID] getDefaultCallerID - saving default_caller_id to SharedPrefs: " + defaultCallerID);
            SettingsHelper.putString("default_caller_id", defaultCallerID);
        }
        return defaultCallerID;
    }

    public List<String> getEntries() {
        return entries;
    }

    public LiveData<List<com.torlarex.teleconsole.model.Number>> getNumbers() {
        return numbers;
    }

    public MutableLiveData<Settings> getSettings() {
        return settings;
    }

    public List<String> getEntryValues() {
        return entryValues;
    }

    public static DialPadModel getInstance(Fragment fragment) {
        if (instance == null || instance.owner != fragment.getViewLifecycleOwner()) {
            instance = new DialPadModel(fragment);
        }
        return instance;
    }

    public ArrayAdapter<String> getAdapter() {
        return adapter;
    }

    /**
     * If the FullPhone's external caller ID is non-empty and not "Unknown", it becomes
     * activeCallerID and is saved as "last_caller_id". Otherwise the saved value, or "default", is
     * returned and activeCallerID is left untouched.
     */
    public String getActiveNumber(MutableLiveData<FullPhone> fullPhone) {
        String result = null;
        if (fullPhone.getValue() != null) {
            result = fullPhone.getValue().getCalleridExternal();
        }
        if (result != null && !result.isEmpty() && !result.equals("Unknown")) {
            activeCallerID = result;
            Utils.logToFile("[CallerID] getActiveNumber - setting activeCallerID from FullPhone: " + activeCallerID);
            SettingsHelper.putString("last_caller_id", activeCallerID);
            return activeCallerID;
        }
        String fallbackCallerId = SettingsHelper.getString("last_caller_id", "default");
        Utils.logToFile("[CallerID] getActiveNumber - FullPhone calleridExternal is null/empty/Unknown, using fallback from SharedPrefs: " + fallbackCallerId);
        return fallbackCallerId;
    }

    public void setupSpinner(MySearchableSpinner spinner, DialPadFragment fragment) {

        // The adapter wraps the entries list itself, so clearing and refilling entries in
        // addItemsToSpinner changes what this spinner shows.
        spinner.setAdapter(new ArrayAdapter<String>(fragment.getContext(),
                R.layout.my_spinner_text_style, entries));

        spinner.setTitle("Select Caller ID");
        spinner.setPositiveButton("Cancel");


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Guards against the spinner reporting more rows than entryValues holds, so the
                // get below stays in range.
                if (position > entryValues.size() - 1) {
                    Utils.logToFile("[CallerID] GUI selection - invalid position " + position + ", entryValues size: " + entryValues.size());
                    return;
                }
                String selectedValue = entryValues.get(position);
                if (selectedValue.equals(activeCallerID)) {
                    Utils.logToFile("[CallerID] GUI selection - same value selected, no change: " + selectedValue);
                    return;
                }
                if (isAutoSelect) {
                    Utils.logToFile("[CallerID] GUI selection - isAutoSelect=true, skipping (selectedValue: " + selectedValue + ")");
                    isAutoSelect = false;
                    return;
                }
                if (fullPhone.getValue() == null) {
                    Utils.logToFile("[CallerID] GUI selection - FullPhone is null, cannot set caller ID to: " + selectedValue);
                    return;
                }
                Utils.logToFile("[CallerID] GUI selection - user changed callerID from '" + activeCallerID + "' to '" + selectedValue + "'");
                // The value goes on the phone object, is pushed with updatePhone, then remembered
                // and persisted as Gson JSON under the full-phone key. Example: choosing the
                // "Blocked" row (index 1) sends an empty string as the external caller ID.
                fullPhone.getValue().setCalleridExternal(selectedValue);
                fullPhone.getValue().updatePhone();
                activeCallerID = selectedValue;
                Utils.logToFile("[CallerID] GUI selection - saving FULL_PHONE to SharedPrefs with new calleridExternal: " + selectedValue);
                SettingsHelper.putString("com.torlarex.settings.full.phone", new Gson().toJson(fullPhone.getValue()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Seeds the rows from the JSON under "owned.phone.numbers". A missing entry gives an empty
        // list, and any parse or conversion exception is swallowed, leaving the initial single
        // row.
        try {
            Gson gson = new Gson();
            Type listOfNumbers = new TypeToken<List<com.torlarex.teleconsole.model.Number>>() {
            }.getType();
            List<com.torlarex.teleconsole.model.Number> numbers = gson.fromJson(SettingsHelper.getString("owned.phone.numbers"), listOfNumbers);
            if (numbers == null) {
                numbers = new ArrayList<>();
            }
            List<PhoneNumber> phoneNumbers = PhoneNumber.convertNumberListToPhoneNumbers(numbers);
            addItemsToSpinner(spinner, fragment, phoneNumbers);

        } catch (Exception ignored) {

        }


        // Each non-null Settings change while the fragment is attached converts the profile's
        // owned numbers on an AsyncTask thread. An empty result keeps the current rows instead of
        // wiping them.
        settings.observe(fragment.getViewLifecycleOwner(), settings -> {
            if (settings != null && fragment.isAdded() && fragment.getActivity() != null)
                AsyncTask.execute(() -> {


                    List<PhoneNumber> phoneNumbers = PhoneNumber.convertNumberListToPhoneNumbers(Settings.getProfile().getOwnedPhoneNumber());
                    if (phoneNumbers.size() > 0) {
                        addItemsToSpinner(spinner, fragment, phoneNumbers);
                    }
                });
        });
        Settings.getInstance();
        View callFrom = fragment.getView().findViewById(R.id.callFrom);
        View imageView = fragment.getView().findViewById(R.id.myIcon);
        View callerId = fragment.getView().findViewById(R.id.myCallerID);
        callFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.onTouch(callerId, null);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.onTouch(callerId, null);
            }
        });
    }

    /**
     * Labels and values are built on the caller's thread; only the list mutation and selection run
     * on the UI thread. A fragment without an activity is ignored.
     */
    public void addItemsToSpinner(MySearchableSpinner spinner, DialPadFragment fragment, List<PhoneNumber> phoneNumbers) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        List<String> formatted = new ArrayList<>(PhoneNumber.convertPhoneNumberListToFormatted(phoneNumbers));
        List<String> fixed = PhoneNumber.convertPhoneNumberListToFixed(phoneNumbers);
        Utils.logToFile("[CallerID] addItemsToSpinner - populating with " + phoneNumbers.size() + " phone numbers: " + fixed);
        fragment.getActivity().runOnUiThread(() -> {
            entries.clear();
            entryValues.clear();
            this.entries.addAll(formatted);
            this.entryValues.addAll(fixed);
            // Both inserts go to index 0, so the order ends as default, Blocked, then owned
            // numbers. Example with owned numbers A and B: entries become [format(default ID),
            // "Blocked", A formatted, B formatted] and entryValues ["default", "", A fixed, B
            // fixed].
            entries.add(0, "Blocked");
            entries.add(0, PhoneNumber.format(getDefaultCallerID()));
            entryValues.add(0, "");
            entryValues.add(0, "default");
            ((ArrayAdapter<?>) spinner.getAdapter()).notifyDataSetChanged();

            isAutoSelect = true;
            String activeNumber = getActiveNumber(fullPhone);
            // The active number is normalized with PhoneNumber.fix before lookup. With the lists
            // above, a number fixing to B's value selects index 3, and an unmatched one falls back
            // to index 0, the default row.
            int selectionIndex = entryValues.indexOf(PhoneNumber.fix(activeNumber));
            Utils.logToFile("[CallerID] addItemsToSpinner - activeNumber: " + activeNumber + ", selectionIndex: " + selectionIndex);
            if (selectionIndex != -1)
                spinner.setSelection(selectionIndex, false);
            else
                spinner.setSelection(0, false);
            int selection = ++autoSelections;
            spinner.post(() -> {
                if (selection == autoSelections) isAutoSelect = false;
            });
        });
    }


}
