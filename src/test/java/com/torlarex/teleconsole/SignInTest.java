/*
 * Sign-in with a one-time code, token refresh, feedback and clearing the app's data, through the
 * app's screens against the backend stand-in; after clearing, the next user signs in with their own
 * SIP account, chat and caller IDs.
 */
package com.torlarex.teleconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.chaos.view.PinView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.torlarex.teleconsole.controller.MySearchableSpinner;
import com.torlarex.teleconsole.controller.ReportActivity;
import com.torlarex.teleconsole.controller.dashboard.CallsFragment;
import com.torlarex.teleconsole.controller.dashboard.DashboardActivity;
import com.torlarex.teleconsole.controller.dashboard.DialPadFragment;
import com.torlarex.teleconsole.controller.login.OTPLoginActivity;
import com.torlarex.teleconsole.controller.login.SignInActivity;
import com.torlarex.teleconsole.databinding.ItemChannelBinding;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.TeleConsoleError;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.interfaces.SipFacade;
import com.torlarex.teleconsole.workers.JWTRefreshWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import cz.dorvezo.libsoftphone.event.RemoteParty;
import standin.backend.BackendServer;
import standin.chat.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Settings keys under which sign-in stores the token and its expiry time; the tests read and
     * seed them directly.
     */
    private static final String JWT = "com.torlarex.settings.jwt.token";
    private static final String EXP = "com.torlarex.settings.jwt.exp.time";
    private BackendServer server;

    /**
     * The same backend object serves every test and is reset before each one.
     */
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

        // A correct code opens the dashboard and stores a token that the backend maps back to the
        // user, the expiry decoded from that token, the profile's first name and the SIP domain.
        assertEquals(DashboardActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        String token = SettingsHelper.getString(JWT);
        assertEquals("alice", BackendServer.userForToken(token));
        assertEquals(URLHelper.getExpFromToken(token), SettingsHelper.getLong(EXP, 0));
        assertEquals("Alice", SettingsHelper.getString("my_fname"));
        assertEquals("sipis.example", SettingsHelper.getSipDomain());
    }

    @Test
    public void profileErrorAfterTheCodeClosesTheProgressAndShowsTheError() {
        // carol has a one-time-code channel but no phone, so her profile is refused.
        OTPLoginActivity otp = requestCode("carol");
        ((PinView) otp.findViewById(R.id.pinview)).setText(server.lastCode("carol"));
        // When the profile request fails after the code is accepted, the error text is shown, the
        // progress dialog is the latest dialog but no longer showing, and no screen opens.
        String message = TeleConsoleError.ServerError.NO_PHONES_ERROR.getFullErrorMessage();
        StandIns.await(() -> shows(otp.getWindow().getDecorView(), message));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        OTPLoginActivity otp = requestCode();
        // The wrong code is picked to differ from the one just sent, whatever that was.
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

        // The worker succeeds only after replacing the stale token with one for the signed-in
        // user, whose expiry is stored and lies in the future.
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
    public void afterClearDataNextUserGetsOwnSipAccountChatAndCallerId() {
        ChatServer.getInstance().reset();
        SipFacade facade = SipFacade.getFacade();
        RemoteParty.setCredentialsBad(true);
        SignInActivity bobSignIn = signIn("bob", "bob-pass");
        StandIns.await(() -> shadowOf(bobSignIn).getNextStartedActivity() != null);
        // The account list must hold only the first user before registration is checked.
        StandIns.await(() -> RemoteParty.accountUsers().equals(List.of("bob")));
        assertFalse(facade.getRegistrationState().getValue());
        RemoteParty.setCredentialsBad(false);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // bob's caller IDs and chat channels are loaded before he clears the data
        callFrom(dashboard, 3);
        chatTab(dashboard, 2);

        dashboard.onOptionsItemSelected(StandIns.menuItem(dashboard, R.string.menu_clear_data));
        StandIns.await(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertNull(SettingsHelper.getString(JWT));
        assertNull(SettingsHelper.getString("com.torlarex.settings.torlarex.username"));

        StandIns.backend();
        OTPLoginActivity otp = requestCode();
        ((PinView) otp.findViewById(R.id.pinview)).setText(server.lastCode("alice"));
        StandIns.await(() -> shadowOf(otp).peekNextStartedActivity() != null);
        // Waits until the registration state reads true, that is, until the new account has
        // registered.
        StandIns.await(facade.getRegistrationState()::getValue);
        assertEquals(List.of("alice"), RemoteParty.accountUsers());
        DashboardActivity next = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(List.of("+1 5550100", "Blocked", "+1 5550100", "+1 5550102"), callFrom(next, 4));
        assertEquals(List.of("Support Desk", "Sales Team", "Dave Brown", "Company News", "Bob Jones"), chatTab(next, 5));
    }

    /** The rows the dial pad's "Call from" picker lists, once it has the given number. */
    private static List<String> callFrom(DashboardActivity dashboard, int rows) {
        // The dashboard container is expected to hold CallsFragment when the dashboard opens.
        CallsFragment calls = (CallsFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboardContainer);
        // The dial pad is a child fragment whose view may not exist yet, so the helper waits for
        // it before reading it.
        StandIns.await(() -> calls.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialPadFragment && f.getView() != null));
        View dialPad = calls.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof DialPadFragment).findFirst().get().requireView();
        // The caller-ID spinner must hold the expected number of rows before the picker opens, so
        // loading has finished by the time the rows are read.
        StandIns.await(() -> ((MySearchableSpinner) dialPad.findViewById(R.id.myCallerID)).getAdapter().getCount() == rows);
        dialPad.findViewById(R.id.callFrom).performClick();
        // Clicking Call from opens a dialog, taken as the latest one, and each row is read through
        // its item's toString.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listItems);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(list.getAdapter().getItem(i).toString());
        // The dialog is dismissed so a later call opens a fresh one.
        dialog.dismiss();
        return shown;
    }

    /** The channel names the chat tab lists, once it has the given number. */
    private static List<String> chatTab(DashboardActivity dashboard, int rows) {
        ((TabLayout) dashboard.findViewById(R.id.dashboardTabs)).getTabAt(1).select();
        // Each poll forces a layout, because the RecyclerView's child views, not its adapter
        // items, are counted and exist only after layout; all rows must therefore fit on screen.
        StandIns.await(() -> {
            ChatTest.layout(dashboard);
            View list = dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboardContainer).getView();
            return list instanceof RecyclerView && ((RecyclerView) list).getChildCount() == rows;
        });
        RecyclerView list = (RecyclerView) dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboardContainer).getView();
        List<String> names = new ArrayList<>();
        // Each row's channel name is read through the item binding bound to that row's view.
        for (int i = 0; i < rows; i++) names.add(ItemChannelBinding.bind(list.getChildAt(i)).channelNameTextView.getText().toString());
        return names;
    }

    /**
     * Fills in both fields and taps sign-in, returning at once; callers wait for the outcome
     * themselves.
     */
    private static SignInActivity signIn(String username, String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        return activity;
    }

    private OTPLoginActivity requestCode() {
        return requestCode("alice");
    }

    /** Signs a seeded user in up to the code screen and has a code sent to their first email address. */
    private OTPLoginActivity requestCode(String username) {
        // Seeded users' passwords are the username followed by "-pass".
        SignInActivity signIn = signIn(username, username + "-pass");
        StandIns.await(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        assertEquals(OTPLoginActivity.class.getName(), intent.getComponent().getClassName());

        OTPLoginActivity otp = Robolectric.buildActivity(OTPLoginActivity.class, intent).setup().get();
        LinearLayout options = otp.findViewById(R.id.verification_options);
        // The first seeded user has three verification options and every other user tested here
        // one; the first option is the one tapped.
        assertEquals("alice".equals(username) ? 3 : 1, options.getChildCount());
        options.getChildAt(0).performClick();
        // The PIN field becomes visible once the code is sent, and the backend must have recorded
        // a non-empty code for the user.
        StandIns.await(() -> otp.findViewById(R.id.pinview).getVisibility() == View.VISIBLE);
        assertFalse(server.lastCode(username).isEmpty());
        return otp;
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * character for character.
     */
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
