/*
 * Supplies the two read-only tabs of a channel's details pager. Position 0 is the general info
 * fragment, and position 1 is the members list, created with false as its second argument. Both
 * fragments get the ChannelDB passed in at construction.
 */
package com.torlarex.teleconsole.controller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.torlarex.teleconsole.controller.dashboard.ChatGeneralNotEtitableFragment;
import com.torlarex.teleconsole.controller.dashboard.ChatMembersFragment;
import com.torlarex.teleconsole.db.models.ChannelDB;

public class ChatPagerAdapterNotEditable extends FragmentStateAdapter{

    private final ChannelDB channelDB;
    public ChatPagerAdapterNotEditable(FragmentManager fragmentManager, Lifecycle lifecycle, ChannelDB channelDB) {
        super(fragmentManager, lifecycle);
        this.channelDB = channelDB;
    }

    @Override
    public Fragment createFragment(int position) {
        if( position == 0) return ChatGeneralNotEtitableFragment.newInstance(channelDB);

        if (position == 1) return ChatMembersFragment.newInstance(channelDB,false);

        // Any position other than 0 or 1 returns null; getItemCount keeps ViewPager2 from asking
        // for one.
        return null;
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
