/*
 * The calls tab as the dashboard hosts it: the caller-ID picker writing to the phone on the
 * backend stand-in, dialing through the softphone stand-in, and the call history with its reports.
 */
package com.torlarex.teleconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torlarex.teleconsole.acrobit.AcrobitAccountManager;
import com.torlarex.teleconsole.controller.ActiveCallActivity;
import com.torlarex.teleconsole.controller.MySearchableSpinner;
import com.torlarex.teleconsole.controller.ReportActivity;
import com.torlarex.teleconsole.controller.dashboard.CallHistoryFragment;
import com.torlarex.teleconsole.controller.dashboard.CallsFragment;
import com.torlarex.teleconsole.controller.dashboard.DashboardActivity;
import com.torlarex.teleconsole.controller.dashboard.DialPadFragment;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.interfaces.SipFacade;
import com.torlarex.teleconsole.model.FullPhone;
import com.torlarex.teleconsole.model.TeleConsoleProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.dorvezo.libsoftphone.event.RemoteParty;

@RunWith(RobolectricTestRunner.class)
public class CallsTabTest {
    private DashboardActivity dashboard;

    @Before
    public void setUp() {
        // Resetting before signing in clears phone and caller-ID changes that earlier tests wrote
        // to the backend.
        StandIns.backend().reset();
        StandIns.signIn("alice");
        // setup runs create, start and resume, so the calls fragment is in dashboardContainer
        // before any page lookup.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /**
     * Pages live in the calls fragment's child fragment manager; the wait requires an instance
     * that already has a view, so the final get finds one.
     */
    private <T extends Fragment> T page(Class<T> type) {
        CallsFragment calls = (CallsFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboardContainer);
        StandIns.await(() -> calls.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(calls.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /**
     * Reads the caller ID straight from alice's phone on the backend, so the tests see what the
     * app actually wrote rather than what the UI shows.
     */
    private static String serverCallerId() {
        return StandIns.asAlice("GET", "/v0/phone").getAsJsonObject().get("callerid_external").getAsString();
    }

    /** Opens the caller-ID dialog from the "Call from" label and picks the row matching the search text. */
    private MySearchableSpinner pickCallerId(String search) {
        DialPadFragment dialPad = page(DialPadFragment.class);
        MySearchableSpinner spinner = dialPad.requireView().findViewById(R.id.myCallerID);
        // The adapter fills asynchronously; four rows, with row 0 selected by default, are what
        // the tests below rely on.
        StandIns.await(() -> spinner.getAdapter().getCount() == 4);
        assertEquals("rows the spinner knows", 4, spinner.getCount());
        assertEquals("default row", 0, spinner.getSelectedItemPosition());
        // Clicking the "Call from" label opens the searchable dialog, which is then taken as the
        // latest dialog Robolectric has shown.
        dialPad.requireView().findViewById(R.id.callFrom).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SearchView) dialog.findViewById(R.id.search)).setQuery(search, false);
        ListView list = dialog.findViewById(R.id.listItems);
        // The search text must narrow the list to exactly one row, so clicking position 0 picks
        // the intended entry.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        return spinner;
    }

    @Test
    public void choosingCallerIdWritesThePhoneAndLastCallerId() {
        // "0102" matches only +15550102, which sits at position 3 of the four rows.
        MySearchableSpinner spinner = pickCallerId("0102");
        assertEquals(3, spinner.getSelectedItemPosition());
        StandIns.await(() -> "+15550102".equals(serverCallerId()));
        // A profile refresh with an ignored error callback; only after it does last_caller_id take
        // the new number.
        TeleConsoleProfile.fetchProfile(error -> {
        });
        StandIns.await(() -> "+15550102".equals(SettingsHelper.getString("last_caller_id")));
    }

    @Test
    public void blockedRowSendsEmptyCallerId() {
        MySearchableSpinner spinner = pickCallerId("Blocked");
        // The Blocked row writes an empty string as the external caller ID.
        StandIns.await(() -> "".equals(serverCallerId()));
        // A profile refresh refills the rows and selects one itself; that selection is not the user's.
        TeleConsoleProfile.fetchProfile(error -> {
        });
        // After the refresh selects row 0, the test waits a further second and checks the server
        // again, so a write-back caused by that programmatic selection would show up as a changed
        // caller ID.
        StandIns.await(() -> spinner.getSelectedItemPosition() == 0);
        long settled = System.currentTimeMillis() + 1000;
        StandIns.await(() -> System.currentTimeMillis() > settled);
        assertEquals("", serverCallerId());
    }

    @Test
    public void dialPadOpenedAgainShowsThePhonesCurrentCallerId() {
        page(DialPadFragment.class);
        // The caller ID is changed elsewhere while this dial pad is up.
        new Gson().fromJson("{\"id\":\"p-alice\",\"extension\":\"101\",\"callerid_external\":\"+15550102\"}", FullPhone.class).updatePhone();
        // The phone is updated directly, outside the dial pad, and the change must reach the
        // server before a new dashboard is built.
        StandIns.await(() -> "+15550102".equals(serverCallerId()));

        // A new dashboard makes a new dial pad, which has to read the phone's current caller ID
        // rather than keep the row chosen earlier.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        MySearchableSpinner spinner = page(DialPadFragment.class).requireView().findViewById(R.id.myCallerID);
        // The saved full-phone setting must hold the new number before the profile refresh;
        // selection 3 is the +15550102 row.
        StandIns.await(() -> SettingsHelper.getString("com.torlarex.settings.full.phone").contains("+15550102"));
        TeleConsoleProfile.fetchProfile(error -> {
        });
        StandIns.await(() -> spinner.getSelectedItemPosition() == 3);
    }

    @Test
    public void dialingPlacesACall() {
        // A call can be placed only once the softphone account exists, so the test waits for it
        // before dialing.
        StandIns.await(AcrobitAccountManager.getInstance()::hasAccount);
        DialPadFragment dialPad = page(DialPadFragment.class);
        // Keys 1, 0, 0, 2 build the destination "1002", which the started ActiveCallActivity
        // carries in EXTRA_DEST.
        for (int id : new int[]{R.id.dialpad_1, R.id.dialpad_0, R.id.dialpad_0, R.id.dialpad_2}) {
            dialPad.requireView().findViewById(id).performClick();
        }
        dialPad.requireView().findViewById(R.id.dialCall).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ActiveCallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra(SipFacade.EXTRA_DEST));
        // Every call is hung up from the remote side and the test waits for zero calls, so no call
        // is left open for the next test.
        StandIns.await(() -> SipFacade.getFacade().getCallSize() == 1);
        for (String id : SipFacade.getFacade().getAllCallIds()) {
            RemoteParty.hangUp(Long.parseLong(id));
        }
        StandIns.await(() -> SipFacade.getFacade().getCallSize() == 0);
    }

    @Test
    public void historyListsCallsAndReportsOne() {
        // Page index 1 is passed so the pager opens on history; commitNow puts the fragment in
        // place before the pager is read.
        dashboard.getSupportFragmentManager().beginTransaction()
                .replace(R.id.dashboardContainer, CallsFragment.newInstance(null, 1)).commitNow();
        ViewPager pager = dashboard.findViewById(R.id.viewPager2);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView list = page(CallHistoryFragment.class).requireView().findViewById(R.id.callHistoryList);
        // Waits for the three history rows and for row 0 to be bound, because its report button is
        // clicked next.
        StandIns.await(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);

        // The count is taken first, so the new report is the entry at that index once the list has
        // grown by one.
        int before = StandIns.backend().feedback().size();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.callReport).performClick();
        StandIns.await(() -> StandIns.backend().feedback().size() == before + 1);
        JsonObject report = StandIns.backend().feedback().get(before);
        assertEquals("issue", report.get("type").getAsString());
        assertTrue(report.get("appLogs").getAsString().contains("from="));

        // A tap on the row itself, rather than on its report button, opens ReportActivity with the
        // call passed as a string beginning "id=".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("CallHistory").startsWith("id="));
    }
}
