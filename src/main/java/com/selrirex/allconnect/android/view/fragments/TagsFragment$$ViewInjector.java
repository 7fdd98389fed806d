/*
 * Copies the list and pull-to-refresh views from the inflated layout into TagsFragment's fields,
 * and clears them again. Each view is found by id and cast to its field's type; reset nulls both.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class TagsFragment$$ViewInjector<T extends TagsFragment> implements ButterKnife.Injector<T> {
    /**
     * findRequiredView and castView fail with the quoted field description if a view is missing or
     * has the wrong type.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.media_list, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.media_list, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    }

    /**
     * After this, both view fields in the fragment read as null.
     */
    @Override public void reset(T target) {
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
    }
}
