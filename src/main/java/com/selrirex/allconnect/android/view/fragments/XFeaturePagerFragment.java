/*
 * Sets up a ViewPager of child fragments with tabs titled from the xfeature_tabs array, opening on
 * the position given to newInstance. It also forwards work to the live pages:
 * refreshShareFragments refreshes share pages, and onBackPressed hands Back to the page the user
 * sees.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrirex.streambels.R;

import java.util.Collections;
import java.util.List;

import unnamed.BaseFragment;

/**
 * The feed's four tabs: latest uploads, top rated, tags and my share.
 */
public class XFeaturePagerFragment extends Fragment {

    private static final String START_POSITION_ARG = "START_POSITION_ARG";

    private ViewPager pager;

    public static Fragment newInstance(int startPosition) {
        XFeaturePagerFragment fragment = new XFeaturePagerFragment();
        Bundle args = new Bundle();
        args.putInt(START_POSITION_ARG, startPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xfeature_pager, container, false);
        pager = (ViewPager) view.findViewById(R.id.media_content_pager);
        // With four tabs, a limit of 3 keeps every page alive, so pages() can reach each of them.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new PagerAdapter(getChildFragmentManager(), getResources().getStringArray(R.array.xfeature_tabs)));
        ((TabLayout) view.findViewById(R.id.sliding_tabs)).setupWithViewPager(pager);
        if (savedInstanceState == null) {
            // Only for a fresh view; after a restore the pager keeps its page. A missing argument
            // starts on the first tab.
            pager.setCurrentItem(getArguments().getInt(START_POSITION_ARG, 0));
        }
        return view;
    }

    private List<Fragment> pages() {
        // The child manager's list can be null before any child fragment exists; an empty list
        // stands in for it so the loops below need no check.
        List<Fragment> pages = getChildFragmentManager().getFragments();
        return pages == null ? Collections.<Fragment>emptyList() : pages;
    }

    public void refreshShareFragments() {
        for (Fragment each : pages()) {
            // Only share pages whose presenter has been injected are refreshed, so a page not yet
            // set up is skipped.
            if (each instanceof MyShareFragment && ((MyShareFragment) each).sharePresenter != null) {
                ((MyShareFragment) each).refresh();
            }
        }
    }

    public boolean onBackPressed() {
        for (Fragment each : pages()) {
            // The first BaseFragment page that is both the user-visible tab and on screen decides;
            // false means no page matched and the caller handles Back.
            if (each instanceof BaseFragment && each.getUserVisibleHint() && each.isVisible()) {
                return ((BaseFragment) each).onBackPressed();
            }
        }
        return false;
    }

    private static class PagerAdapter extends FragmentPagerAdapter {
        private final String[] titles;

        PagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 3 and above fall to MyShareFragment, so extra titles in the array would
            // create more share pages.
            switch (position) {
                case 0:
                    return LatestUploadsFragment.newInstance();
                case 1:
                    return TopRatedFragment.newInstance();
                case 2:
                    return TagsFragment.newInstance();
                default:
                    return MyShareFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            // The tab count follows the string array, not the switch above.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
