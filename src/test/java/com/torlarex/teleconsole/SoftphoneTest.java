/*
 * The softphone as the app joins it: AppController sets the facade and starts the SDK stand-in,
 * calls go through SipFacade, the far end is played with RemoteParty, the in-call screen and the
 * call notifications (built by AcrobitNotificationHandler, shown by AcrobitCallService, acted on
 * through AcrobitNotificationReceiver) follow the calls.
 */
package com.torlarex.teleconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torlarex.teleconsole.acrobit.AcrobitCallService;
import com.torlarex.teleconsole.acrobit.AcrobitFacade;
import com.torlarex.teleconsole.acrobit.AcrobitNotificationReceiver;
import com.torlarex.teleconsole.acrobit.AcrobitAccountManager;
import com.torlarex.teleconsole.controller.ActiveCallActivity;
import com.torlarex.teleconsole.controller.AppController;
import com.torlarex.teleconsole.controller.dashboard.DashboardActivity;
import com.torlarex.teleconsole.controller.login.SignInActivity;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.interfaces.SipFacade;
import com.torlarex.teleconsole.model.PhoneNumber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.RemoteParty;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SoftphoneTest {
    private AppController app;
    private SipFacade facade;
    private ServiceController<AcrobitCallService> service;

    /**
     * Runs before every test on a new test instance, so the `service` field starts out null each
     * time.
     */
    @Before
    public void setUp() {
        // Both singletons are fetched again for each test. The SIP settings below are written
        // before register() so that registration reads them.
        app = AppController.getInstance();
        facade = SipFacade.getFacade();
        // The SIP account as the profile sign-in stores it.
        SettingsHelper.putString("com.torlarex.settings.sip.username", "alice");
        SettingsHelper.putString("com.torlarex.settings.sip.password", "sip-alice");
        SettingsHelper.putString("com.torlarex.settings.sip.domain", "sipis.example");
        // Clears calls left by an earlier test class before registering, so the new account starts
        // with no calls.
        endAllCalls();
        facade.register();
        // register() alone does not wait. The test blocks here until the account manager reports
        // an account, so every test begins with a registered account.
        StandIns.await(AcrobitAccountManager.getInstance()::hasAccount);
    }

    @After
    public void tearDown() {
        // Ends whatever calls the test left up, so the next test (or the next test class) starts
        // from zero calls.
        endAllCalls();
    }

    /** The far end hangs up whatever a test (or an earlier test class) left, and the facade catches up. */
    private void endAllCalls() {
        // Call ids are the decimal strings of the SDK event ids, so each parses back to the long
        // that RemoteParty expects. A non-numeric id would throw NumberFormatException.
        for (String id : facade.getAllCallIds()) {
            RemoteParty.hangUp(Long.parseLong(id));
        }
        // The hang-ups only take effect once posted work runs. Just over a second of main-looper
        // time lets the facade process them before the reset.
        idle(1100);
        // Called only after the idle, so the hang-ups are handled before the far end is reset.
        RemoteParty.reset();
    }

    private static void idle(long ms) {
        // Robolectric's main looper only runs posted tasks when the test advances its clock. This
        // moves the clock forward by `ms` and runs every task due by then. Every wait in the tests
        // goes through it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Places an outgoing call from a resumed screen as the dial pad does and lets the far end answer. */
    private ActiveCallActivity dialAndConnect(String number) {
        // setup() takes the activity through create, start and resume, giving call() a resumed
        // activity to place the call from.
        SignInActivity from = Robolectric.buildActivity(SignInActivity.class).setup().get();
        facade.call(from, number);
        // getNextStartedActivity pops the oldest started-activity intent from Robolectric's queue.
        // The assertion checks that the call opened the in-call screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActiveCallActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from that same intent, so it receives the extras the facade put on
        // it.
        ActiveCallActivity screen = Robolectric.buildActivity(ActiveCallActivity.class, started).setup().get();
        // Half a second of looper time lets the far end answer. Callers then expect an established
        // call.
        idle(500);
        return screen;
    }

    /** Runs the service intents the handler sent and gives the service's current notification. */
    private Notification callNotification() {
        // Drains the queue of started-service intents in order. The service is built from the
        // first intent only; every later intent goes to the same instance through withIntent.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(AcrobitCallService.class, intent).create();
            }
            // Passes flags 0 and start id 1 to onStartCommand for every intent.
            service.withIntent(intent).startCommand(0, 1);
        }
        // Returns null if no service intent has arrived in this test. Otherwise it returns the
        // notification most recently passed to startForeground.
        return service == null ? null : shadowOf(service.get()).getLastForegroundNotification();
    }

    /** Taps a notification action the way the system does: its broadcast reaches the receiver. */
    private void tap(Notification notification, int action) {
        // The action's PendingIntent is unwrapped to the Intent it holds. That intent is handed
        // straight to a new receiver with the application as context, so nothing here depends on
        // broadcast delivery.
        Intent broadcast = shadowOf(notification.actions[action].actionIntent).getSavedIntent();
        new AcrobitNotificationReceiver().onReceive(app, broadcast);
        // Half a second lets the work triggered by the receiver finish before the caller checks
        // the result.
        idle(500);
    }

    private static String text(ActiveCallActivity screen, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void outgoingCallOpensTheScreenConnectsAndHangsUp() {
        ActiveCallActivity screen = dialAndConnect("1002");
        String id = facade.getActiveCall();
        assertEquals("Active Call", text(screen, R.id.callState));
        // Checks the call in the SDK as well as on the screen. callOf finds it through the
        // conference lists.
        assertEquals(Call.State.Established, Instance.Calls.getState(callOf(id)));
        assertEquals(SipFacade.UIState.SINGLE, facade.getUIState());
        assertEquals(View.GONE, screen.findViewById(R.id.ringingButtons).getVisibility());

        // The far end starts sending video. The facade is then queried for the call, and after a
        // short idle the screen is expected to show its video view.
        RemoteParty.setIncomingVideo(Long.parseLong(id), true);
        facade.hasVideo(id);
        idle(10);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoView).getVisibility());

        // Hanging up from the screen is expected to finish the UI state and close the activity
        // within 10 ms of looper time.
        screen.findViewById(R.id.hangupButton).performClick();
        idle(10);
        assertEquals(SipFacade.UIState.FINISHED, facade.getUIState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void incomingCallRingsAndIsAnsweredAndHungUpFromTheNotification() {
        // ringIn gives the CallEvent of the incoming call. The facade knows the call by the string
        // form of its event id.
        CallEvent in = RemoteParty.ringIn("15550111", "Carol");
        idle(10);
        assertTrue(facade.getCallState(String.valueOf(in.getEventId())).isRinging());
        // Runs the intents the handler sent when the call began ringing. The ringing notification
        // must carry a full-screen intent.
        Notification ringing = callNotification();
        assertNotNull(ringing.fullScreenIntent);
        assertEquals(app.getString(R.string.notification_incoming_call), ringing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // On the ringing notification, action 0 answers. The SDK state turns Established, and the
        // in-call screen is started with the call id as extra.
        tap(ringing, 0);
        assertEquals(Call.State.Established, Instance.Calls.getState(in));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(String.valueOf(in.getEventId()), started.getStringExtra(SipFacade.EXTRA_SIP_ID));
        ActiveCallActivity screen = Robolectric.buildActivity(ActiveCallActivity.class, started).setup().get();
        // The screen shows the caller's number formatted by PhoneNumber.format, not the raw
        // digits.
        assertEquals(PhoneNumber.format("15550111"), text(screen, R.id.callName));

        Notification active = callNotification();
        assertEquals(app.getString(R.string.notification_active_call), active.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // On the active-call notification, action 0 hangs up.
        tap(active, 0);
        // Runs the intents sent by the hang-up. After them the service must have stopped itself.
        callNotification();
        assertEquals(SipFacade.UIState.FINISHED, facade.getUIState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void incomingCallDeclinedFromTheScreen() {
        CallEvent in = RemoteParty.ringIn("15550112", "Dan");
        idle(10);
        // Opens the screen for the ringing call the way the id extra would, so it shows the answer
        // and decline buttons.
        Intent open = new Intent(app, ActiveCallActivity.class).putExtra(SipFacade.EXTRA_SIP_ID, String.valueOf(in.getEventId()));
        ActiveCallActivity screen = Robolectric.buildActivity(ActiveCallActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ringingButtons).getVisibility());
        screen.findViewById(R.id.declineButton).performClick();
        idle(10);
        assertEquals(Call.State.Terminated, Instance.Calls.getState(in));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void holdAndSpeakerToggleFromTheNotification() {
        dialAndConnect("1002");
        String id = facade.getActiveCall();
        Notification active = callNotification();
        assertFalse(facade.isSpeaker());

        // Action 1 toggles the speaker. The notification is fetched again so its label reflects
        // the new state.
        tap(active, 1);
        assertTrue(facade.isSpeaker());
        active = callNotification();
        assertEquals(app.getString(R.string.notification_speaker_off), active.actions[1].title.toString());
        // Taps the refreshed notification, whose action 1 now turns the speaker off.
        tap(active, 1);
        assertFalse(facade.isSpeaker());

        // Action 2 toggles hold. The facade flag and the SDK's local hold state must agree.
        tap(active, 2);
        assertTrue(facade.isHeld(id));
        assertEquals(Call.HoldState.Held, Instance.Calls.isHeld(callOf(id)).local);
        active = callNotification();
        assertEquals(app.getString(R.string.notification_on_hold), active.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Taps the notification rebuilt for the held call, which resumes it.
        tap(active, 2);
        assertFalse(facade.isHeld(id));
    }

    /**
     * Enters the target number, then opens the transfer dialog. The caller picks the blind or
     * attended button from the returned dialog.
     */
    private static Dialog transferDialog(ActiveCallActivity screen, String number) {
        ((EditText) screen.findViewById(R.id.transferNumber)).setText(number);
        screen.findViewById(R.id.transferButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void blindAndAttendedTransfer() {
        ActiveCallActivity screen = dialAndConnect("1002");
        long first = Long.parseLong(facade.getActiveCall());
        // A blind transfer hands the call straight to 1003 and closes the screen.
        transferDialog(screen, "1003").findViewById(R.id.blindTransferButton).performClick();
        idle(10);
        assertEquals("1003", RemoteParty.transferredTo(first));
        assertTrue(screen.isFinishing());

        // A new call is dialled, since the first one ended with the blind transfer.
        screen = dialAndConnect("1002");
        long source = Long.parseLong(facade.getActiveCall());
        transferDialog(screen, "1004").findViewById(R.id.smartTransferButton).performClick();
        idle(10);
        // An attended transfer first holds the source call while the second leg is set up.
        assertTrue(facade.isHeld(String.valueOf(source)));
        // After half a second the source is transferred to 1004 and the UI state reaches FINISHED.
        idle(500);
        assertEquals("1004", RemoteParty.transferredTo(source));
        assertEquals(SipFacade.UIState.FINISHED, facade.getUIState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mergeSplitAndSwitchTwoCalls() {
        ActiveCallActivity screen = dialAndConnect("1002");
        String first = facade.getActiveCall();
        // Places a second call with no activity. The first call is put on hold and the UI state
        // becomes MULTI.
        facade.call(null, "1003");
        idle(500);
        String second = facade.getActiveCall();
        assertTrue(facade.isHeld(first));
        assertEquals(SipFacade.UIState.MULTI, facade.getUIState());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.mergeButton).getVisibility());
        // The merge button, visible only with two calls, makes a two-party conference. Both calls
        // are taken off local hold.
        screen.findViewById(R.id.mergeButton).performClick();
        idle(10);
        assertEquals(SipFacade.UIState.CONFERENCE, facade.getUIState());
        assertEquals(2, facade.getConferenceSize());
        assertEquals(Call.HoldState.None, Instance.Calls.isHeld(callOf(first)).local);
        assertEquals(Call.HoldState.None, Instance.Calls.isHeld(callOf(second)).local);

        // Splitting takes the first call out of the conference. It becomes active again, and the
        // other call goes on hold.
        facade.split(first);
        idle(10);
        assertEquals(SipFacade.UIState.MULTI, facade.getUIState());
        assertEquals(first, facade.getActiveCall());
        assertTrue(facade.isHeld(second));

        facade.switchCall();
        // The switch completes asynchronously, so the test waits for the active id to change
        // before checking hold states.
        StandIns.await(() -> second.equals(facade.getActiveCall()));
        assertEquals(Call.HoldState.Held, Instance.Calls.isHeld(callOf(first)).local);
        assertEquals(Call.HoldState.None, Instance.Calls.isHeld(callOf(second)).local);

        // Hanging up the held call by its id ends that call; the active one stays up.
        CallEvent held = callOf(first);
        facade.hangup(first);
        idle(10);
        assertEquals(Call.State.Terminated, Instance.Calls.getState(held));
        assertEquals(Call.State.Established, Instance.Calls.getState(callOf(second)));
    }

    @Test
    public void holdAndResumeFromTheScreen() {
        ActiveCallActivity screen = dialAndConnect("2002");
        CallEvent call = callOf(facade.getActiveCall());
        // Each click on the hold button toggles hold. While the call is held, the screen shows "On
        // Hold" and the button reads as resume.
        screen.findViewById(R.id.holdButton).performClick();
        idle(10);
        assertEquals(Call.HoldState.Held, Instance.Calls.isHeld(call).local);
        assertEquals("On Hold", text(screen, R.id.callState));
        assertEquals(app.getString(R.string.notification_resume), text(screen, R.id.holdButton));
        screen.findViewById(R.id.holdButton).performClick();
        idle(10);
        assertEquals(Call.HoldState.None, Instance.Calls.isHeld(call).local);
    }

    @Test
    public void muteFromTheScreen() {
        ActiveCallActivity screen = dialAndConnect("2002");
        screen.findViewById(R.id.muteButton).performClick();
        idle(10);
        assertTrue(Instance.Audio.isMuted());
        assertEquals(app.getString(R.string.incall_unmute), text(screen, R.id.muteButton));
        screen.findViewById(R.id.muteButton).performClick();
        // There is no idle before this check, so unmuting must take effect inside the click
        // itself.
        assertFalse(Instance.Audio.isMuted());
    }

    @Test
    public void speakerFromTheScreen() {
        ActiveCallActivity screen = dialAndConnect("2002");
        screen.findViewById(R.id.speakerButton).performClick();
        idle(10);
        assertEquals(AudioRoute.Speaker, Instance.Audio.getCallAudioRoute());
        assertEquals(app.getString(R.string.notification_speaker_off), text(screen, R.id.speakerButton));
        screen.findViewById(R.id.speakerButton).performClick();
        // As with mute, switching back to the receiver must happen within the click, with no idle.
        assertEquals(AudioRoute.Receiver, Instance.Audio.getCallAudioRoute());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void keypadSendsDtmfFromTheScreen() {
        ActiveCallActivity screen = dialAndConnect("2002");
        View hangup = screen.findViewById(R.id.hangupButton);
        // The hang-up button's height is taken before the keypad opens. It must be positive and
        // stay the same afterwards.
        int fullHeight = hangup.getHeight();
        screen.findViewById(R.id.keypadButton).performClick();
        idle(10);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.keypad).getVisibility());
        // The keypad pushes the controls below it down; each keeps its own height.
        assertTrue(fullHeight > 0);
        assertEquals(fullHeight, hangup.getHeight());
        screen.findViewById(R.id.dialpad_1).performClick();
        screen.findViewById(R.id.dialpad_pound).performClick();
        // Half a second lets both tones reach the far end. dtmfHeard gives the digits in the order
        // pressed, here "1#".
        idle(500);
        assertEquals("1#", RemoteParty.dtmfHeard());
        hangup.performClick();
        idle(10);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recordFromTheScreen() {
        ActiveCallActivity screen = dialAndConnect("2002");
        String id = facade.getActiveCall();
        screen.findViewById(R.id.recordButton).performClick();
        idle(10);
        assertEquals(Call.RecordingStatus.State.Recording, Instance.Calls.isRecording(callOf(id)).state);
        // Once recording starts, the file at the facade's recording path for that call must exist.
        assertTrue(new File(AcrobitFacade.getInstance().getRecordingPath(id)).exists());
        assertEquals(app.getString(R.string.incall_stop_recording), text(screen, R.id.recordButton));
        screen.findViewById(R.id.recordButton).performClick();
        idle(10);
        assertEquals(Call.RecordingStatus.State.Stopped, Instance.Calls.isRecording(callOf(id)).state);
    }

    @Test
    public void callInfoSheetAndCallQuality() {
        ActiveCallActivity screen = dialAndConnect("1002");
        screen.findViewById(R.id.infoButton).performClick();
        idle(10);
        // The info sheet is the latest dialog. Each row holds its value in an infoValue child,
        // which rowValue reads.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Active Call", rowValue(sheet, R.id.rowCallState));
        assertEquals("alice", rowValue(sheet, R.id.rowAccountName));
        assertEquals("opus", rowValue(sheet, R.id.rowAudioCodec));

        // Quality can change during a call. After just over a second, the open sheet is expected
        // to show G729 and a traffic value in place of the "--" placeholder.
        facade.setCallQuality(SipFacade.CallQuality.LOW);
        idle(1100);
        assertEquals("G729", rowValue(sheet, R.id.rowAudioCodec));
        assertFalse(rowValue(sheet, R.id.rowTrafficIn).startsWith("--"));
        // Back to MEDIUM, the quality the dashboard list shows as chosen by default, and to opus.
        facade.setCallQuality(SipFacade.CallQuality.MEDIUM);
        idle(1100);
        assertEquals("opus", rowValue(sheet, R.id.rowAudioCodec));
    }

    private static String rowValue(Dialog sheet, int row) {
        // Each row id must contain an infoValue TextView, or the cast or lookup fails.
        return ((TextView) sheet.findViewById(row).findViewById(R.id.infoValue)).getText().toString();
    }

    @Test
    public void doNotDisturbFromTheDashboardMenuRefusesCallsAcrossSignIn() {
        StandIns.signIn("alice");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertFalse(StandIns.menuItem(dashboard, R.string.menu_dnd).isChecked());
        // Choosing the do-not-disturb item turns it on. From then on, ringIn returns null because
        // the call is refused.
        dashboard.onOptionsItemSelected(StandIns.menuItem(dashboard, R.string.menu_dnd));
        idle(10);
        assertNull(RemoteParty.ringIn("15550113", "Erin"));

        // Signing in again makes the SIP account anew.
        StandIns.signIn("alice");
        // Signing in again rebuilds the account. The test waits until do-not-disturb is active
        // again on it before trying another call.
        StandIns.await(facade::isDndActive);
        assertNull(RemoteParty.ringIn("15550113", "Erin"));

        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // A new dashboard shows the item checked, so the setting outlived the sign-in. Choosing it
        // again turns it off and calls ring again.
        assertTrue(StandIns.menuItem(dashboard, R.string.menu_dnd).isChecked());
        dashboard.onOptionsItemSelected(StandIns.menuItem(dashboard, R.string.menu_dnd));
        idle(10);
        CallEvent in = RemoteParty.ringIn("15550113", "Erin");
        idle(10);
        assertTrue(facade.getCallState(String.valueOf(in.getEventId())).isRinging());
    }

    /** Picks a call quality from the dashboard's menu, after checking which one the list shows as chosen. */
    private void chooseCallQuality(DashboardActivity dashboard, SipFacade.CallQuality shown, SipFacade.CallQuality choice) {
        // Opens the call-quality list dialog from the menu.
        dashboard.onOptionsItemSelected(StandIns.menuItem(dashboard, R.string.menu_call_quality));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The list position equals the enum ordinal, so the list's order must match the
        // CallQuality order.
        assertEquals(shown.ordinal(), list.getCheckedItemPosition());
        // Clicking the row at the chosen ordinal selects that quality.
        shadowOf(list).performItemClick(choice.ordinal());
        idle(10);
    }

    /** The codec on the call-info sheet of a new call, which is then ended. */
    private String codecOfNextCall() {
        ActiveCallActivity screen = dialAndConnect("1002");
        screen.findViewById(R.id.infoButton).performClick();
        idle(10);
        String codec = rowValue(ShadowDialog.getLatestDialog(), R.id.rowAudioCodec);
        // Ends the call and resets the far end, so the next dial starts with no calls.
        endAllCalls();
        return codec;
    }

    @Test
    public void callQualityFromTheDashboardMenuOrdersTheCodecs() {
        StandIns.signIn("alice");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        chooseCallQuality(dashboard, SipFacade.CallQuality.MEDIUM, SipFacade.CallQuality.HIGH);
        // codecsOffered records the payload order the account now offers. Each quality gives its
        // own order.
        assertEquals("103,9,0,8", RemoteParty.codecsOffered());
        assertEquals("opus", codecOfNextCall());

        chooseCallQuality(dashboard, SipFacade.CallQuality.HIGH, SipFacade.CallQuality.LOW);
        assertEquals("18,3,0,8", RemoteParty.codecsOffered());
        assertEquals("G729", codecOfNextCall());
        // The account keeps its codecs across tests: leave it as the others expect.
        facade.setCallQuality(SipFacade.CallQuality.MEDIUM);
        idle(10);
    }

    @Test
    public void unauthorizedRegistrationClearsIpLimitAndRefetchesProfile() throws Exception {
        StandIns.signIn("alice");
        // Reads the backend object's private "server" field by reflection to reach its
        // MockWebServer. This throws NoSuchFieldException if the field is absent.
        Field field = StandIns.backend().getClass().getDeclaredField("server");
        field.setAccessible(true);
        MockWebServer web = (MockWebServer) field.get(StandIns.backend());
        // takeRequest with a zero timeout returns null once the queue is empty. This loop discards
        // every request made during sign-in.
        while (web.takeRequest(0, TimeUnit.SECONDS) != null) {
            // drop the requests made so far
        }
        // A stale first name makes the profile refetch visible: the wait below ends only when the
        // name is rewritten.
        SettingsHelper.putString("my_fname", "stale");

        RemoteParty.setCredentialsBad(true);
        // With bad credentials the update is refused. The test waits until the profile is fetched
        // again, then checks that registration is down.
        facade.updateUser(false);
        StandIns.await(() -> "Alice".equals(SettingsHelper.getString("my_fname", "")));
        assertFalse(facade.getRegistrationState().getValue());
        boolean cleared = false;
        RecordedRequest request;
        while ((request = web.takeRequest(0, TimeUnit.SECONDS)) != null) {
            // `|=` keeps the flag true once any request hits the clear-ip-limitation path,
            // wherever it comes in the queue.
            cleared |= request.getPath().equals("/v0/auth/clear-ip-limitation");
        }
        assertTrue(cleared);

        // With good credentials restored, a new update registers again within a short idle.
        RemoteParty.setCredentialsBad(false);
        facade.updateUser(false);
        idle(10);
        assertTrue(facade.getRegistrationState().getValue());
    }

    @Test
    public void offlineAndNoMicrophoneShowDialogsAndPlaceNoCall() {
        SignInActivity from = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Robolectric grants the app every permission its manifest asks for: drop the microphone from that list.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Replaces RECORD_AUDIO in the requested-permission list, so the app no longer holds it.
        // If the manifest did not request it, indexOf gives -1 and this line throws.
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(Manifest.permission.RECORD_AUDIO)] = "none";
        facade.call(from, "1002");
        idle(500);
        // Without the microphone, the call only shows a dialog.
        assertMessage(R.string.no_mic_perm_message);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. The microphone is still missing
        // here, so this message showing means the network is checked first.
        shadowOf(cm).setActiveNetworkInfo(null);
        facade.call(from, "1002");
        idle(500);
        assertMessage(R.string.check_internet);
        // Neither attempt may start the in-call screen or leave a call in the facade.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, facade.getCallSize());
    }

    private void assertMessage(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requires the latest dialog to be showing with that text. Dismissing it keeps it from
        // staying up for the next check.
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    private static CallEvent callOf(String id) {
        // Scans every conference's calls for the event id whose string form equals `id`. Returns
        // null when no call matches.
        for (String conf : Instance.Calls.Conferences.list()) {
            for (CallEvent call : Instance.Calls.Conferences.getCalls(conf)) {
                if (String.valueOf(call.getEventId()).equals(id)) {
                    return call;
                }
            }
        }
        return null;
    }
}
