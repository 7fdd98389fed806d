/*
 * Shows a tabbed pager of media content. newInstance records the media type in the arguments, and
 * onViewCreated binds the pager and tab views. onActivityCreated then builds a TabPagerAdapter
 * from the hosting activity's component, links the tabs to the pager and, for audio, opens the tab
 * saved in shared preferences. The host activity must implement ComponentHolder and return a
 * MediaComponent. The views must be bound before onActivityCreated runs, which the fragment
 * lifecycle ensures because onViewCreated comes first.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.streambels.R;

import unnamed.BaseVisibilityFragment;
import unnamed.ComponentHolder;
import unnamed.MediaComponent;
import unnamed.MediaType2;
import unnamed.TabPagerAdapter;

/**
 * Fragment presenting {@link TabPagerAdapter} content
 */
public class MediaContentPagerFragment extends Fragment {
    @InjectView(R.id.media_content_pager) ViewPager pager;
    @InjectView(R.id.sliding_tabs) TabLayout tabLayout;

    /**
     * Stores the media type by enum name; onActivityCreated parses it back with MediaType2.valueOf,
     * so the stored name must match a MediaType2 constant.
     */
    public static Fragment newInstance(MediaType2 mediaType) {
        MediaContentPagerFragment fragment = new MediaContentPagerFragment();

        Bundle args = new Bundle();
        args.putString("MEDIA_TYPE_ARG", mediaType.name());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Calls hasContent on each visible child that is a BaseVisibilityFragment, and returns false
     * in every case, so the back press is never reported as handled here.
     */
    public boolean onBackPressed() {
        for (Fragment each : getChildFragmentManager().getFragments()) {
            // The child manager's fragment list can hold null slots, which is why each entry is
            // checked for null before use.
            if (each != null && each.isVisible() && each instanceof BaseVisibilityFragment) {
                ((BaseVisibilityFragment) each).hasContent();
            }
        }

        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is set only when the pager has none, so a repeated call does not rebuild the
        // tabs or reset the selected tab.
        if (pager.getAdapter() == null) {
            MediaComponent component = (MediaComponent) ((ComponentHolder) getActivity()).getComponent();

            TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), component);

            pager.setAdapter(adapter);
            tabLayout.setupWithViewPager(pager);

            // valueOf throws if the stored name matches no constant, and fails on a null name if
            // the arguments lack the key, so the fragment must be created through newInstance.
            MediaType2 mediaType = MediaType2.valueOf(getArguments().getString("MEDIA_TYPE_ARG"));
            if (MediaType2.AUDIO == mediaType) {
                // The default music tab comes from the private preferences named after the
                // package, falling back to 0 (the first tab); ViewPager clamps an index outside
                // the adapter's range.
                SharedPreferences preference = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                int defaultTab = preference.getInt("PREFS_KEY_DEFAULT_MUSIC_TAB", 0);
                pager.setCurrentItem(defaultTab);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding here fills pager and tabLayout before onActivityCreated reads them.
        ButterKnife.inject(this, view);
    }
}
