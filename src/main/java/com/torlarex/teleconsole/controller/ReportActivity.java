/*
 * Collects user feedback and posts it, with stored credentials, to the feedback endpoint through
 * URLHelper. The screen offers a type spinner and a message box and adds the app version and an
 * "Android <release> (<maker> <model>)" platform string. The optional "CallHistory" extra goes
 * into appLogs. sendDefaultCallReport sends the same kind of POST without the screen: an "issue"
 * with an empty message and the call history item as its logs.
 */
package com.torlarex.teleconsole.controller;

import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.helpers.Consumer;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.TeleConsoleError;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.viewmodels.CallHistoryViewModel;

import java.util.HashMap;

public class ReportActivity extends AppCompatActivity {

    private Spinner spType;
    private EditText etMessage;
    private Button btnSend;

    /**
     * Empty unless the launching intent carried a "CallHistory" string.
     */
    private String callinfo = "";
    private String defaultPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        spType = findViewById(R.id.spType);
        etMessage = findViewById(R.id.etMessage);
        btnSend = findViewById(R.id.btnSend);

        // Populate the type spinner
        String[] types = new String[]{"issue", "idea", "admin-center"};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, types);
        spType.setAdapter(typeAdapter);

        // Build default platform string: "Android <release> (<device>)"
        String device = Build.MANUFACTURER + " " + Build.MODEL;
        defaultPlatform = "Android " + Build.VERSION.RELEASE + " (" + device + ")";

        btnSend.setOnClickListener(view -> submitFeedback());

        // getStringExtra returns null when the extra is absent, so the field then stays an empty
        // string.
        callinfo = getIntent().getStringExtra("CallHistory") == null ? "" : getIntent().getStringExtra("CallHistory");

    }

    /**
     * Returns the version held in the string literal below when it is non-empty. The package
     * manager's versionName and then "unknown" are the later fallbacks.
     */
    private static String getDefaultAppVersion(ContextWrapper contextWrapper) {
        try {
            String appVersion = "3.2.0";
            if (!TextUtils.isEmpty(appVersion)) return appVersion;
        } catch (Throwable ignored) {
        }
        try {
            PackageInfo pInfo = contextWrapper.getPackageManager().getPackageInfo(contextWrapper.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception ignored) {
        }
        return "unknown";
    }

    private void submitFeedback() {
        // Retrieve credentials from SharedPreferences
        String username = SettingsHelper.getString("com.torlarex.settings.torlarex.username");
        String password = SettingsHelper.getString("com.torlarex.settings.torlarex.password");

        // Falls back to "issue" if the spinner has no selection.
        String type = spType.getSelectedItem() != null ? spType.getSelectedItem().toString() : "issue";
        String message = etMessage.getText().toString().trim();
        String appVersion = getDefaultAppVersion(this);
        String platform = this.defaultPlatform;
        // appLogs: pass the callinfo parameter (empty string by default)
        String appLogs = "{callinfo: " + callinfo + "}";

        // Stored credentials are checked as well, so an empty login also shows this toast even
        // though only the message is typed on this screen.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(type) || TextUtils.isEmpty(message)
                || TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(platform)) {
            Toast.makeText(this, "Please fill all required fields.", Toast.LENGTH_LONG).show();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("type", type);
        params.put("message", message);
        params.put("appVersion", appVersion);
        params.put("platform", platform);
        params.put("appLogs", appLogs);
        params.put("mainLogs", "");  // mainLogs is empty

        // Disable send button and show a "transaction in progress" state
        btnSend.setEnabled(false);
        btnSend.setAlpha(0.6f);

        URLHelper.request(Request.Method.POST, URLHelper.FEEDBACK_URL, params,
                jsonElement -> {
                    // Both callbacks restore the button. Only success closes the screen, so after
                    // an error the user can edit and resend.
                    btnSend.setEnabled(true);
                    btnSend.setAlpha(1f);
                    Toast.makeText(this, "Feedback sent. Thank you!", Toast.LENGTH_LONG).show();
                    finish();
                },
                error -> {
                    btnSend.setEnabled(true);
                    btnSend.setAlpha(1f);
                    Toast.makeText(this, "Failed to send feedback: " + error.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
        );
    }

    /**
     * Unlike submitFeedback, nothing is validated and no button state is touched; the result and
     * error consumers go straight to URLHelper.request. appLogs wraps
     * callHistoryViewModel.getItem().toStrings() the same way the screen wraps callinfo.
     */
    public static void sendDefaultCallReport(ContextWrapper contextWrapper, CallHistoryViewModel callHistoryViewModel, Consumer<JsonElement> result, Consumer<TeleConsoleError> error) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", SettingsHelper.getString("com.torlarex.settings.torlarex.username"));
        params.put("password", SettingsHelper.getString("com.torlarex.settings.torlarex.password"));
        params.put("type", "issue");
        params.put("message", "");
        params.put("appVersion", getDefaultAppVersion(contextWrapper));
        String device = Build.MANUFACTURER + " " + Build.MODEL;
        params.put("platform", "Android " + Build.VERSION.RELEASE + " (" + device + ")");
        params.put("appLogs", "{callinfo: " + callHistoryViewModel.getItem().toStrings() + "}");
        params.put("mainLogs", "");
        URLHelper.request(Request.Method.POST, URLHelper.FEEDBACK_URL, params, result, error);
    }

}
