/*
 * The launcher screen: takes the user name and password, stores them, and signs in with them. A
 * reply that asks for a second factor opens OTPLoginActivity with the code delivery targets; a
 * token reply is stored like OTPLoginActivity stores it, the profile is signed in and the app
 * moves on to the permissions screen. A refused sign-in is shown in a snackbar.
 */
package com.torlarex.teleconsole.controller.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.helpers.AlertsHelper;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.TeleConsoleError;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.helpers.Utils;
import com.torlarex.teleconsole.model.TeleConsoleProfile;

public class SignInActivity extends AppCompatActivity {

    private EditText etUsername;
    private EditText etPassword;
    private Button btnSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        btnSignIn = findViewById(R.id.btnSignIn);

        // Prefills the username stored last time, or leaves the field empty if none is stored.
        etUsername.setText(SettingsHelper.getString("com.torlarex.settings.torlarex.username", ""));
        btnSignIn.setOnClickListener(view -> signIn());
    }

    private void signIn() {
        // Both credentials are stored before the request, which takes no credentials as arguments.
        SettingsHelper.putString("com.torlarex.settings.torlarex.username", etUsername.getText().toString().trim());
        SettingsHelper.putString("com.torlarex.settings.torlarex.password", etPassword.getText().toString());
        // Disabled while the request runs so it cannot be sent twice. The second-factor branch,
        // the error callback and the profile callback each enable it again.
        btnSignIn.setEnabled(false);

        URLHelper.requestJWTAuth(jsonElement -> {
            // A reply that is not a JSON object, such as a bare token string, leaves reply null
            // and goes to storeToken.
            JsonObject reply = jsonElement.isJsonObject() ? jsonElement.getAsJsonObject() : null;
            // A second factor is needed only when tfa_required is present and true; a missing or
            // false flag is handled as a token reply.
            if (reply != null && reply.has("tfa_required") && reply.get("tfa_required").getAsBoolean()) {
                btnSignIn.setEnabled(true);
                Intent intent = new Intent(this, OTPLoginActivity.class);
                for (String key : new String[]{"emailMethods", "phoneMethods", "voiceMethods"}) {
                    if (reply.has(key)) {
                        // Each delivery-method value is passed on as its JSON text, not as parsed
                        // values. A missing key adds no extra.
                        intent.putExtra(key, reply.get(key).toString());
                    }
                }
                // Any shared content the launcher received is carried on to the next screen.
                Utils.copyShareIntent(getIntent(), intent);
                startActivity(intent);
            } else {
                storeToken(jsonElement, reply);
            }
        }, error -> {
            btnSignIn.setEnabled(true);
            showError(error);
        });
    }

    /** A bare JSON string is the token alone; an object carries token and refreshToken. */
    private void storeToken(JsonElement jsonElement, JsonObject reply) {
        // A reply object must carry token, and refreshToken two lines down; a bare JSON string is
        // taken as the token itself.
        String token = reply != null ? reply.get("token").getAsString() : jsonElement.getAsString();
        // The expiry is read from the token itself and is used both for the stored exp.time and
        // for scheduling the refresh.
        long tokenExp = URLHelper.getExpFromToken(token);
        SettingsHelper.putString("com.torlarex.settings.jwt.token", token);
        SettingsHelper.putLong("com.torlarex.settings.jwt.exp.time", tokenExp);
        // A bare-string reply has no refresh token, so an empty string is stored in its place.
        SettingsHelper.putString("com.torlarex.settings.jwt.refresh.token", reply != null ? reply.get("refreshToken").getAsString() : "");
        URLHelper.scheduledRefresh(tokenExp);

        // The profile sign-in runs only after the token has been stored.
        TeleConsoleProfile.signIn(teleConsoleError -> {
            btnSignIn.setEnabled(true);
            if (teleConsoleError != null) {
                showError(teleConsoleError);
                return;
            }
            Intent intent = new Intent(this, PermissionsActivity.class);
            // Clearing the task removes the sign-in screen, so Back from the next screen does not
            // return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.copyShareIntent(getIntent(), intent);
            startActivity(intent);
        });
    }

    private void showError(TeleConsoleError error) {
        // Known server errors are compared by identity with their constants. Any other error shows
        // its full message.
        if (error == TeleConsoleError.ServerError.BLOCKED_ERROR) {
            URLHelper.showBlockedError(this);
        } else if (error == TeleConsoleError.ServerError.LOGIN_ERROR) {
            AlertsHelper.getLongSnack(this, R.string.login_error).show();
        } else {
            AlertsHelper.getLongSnack(this, error.getFullErrorMessage()).show();
        }
    }
}
