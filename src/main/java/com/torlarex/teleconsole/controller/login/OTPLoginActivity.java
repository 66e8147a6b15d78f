/*
 * Runs the second login step: it shows one button per one-time-code delivery target (email, phone
 * text, voice call), asks the server to send a code to the chosen target, then takes a six-digit
 * code and submits it. The target titles arrive as JSON arrays in the launching intent, and each
 * button remembers its position within its own channel's array. A successful request switches the
 * screen from the option list to the PIN entry and restarts the countdown with the server's
 * timeout. A correct code is stored as a token, the profile is signed in, and the app moves on to
 * the dashboard or the permissions screen.
 */
package com.torlarex.teleconsole.controller.login;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.chaos.view.PinView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.controller.dashboard.DashboardActivity;
import com.torlarex.teleconsole.databinding.ActivityOtpBinding;
import com.torlarex.teleconsole.helpers.AlertsHelper;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.TeleConsoleError;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.helpers.Utils;
import com.torlarex.teleconsole.model.TeleConsoleProfile;

public class OTPLoginActivity extends AppCompatActivity {

    /**
     * Channel names passed to URLHelper.sendOTPRequest by the buttons; email and phone buttons use
     * the same icon, so this string is what tells their requests apart.
     */
    private static final String PHONE_METHOD = "phone";
    private static final String VOICE_METHOD = "voice";
    private static final String EMAIL_METHOD = "email";
    private static final String TAG = "OTPLoginActivity";
    PinView pinView;
    Button button;

    /**
     * Shared by every request: each button click or full PIN replaces it with a new dialog, and
     * the response callbacks dismiss whichever one is current.
     */
    ProgressDialog progressDialog;
    LinearLayout backButton;

    private ActivityOtpBinding binding;

    /**
     * Holds the single live expiry timer so startCountdown and onDestroy can cancel it; a second
     * timer would also write to tvCountdown.
     */
    private CountDownTimer countDownTimer;
    private TextView tvCountdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binding is created before setKeyboardObserver because the layout listener registered
        // there reads binding's title views.
        binding = ActivityOtpBinding.inflate(getLayoutInflater());

        super.onCreate(savedInstanceState);
        setKeyboardObserver(binding.getRoot());

        setContentView(binding.getRoot());

        Intent intent = getIntent();
        intent.getExtras();

        // Each extra is a JSON array of button titles for one channel; a missing extra leaves that
        // channel without buttons.
        String emailButtonTitlesJson = intent.getStringExtra("emailMethods");
        String phoneButtonTitlesJson = intent.getStringExtra("phoneMethods");
        String voicButtonTitlesJson = intent.getStringExtra("voiceMethods");


        JsonArray emailButtonTitles = null;
        JsonArray phoneButtonTitles = null;
        JsonArray voiceButtonTitles = null;

        // A malformed string is only logged, leaving the array null so the button step below skips
        // this channel.
        if (emailButtonTitlesJson != null) {
            Gson gson = new Gson();
            try {
                emailButtonTitles = gson.fromJson(emailButtonTitlesJson, JsonArray.class);
            } catch (JsonSyntaxException e) {
                Log.d(TAG, "onCreate: faile");
            }
        }

        if (phoneButtonTitlesJson != null) {
            Gson gson = new Gson();
            try {
                phoneButtonTitles = gson.fromJson(phoneButtonTitlesJson, JsonArray.class);
            } catch (JsonSyntaxException e) {
                Log.d(TAG, "onCreate: failed to parse phones");
            }
        }

        if (voicButtonTitlesJson != null) {
            Gson gson = new Gson();
            try {
                voiceButtonTitles = gson.fromJson(voicButtonTitlesJson, JsonArray.class);
            } catch (JsonSyntaxException e) {
                Log.d(TAG, "onCreate: failed to parse voices");
            }
        }

        LinearLayout linearLayout = binding.verificationOptions;

        // Buttons are appended in the order email, phone, voice. An element that getAsString
        // cannot read throws inside the builder; the catch stops that channel there, but buttons
        // already added stay in the layout.
        if (emailButtonTitles != null){
            try {
                addEmailButtonsDynamically(linearLayout, emailButtonTitles);
            }catch (Exception e){
                Log.d(TAG, "onCreate: failed to parse emails");
            }

        }
        if (phoneButtonTitles != null){
            try {
                addPhoneButtonsDynamically(linearLayout, phoneButtonTitles);
            }catch (Exception e){
                Log.d(TAG, "onCreate: failed to parse phones");
            }

        }
        if (voiceButtonTitles != null){
            try {
                addVoiceButtonsDynamically(linearLayout, voiceButtonTitles);
            }catch (Exception e){
                Log.d(TAG, "onCreate: failed to parse voices");
            }

        }
        // Reached when every channel was missing, malformed or empty, so the user sees a message
        // instead of an empty option list.
        if (linearLayout.getChildCount()==0){
            linearLayout.setVisibility(View.GONE);
            binding.otpDescription.setText("Your account has no OTP methods available. Please contact your administrator.");
        }
        pinView = binding.pinview;

        pinView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
           }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submits as soon as the sixth digit is typed, with no confirm button. Clearing
                // the text later calls this again with length 0, so the code is not sent twice.
                if (s.length() == 6) {
                    progressDialog =  new ProgressDialog(OTPLoginActivity.this, R.style.DialogStyle);
                    progressDialog.setMessage("Sending OTP...");
                    progressDialog.show();
                    sendOTP(s.toString());
                    // The PIN is wiped 300 ms after submission, so a wrong code leaves an empty
                    // field for the next try.
                    new Handler().postDelayed(() -> {
                        s.clear();
                    }, 300);
                }
            }
        });

        button = binding.cancelOtp;
        backButton = binding.optBackCard;
        // The back card only closes this screen; the cancel button below reuses it through
        // performClick.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 finish();
            }
        });

        // Looked up before the first startCountdown call because onTick and onFinish write to this
        // view.
        tvCountdown = binding.tvCountdown;

        // Start countdown for 1 minute (60000 ms)
        startCountdown(60000);

        // Set OnClickListener for the cancel button
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pinView.getText().toString();
                // Simulates a tap on the back card, so cancel and back both just finish the
                // activity.
                binding.optBackCard.performClick();

            }
        });

    }

    // Method to start the countdown timer
    private void startCountdown(long timeInMillis) {
        // Cancel the previous timer if it's running
        if (countDownTimer != null) {
            // Cancelling first keeps only one timer alive when waitForOTP restarts the countdown
            // with the server's timeout.
            countDownTimer.cancel();
        }

        // Create a new countdown timer
        countDownTimer = new CountDownTimer(timeInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Update the countdown text
                long seconds = (millisUntilFinished / 1000) % 60;
                // Whole seconds are split into minutes and leftover seconds; for 125000 ms left,
                // 125 s gives minutes 2 and seconds 5, shown as "02:05".
                long minutes = (millisUntilFinished / 1000) / 60;
                String timeFormatted = String.format("%02d:%02d", minutes, seconds);
                tvCountdown.setText("This code expires in " + timeFormatted);
            }

            @Override
            public void onFinish() {
                // Handle when the countdown finishes (OTP expired)
                tvCountdown.setText("This code has expired!");
                // On expiry the label turns to the missed-call color and stays there; the OTP
                // field is not disabled, only the dialog below ends the screen.
                tvCountdown.setTextColor(getResources().getColor(R.color.call_missed_color));

                // Ensure the activity is still valid before showing dialog
                if (OTPLoginActivity.this != null && !OTPLoginActivity.this.isFinishing() && !OTPLoginActivity.this.isDestroyed()) {
                    // Show dialog only if the activity is not finishing or destroyed
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(OTPLoginActivity.this, R.style.DialogStyle);
                    // The dialog appears only while the activity is still alive, and its OK button
                    // finishes the activity, so a new code is requested from the previous screen.
                    builder.setTitle("OTP Expired");
                    builder.setMessage("The OTP code has expired. Please request a new one.");
                    builder.setPositiveButton("OK", (dialog, which) -> {
                                        dialog.dismiss();
                                        finish();
                                    }
                    );
                    builder.show();
                }
            }
        }.start();
    }


    /**
     * Builds one button per email title. The loop counter i becomes the index sent with the
     * request, so it counts from 0 within the email array only; with two emails and one phone, the
     * emails send 0 and 1 and the phone sends 0.
     */
    private void addEmailButtonsDynamically(LinearLayout linearLayout, JsonArray buttonTitles) {
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_messages);
        // setCompoundDrawables uses the drawable's own bounds, so without this the icon would have
        // zero size and not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        int i=0;
        // Add buttons dynamically
        for (JsonElement buttonTitle : buttonTitles) {
            Button button = new Button(this);
            // Copied into a final local because the click lambda must capture a value that the
            // later i+=1 does not change.
            final int finalIndex = i;
            button.setOnClickListener(view -> {
                progressDialog = new ProgressDialog(OTPLoginActivity.this, R.style.DialogStyle);
                progressDialog.setMessage("Waiting for OTP...");
                progressDialog.show();
                // The dialog stays up until requestOTP's success or error callback dismisses it.
                requestOTP(EMAIL_METHOD, finalIndex);

            });


            button.setBackground(getDrawable(R.drawable.login_border));
            button.setTextColor(getColor(R.color.black));
            button.setHeight(51); // Set the height (in pixels)
            button.setAllCaps(false); // Set whether the text should be in all caps
            button.setTextSize(16); // Set the text size (in scaled pixels)

            // Set the left and right padding
            button.setPadding(40, 0, 40, 0);

            button.setText(buttonTitle.getAsString());


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, // Width
                    ViewGroup.LayoutParams.WRAP_CONTENT // Height
            );
            layoutParams.setMargins(0, 0, 0, 20); // Set the bottom margin
            button.setLayoutParams(layoutParams);
            // The same Drawable instance is set on every email button; its bounds were fixed once
            // before the loop.
            button.setCompoundDrawables(drawable, null, null, null);
            button.setCompoundDrawablePadding(10); // Spacing between drawable and text

            linearLayout.addView(button);
            i+=1;
        }
    }

    /**
     * Same layout as the email buttons and the same message icon, here tinted black, with clicks
     * sent as the phone channel.
     */
    private void addPhoneButtonsDynamically(LinearLayout linearLayout, JsonArray buttonTitles) {
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_messages);
        drawable.setTint(ContextCompat.getColor(getApplicationContext(), R.color.black));

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        int i =0;
        // Add buttons dynamically
        for (JsonElement buttonTitle : buttonTitles) {

            Button button = new Button(this);
            final int finalIndex = i;
            button.setOnClickListener(view -> {

                progressDialog = new ProgressDialog(OTPLoginActivity.this, R.style.DialogStyle);
                progressDialog.setMessage("Waiting for OTP...");
                progressDialog.show();

                // Index counts from 0 within the phone array, independent of how many email
                // buttons came before.
                requestOTP(PHONE_METHOD, finalIndex);

            });

            button.setBackground(getDrawable(R.drawable.login_border));
            button.setTextColor(getColor(R.color.black));
            button.setHeight(51); // Set the height (in pixels)
            button.setAllCaps(false); // Set whether the text should be in all caps
            button.setTextSize(16); // Set the text size (in scaled pixels)

            // Set the left and right padding
            button.setPadding(40, 0, 40, 0);

            button.setText(buttonTitle.getAsString());


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, // Width
                    ViewGroup.LayoutParams.WRAP_CONTENT // Height
            );
            layoutParams.setMargins(0, 0, 0, 20); // Set the bottom margin
            button.setLayoutParams(layoutParams);
            button.setCompoundDrawables(drawable, null, null, null);
            button.setCompoundDrawablePadding(10); // Spacing between drawable and text


            linearLayout.addView(button);
            i+=1;
        }
    }

    /**
     * Same layout again with the phone-notification icon tinted black; clicks request a
     * voice-channel code.
     */
    private void addVoiceButtonsDynamically(LinearLayout linearLayout, JsonArray buttonTitles){
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_phone_notification);
        drawable.setTint(ContextCompat.getColor(getApplicationContext(), R.color.black));

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        int i =0;
        // Add buttons dynamically
        for (JsonElement buttonTitle : buttonTitles) {

            Button button = new Button(this);
            final int finalIndex = i;
            button.setOnClickListener(view -> {

                progressDialog = new ProgressDialog(OTPLoginActivity.this, R.style.DialogStyle);
                progressDialog.setMessage("Waiting for OTP...");
                progressDialog.show();

                // Index counts from 0 within the voice array only.
                requestOTP(VOICE_METHOD, finalIndex);

            });


            button.setBackground(getDrawable(R.drawable.login_border));
            button.setTextColor(getColor(R.color.black));
            button.setHeight(51); // Set the height (in pixels)
            button.setAllCaps(false); // Set whether the text should be in all caps
            button.setTextSize(16); // Set the text size (in scaled pixels)



            // Set the left and right padding
            button.setPadding(40, 0, 40, 0);

            button.setText(buttonTitle.getAsString());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, // Width
                    ViewGroup.LayoutParams.WRAP_CONTENT // Height
            );
            layoutParams.setMargins(0, 0, 0, 20); // Set the bottom margin
            button.setLayoutParams(layoutParams);
            button.setCompoundDrawables(drawable, null, null, null);
            button.setCompoundDrawablePadding(10); // Spacing between drawable and text


            linearLayout.addView(button);
            i+=1;
        }
    }


    /**
     * Asks the server to deliver a code through the given channel to the target at position i of
     * that channel's list. The progress dialog is closed on both outcomes.
     */
    private void requestOTP(String method, int i){
        URLHelper.sendOTPRequest(method, i, jsonElement -> {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Only a reply with sent true and a timeout moves to code entry; sent false, or a
            // missing timeout, leaves the option list on screen with no message.
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            if (jsonObject.has("sent") && jsonObject.get("sent").getAsBoolean()){
                if (jsonObject.has("timeout")){
                    // The timeout is in seconds; waitForOTP converts it for the countdown.
                    waitForOTP(jsonObject.get("timeout").getAsInt());
                }
            }
        }, error -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A failed request is only logged, so the user stays on the option list and can tap
            // again.
            Log.e(TAG, "requestOTP failed with eror: "+error );

        });
    }

    /**
     * Submits the typed code and decides success or failure from the shape of the reply. Success
     * stores the tokens, signs in the profile and leaves for the next screen; failure shows the
     * server's message.
     */
    private void sendOTP(String otp) {

        URLHelper.sendOTP( otp, jsonElement -> {

            String message = jsonElement.toString();

            // A reply that is not a JSON object (a bare JSON string whose text starts with a
            // quote) or an object whose text begins with a token key counts as success; any other
            // object is treated as a rejected code.
            if (!message.startsWith("{") || message.startsWith("{\"token\"")) {

                String token;
                String refreshToken;

                if (message.startsWith("{\"token\"")){
                    token = jsonElement.getAsJsonObject().get("token").getAsString();
                    refreshToken = jsonElement.getAsJsonObject().get("refreshToken").getAsString();
                }else {
                    // For a bare string reply toString keeps the surrounding quotes, so trimming
                    // the first and last character turns "\"abc\"" into abc; this form carries no
                    // refresh token, so an empty one is stored.
                    token = message.substring(1, message.length()-1);
                    refreshToken = "";
                }

                // The token, its expiry read from the token, and the refresh token are stored
                // before signIn so later requests can use them.
                SettingsHelper.putString("com.torlarex.settings.jwt.token", token);
                long tokenExp = URLHelper.getExpFromToken(token);
                SettingsHelper.putLong("com.torlarex.settings.jwt.exp.time", tokenExp);
                SettingsHelper.putString("com.torlarex.settings.jwt.refresh.token", refreshToken);
                // A refresh is scheduled from the expiry value just read from the token.
                URLHelper.scheduledRefresh(tokenExp);

                // The callback gets null on success; otherwise it gets an error that is matched
                // against known server errors by identity.
                TeleConsoleProfile.signIn(teleConsoleError -> {
                    if (teleConsoleError != null) {
                        // The progress dialog is closed before any error is shown.
                        runOnUiThread(() -> {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        });
                        // A login error is logged and shown as a long snackbar whose OK action
                        // does nothing beyond dismissing.
                        if (teleConsoleError == TeleConsoleError.ServerError.LOGIN_ERROR) {
                            Utils.logToFile(teleConsoleError.getFullErrorMessage());
                            runOnUiThread(() -> {
                                Snackbar errorSnack = AlertsHelper.getLongSnack(this, R.string.login_error);
                                errorSnack.setAction(android.R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                errorSnack.show();
                            });
                        } else if (teleConsoleError == TeleConsoleError.ServerError.BLOCKED_ERROR) {
                            Utils.logToFile(teleConsoleError.getFullErrorMessage());
                            runOnUiThread(() -> URLHelper.showBlockedError(OTPLoginActivity.this));
                        } else if (teleConsoleError == TeleConsoleError.ServerError.NO_PHONES_ERROR) {
                            Utils.logToFile(teleConsoleError.getFullErrorMessage());
                            runOnUiThread(() -> AlertsHelper.getLongSnack(this, teleConsoleError.getFullErrorMessage()).show());
                        } else if (teleConsoleError ==TeleConsoleError.ServerError.DISABLED_USER_ERROR) {
                            Utils.logToFile(teleConsoleError.getFullErrorMessage());
                            runOnUiThread(() -> AlertsHelper.getLongSnack(this, teleConsoleError.getFullErrorMessage()).show());
                        } else {
                            // Any other error gets a dialog with its full message, skipped if the
                            // activity is already finishing because a dialog cannot be shown then.
                            runOnUiThread(() -> {
                                if (isFinishing()) {
                                    return;
                                }
                                AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.DialogStyle)
                                    .setTitle(R.string.loginError)
                                    .setMessage(teleConsoleError.getFullErrorMessage())
                                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                                        // Dismissing after the window has detached throws
                                        // IllegalArgumentException; it is logged instead of
                                        // crashing.
                                        try {
                                            dialogInterface.dismiss();
                                        } catch (IllegalArgumentException e) {
                                            Utils.logToFile(OTPLoginActivity.this, "Detached window error " + e.getMessage());
                                        }
                                    })
                                    .create();

                                // Button colors are set once the dialog is shown, because
                                // getButton returns the buttons only after that.
                                dialog.setOnShowListener(dialogInterface -> {
                                    AlertDialog alertDialog = (AlertDialog) dialogInterface;
                                    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    positiveButton.setTextColor(getResources().getColor(R.color.black, null));
                                    negativeButton.setTextColor(getResources().getColor(R.color.black, null));
                                });

                                dialog.show();
                            });
                        }
                    } else{
                        Intent toDialer;
                        // All six permissions must already be granted to go straight to the
                        // dashboard; if any one is missing, the permissions screen is opened
                        // first.
                        if (hasPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.USE_SIP)) {
                            toDialer = new Intent(getApplicationContext(), DashboardActivity.class);
                        } else{
                            toDialer = new Intent(OTPLoginActivity.this, PermissionsActivity.class);
                        }

// Start in a new task and clear the existing task stack
                        toDialer.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                        Utils.copyShareIntent(getIntent(), toDialer);
                        // The progress dialog is closed just before leaving, since this screen is
                        // removed from the task when the new one starts.
                        if (progressDialog != null && progressDialog.isShowing()) {

                            progressDialog.dismiss();
                        }
                          startActivity(toDialer);
                    }
                });
            } else {
                // A JSON object without a leading token key, for example an error reply for a
                // wrong code.
                try{
                    // wrong OTP
                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    JsonObject responseObject = gson.fromJson(message, JsonObject.class);

                    // The message is shown only when error is present and true; any other object
                    // is ignored silently.
                    if (responseObject.has("error") && responseObject.get("error").getAsBoolean()){
                        Snackbar snack = AlertsHelper.getLongSnack(this, responseObject.get("message").getAsString());
                        snack.setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        snack.show();
                    }

                }catch (JsonSyntaxException e){
                    Log.e(TAG, "Parsing error: ",e );
                }


            }
        }, error ->{
            // Transport failures only close the progress dialog and log, so the cleared PIN field
            // is ready for another try.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.e(TAG,"sendOTP error: "+error);
        });
    }

    private void showLoading() {

        binding.otpDescription.setVisibility(View.VISIBLE);
        binding.verificationOptions.setVisibility(View.GONE);
        binding.otpSubtitle.setVisibility(View.GONE);
        binding.pinview.setVisibility(View.GONE);
        binding.cancelOtp.setVisibility(View.GONE);
        binding.optBackCard.setVisibility(View.GONE);
        binding.backArrow.setVisibility(View.GONE);
        binding.tvCountdown.setVisibility(View.GONE);
        binding.back.setVisibility(View.GONE);
    }

    /**
     * Switches from the option list to code entry: the PIN, its controls and the countdown appear,
     * and the description and options are hidden.
     */
    private void waitForOTP(int seconds) {
        // A reply that arrives after the screen is gone starts no countdown.
        if (isDestroyed()) {
            return;
        }
        binding.otpSubtitle.setVisibility(View.VISIBLE);
        binding.pinview.setVisibility(View.VISIBLE);
        binding.cancelOtp.setVisibility(View.VISIBLE);
        binding.optBackCard.setVisibility(View.VISIBLE);
        binding.backArrow.setVisibility(View.VISIBLE);
        binding.back.setVisibility(View.VISIBLE);
        binding.tvCountdown.setVisibility(View.VISIBLE);
        binding.otpDescription.setVisibility(View.GONE);

        binding.verificationOptions.setVisibility(View.GONE);

        // Replaces the initial 60-second timer; a timeout of 300 gives 300000 ms, which shows as
        // "05:00" on the first tick.
        startCountdown(seconds*1000);
    }

    /**
     * Stops at the first permission that is not granted; with no arguments it returns true.
     */
    private boolean hasPermissions(String... permissions){
        for (String permission : permissions){
            if (!hasPermission(permission)){
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the package manager for this app's own grant state of one permission.
     */
    private boolean hasPermission(String permission){
        return getPackageManager().checkPermission(permission, getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Cancelling here keeps onFinish from running after the activity is gone; onFinish also checks
     * isFinishing and isDestroyed itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel the timer to avoid memory leaks
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Runs on every layout pass of the root view and treats the keyboard as open when it covers
     * more than 15% of the window height.
     */
    void setKeyboardObserver(View mainView) {
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Rect r = new Rect();
                mainView.getWindowVisibleDisplayFrame(r);
                // With a root height of 2000 px and a visible frame ending at 1200, the gap is 800
                // px, above 300, so the titles are cleared; a frame ending at 1900 leaves 100 px
                // and restores them.
                int screenHeight = mainView.getRootView().getHeight();

                // Calculate the difference
                int keypadHeight = screenHeight - r.bottom;

                // Check if keypad is visible
                if (keypadHeight > screenHeight * 0.15) {
                    // Keyboard is visible
                    binding.otpSubtitle.setText("");
                    binding.otpTitle.setText("");
                } else {
                    // Keyboard is hidden
                    binding.otpSubtitle.setText("Insert Security Code");
                    binding.otpTitle.setText("Two-factor authentication required");
                }
            });
    }
}
