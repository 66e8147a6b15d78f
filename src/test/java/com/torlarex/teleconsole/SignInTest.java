/*
 * Sign-in with a one-time code, token refresh, feedback and clearing the app's data, through the
 * app's screens against the backend stand-in.
 */
package com.torlarex.teleconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.chaos.view.PinView;
import com.google.gson.JsonObject;
import com.torlarex.teleconsole.controller.ReportActivity;
import com.torlarex.teleconsole.controller.dashboard.DashboardActivity;
import com.torlarex.teleconsole.controller.login.OTPLoginActivity;
import com.torlarex.teleconsole.controller.login.SignInActivity;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.workers.JWTRefreshWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String JWT = "com.torlarex.settings.jwt.token";
    private static final String EXP = "com.torlarex.settings.jwt.exp.time";
    private BackendServer server;

    @Before
    public void setUp() {
        server = StandIns.backend();
        server.reset();
    }

    @Test
    public void wrongPasswordShowsLoginError() {
        SignInActivity activity = signIn("alice", "wrong");
        String message = activity.getString(R.string.login_error);
        StandIns.await(() -> shows(activity.getWindow().getDecorView(), message));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(SettingsHelper.getString(JWT));
    }

    @Test
    public void oneTimeCodeSignsInAndOpensDashboard() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.USE_SIP);
        OTPLoginActivity otp = requestCode();
        ((PinView) otp.findViewById(R.id.pinview)).setText(server.lastCode("alice"));
        StandIns.await(() -> shadowOf(otp).peekNextStartedActivity() != null);

        assertEquals(DashboardActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        String token = SettingsHelper.getString(JWT);
        assertEquals("alice", BackendServer.userForToken(token));
        assertEquals(URLHelper.getExpFromToken(token), SettingsHelper.getLong(EXP, 0));
        assertEquals("Alice", SettingsHelper.getString("my_fname"));
        assertEquals("sipis.example", SettingsHelper.getSipDomain());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        OTPLoginActivity otp = requestCode();
        String wrong = "000000".equals(server.lastCode("alice")) ? "111111" : "000000";
        ((PinView) otp.findViewById(R.id.pinview)).setText(wrong);
        StandIns.await(() -> shows(otp.getWindow().getDecorView(), "Wrong code"));
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertNull(SettingsHelper.getString(JWT));
    }

    @Test
    public void refreshWorkerStoresNewTokenAndExpiry() throws Exception {
        StandIns.signIn("alice");
        SettingsHelper.putString(JWT, "stale");
        SettingsHelper.putLong(EXP, 0);
        JWTRefreshWorker worker = TestListenableWorkerBuilder.from(ApplicationProvider.getApplicationContext(), JWTRefreshWorker.class).build();
        // doWork blocks until the reply, which Volley delivers on the main looper this thread runs.
        Future<ListenableWorker.Result> result = Executors.newSingleThreadExecutor().submit(worker::doWork);
        StandIns.await(result::isDone);

        assertEquals(ListenableWorker.Result.success(), result.get());
        String token = SettingsHelper.getString(JWT);
        assertEquals("alice", BackendServer.userForToken(token));
        assertEquals(URLHelper.getExpFromToken(token), SettingsHelper.getLong(EXP, 0));
        assertTrue(SettingsHelper.getLong(EXP, 0) > System.currentTimeMillis());
    }

    @Test
    public void reportSendsFeedbackAndRefusesEmptyFields() {
        SettingsHelper.putString("com.torlarex.settings.torlarex.username", "alice");
        SettingsHelper.putString("com.torlarex.settings.torlarex.password", "alice-pass");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        report.findViewById(R.id.btnSend).performClick();
        assertEquals("Please fill all required fields.", ShadowToast.getTextOfLatestToast());

        ((EditText) report.findViewById(R.id.etMessage)).setText("Echo on calls");
        report.findViewById(R.id.btnSend).performClick();
        StandIns.await(report::isFinishing);
        List<JsonObject> feedback = server.feedback();
        assertEquals(1, feedback.size());
        assertEquals("Echo on calls", feedback.get(0).get("message").getAsString());
        assertEquals("issue", feedback.get(0).get("type").getAsString());
    }

    @Test
    public void clearDataWipesSettingsAndOpensSignIn() {
        StandIns.signIn("bob");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Menu menu = shadowOf(dashboard).getOptionsMenu();
        String title = dashboard.getString(R.string.menu_clear_data);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) dashboard.onOptionsItemSelected(item);
        }
        StandIns.await(() -> shadowOf(dashboard).peekNextStartedActivity() != null);

        assertEquals(SignInActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertNull(SettingsHelper.getString(JWT));
        assertNull(SettingsHelper.getString("com.torlarex.settings.torlarex.username"));
    }

    private static SignInActivity signIn(String username, String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        return activity;
    }

    /** Signs alice in up to the code screen and has a code sent to her first email address. */
    private OTPLoginActivity requestCode() {
        SignInActivity signIn = signIn("alice", "alice-pass");
        StandIns.await(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        assertEquals(OTPLoginActivity.class.getName(), intent.getComponent().getClassName());

        OTPLoginActivity otp = Robolectric.buildActivity(OTPLoginActivity.class, intent).setup().get();
        LinearLayout options = otp.findViewById(R.id.verification_options);
        assertEquals(3, options.getChildCount());
        options.getChildAt(0).performClick();
        StandIns.await(() -> otp.findViewById(R.id.pinview).getVisibility() == View.VISIBLE);
        assertFalse(server.lastCode("alice").isEmpty());
        return otp;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
