/*
 * Hosts a ViewPager with three tabs (dial pad, call history, voicemails), linked to a TabLayout,
 * and opens the tab index passed to newInstance. The pager starts with an offscreen limit of 1. On
 * the first resume it schedules a raise to 3 after five seconds, so all tabs stay loaded once the
 * first screen is up.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torlarex.teleconsole.R;

public class CallsFragment extends Fragment {
    /**
     * Indexes the pages in the order they are added: 0 is the dial pad, 1 the history, 2 the
     * voicemails. It is held only in this field, not in the arguments bundle, so a fragment the
     * system re-creates opens at 0.
     */
    private int tabToOpen = 0;

    ViewPagerAdapter adapter;

    private ViewPager viewPager;
    /**
     * Ensures the delayed limit increase is applied only once per pager, however many times
     * onResume runs; a new view's pager starts without it.
     */
    private boolean hasIncreasedPageLimit = false;

    public static CallsFragment newInstance(String param1, int openSpecificTabIndex) {
        CallsFragment fragment = new CallsFragment();
        Bundle args = new Bundle();
        fragment.tabToOpen = openSpecificTabIndex;
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calls, container, false);

        // Find views from XML layout
        this.viewPager = view.findViewById(R.id.viewPager2);
        viewPager.setOffscreenPageLimit(1); // Start with 1, increase after init
        hasIncreasedPageLimit = false;
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);

        tabLayout.setupWithViewPager(viewPager);

        // The child fragment manager makes the tab fragments belong to this fragment, so they are
        // destroyed along with it.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // Add the tab fragments
        adapter.addFragment(new DialPadFragment());
        adapter.addFragment(new CallHistoryFragment());
        adapter.addFragment(new VoicemailsFragment());
        // Tells the pager and its linked tabs that the three pages now exist.
        adapter.notifyDataSetChanged();
        // Runs after the pages are added because ViewPager clamps the index to the pages it has;
        // an index beyond 2 lands on the voicemails tab.
        viewPager.setCurrentItem(tabToOpen);

        return view;
    }

    /**
     * After 5 seconds, increase the offscreen page limit
     * to 3 to preload adjacent fragments.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!hasIncreasedPageLimit && viewPager != null) {
            // The outer post runs the scheduling on the view's message queue, and the inner task
            // fires five seconds later.
            viewPager.post(() -> {
                viewPager.postDelayed(() -> {
                    // Repeated resumes within five seconds each queue a task; this second check
                    // lets only the first one act.
                    if (!hasIncreasedPageLimit) {
                        hasIncreasedPageLimit = true;
                        // A limit of 3 pages on each side covers all three tabs from any position,
                        // so none are destroyed while swiping.
                        viewPager.setOffscreenPageLimit(3);
                    }
                }, 5000);
            });
        }
    }


}
