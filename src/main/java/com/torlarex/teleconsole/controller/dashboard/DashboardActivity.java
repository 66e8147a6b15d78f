/*
 * The signed-in main screen: tabs along the bottom, each showing its page in the container above.
 * Tab 0 holds the calls pager (dial pad, history, voicemails), tab 1 the chat channels. The options
 * menu opens the feedback form and the search screen, clears the app's data, turns do-not-disturb
 * on or off and chooses the call quality.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.controller.ReportActivity;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.interfaces.SipFacade;
import com.torlarex.teleconsole.workers.JWTRefreshWorker;

public class DashboardActivity extends AppCompatActivity {
    private static final int MENU_REPORT = Menu.FIRST;
    private static final int MENU_SEARCH = Menu.FIRST + 1;
    private static final int MENU_CLEAR_DATA = Menu.FIRST + 2;
    private static final int MENU_DND = Menu.FIRST + 3;
    private static final int MENU_CALL_QUALITY = Menu.FIRST + 4;
    private static final String DND_SETTING = "com.torlarex.settings.do.not.disturb";

    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        tabs = findViewById(R.id.dashboardTabs);
        tabs.addTab(tabs.newTab().setText(R.string.tab_calls));
        tabs.addTab(tabs.newTab().setText(R.string.tab_chat));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (savedInstanceState == null) {
            showTab(0);
        }
        // Signed in from here on, so the 12-hour token refresh guard is kept enqueued.
        JWTRefreshWorker.enqueuePeriodicGuardIfNeeded(this);
    }

    /**
     * The position of the tab that is showing; 0 is the calls tab.
     */
    public int getCurrentTab() {
        return tabs.getSelectedTabPosition();
    }

    private void showTab(int position) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.dashboardContainer, fragmentForTab(position))
                .commit();
    }

    private Fragment fragmentForTab(int position) {
        if (position == 1) return new ChannelListFragment();
        return CallsFragment.newInstance(null, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_REPORT, Menu.NONE, R.string.menu_report);
        menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.menu_search);
        menu.add(Menu.NONE, MENU_CLEAR_DATA, Menu.NONE, R.string.menu_clear_data);
        menu.add(Menu.NONE, MENU_DND, Menu.NONE, R.string.menu_dnd).setCheckable(true)
                .setChecked(SettingsHelper.getBoolean(DND_SETTING, false));
        menu.add(Menu.NONE, MENU_CALL_QUALITY, Menu.NONE, R.string.menu_call_quality);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == MENU_REPORT) {
            startActivity(new Intent(this, ReportActivity.class));
            return true;
        } else if (item.getItemId() == MENU_SEARCH) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        } else if (item.getItemId() == MENU_CLEAR_DATA) {
            new ClearApplicationData(this).execute();
            return true;
        } else if (item.getItemId() == MENU_DND) {
            // Stored as well, so the account manager turns it back on when it recreates the account.
            boolean enabled = !item.isChecked();
            item.setChecked(enabled);
            SettingsHelper.putBoolean(DND_SETTING, enabled);
            SipFacade.getFacade().setDndEnabled(enabled);
            return true;
        } else if (item.getItemId() == MENU_CALL_QUALITY) {
            chooseCallQuality();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A single-choice list of the call qualities with the stored one (MEDIUM when none is) checked.
     */
    private void chooseCallQuality() {
        SipFacade.CallQuality[] qualities = SipFacade.CallQuality.values();
        String[] names = new String[qualities.length];
        for (int i = 0; i < qualities.length; i++) {
            names[i] = qualities[i].name();
        }
        String stored = SettingsHelper.getString("com.torlarex.settings.call.quality", "MEDIUM");
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_call_quality)
                .setSingleChoiceItems(names, SipFacade.CallQuality.valueOf(stored).ordinal(), (dialog, which) -> {
                    SipFacade.getFacade().setCallQuality(qualities[which]);
                    dialog.dismiss();
                })
                .show();
    }
}
