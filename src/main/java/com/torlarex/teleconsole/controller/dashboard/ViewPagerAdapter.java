/*
 * The pages of the calls pager, in the order they are added: dial pad, history, voicemails. The
 * tab titles are fixed per position, since addFragment takes no title.
 */
package com.torlarex.teleconsole.controller.dashboard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.controller.AppController;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.tab_dial_pad, R.string.tab_history, R.string.tab_voicemails};
    private final List<Fragment> fragments = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppController.getInstance().getString(TITLES[position]);
    }
}
