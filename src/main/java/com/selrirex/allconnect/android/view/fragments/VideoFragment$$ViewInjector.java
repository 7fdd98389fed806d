/*
 * Binds the fragment's grid RecyclerView from the inflated layout to the recyclerView field and
 * clears that field on reset, so the fragment can use recyclerView only between the two calls.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class VideoFragment$$ViewInjector<T extends VideoFragment> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, final Object source) {
        // findRequiredView throws if the layout has no gridRecyclerView, and names the field in
        // the error.
        target.recyclerView = (RecyclerView)finder.castView(
                (View)finder.findRequiredView(source, R.id.gridRecyclerView,
                        "field 'recyclerView'"),
                R.id.gridRecyclerView, "field 'recyclerView'");
    }

    @Override
    public void reset(final T target) {
        target.recyclerView = null;
    }
}
