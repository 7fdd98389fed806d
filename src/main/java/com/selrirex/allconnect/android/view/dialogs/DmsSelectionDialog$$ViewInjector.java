/*
 * Binds the widgets of DmsSelectionDialog from its view tree. inject looks up the source list,
 * title, loading container, refresh image and progress bar, and casts each one to the type of its
 * field. It also makes clicks on the refresh image call onRefreshButtonClicked. reset nulls all
 * five fields, so the dialog holds no references to a discarded view.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

/**
 * View injector for {@link com.selrirex.allconnect.android.view.dialogs.DmsSelectionDialog}
 */
public class DmsSelectionDialog$$ViewInjector<T extends DmsSelectionDialog> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // castView raises an error naming the field when the view found has a different type, so
        // each id must map to the widget class used here.
        target.sourcesList = (RecyclerView) finder.castView(
                (View) finder.findRequiredView(source, R.id.listRecyclerView, "field 'sourcesList'"), R.id.listRecyclerView,
                "field 'sourcesList'");
        target.title = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.bottom_sheet_title, "field 'title'"), R.id.bottom_sheet_title,
                "field 'title'");
        target.indicatorRefreshContainer = (FrameLayout) finder.castView(
                (View) finder.findRequiredView(source, R.id.loading_animation_container, "field 'indicatorRefreshContainer'"),
                R.id.loading_animation_container, "field 'indicatorRefreshContainer'");

        // The refresh image serves both as a field and as a click target. One lookup feeds both,
        // and the description names both for the error message.
        View view = finder.findRequiredView(source, R.id.refresh_sources_img,
                "field 'refreshImg' and method 'onRefreshButtonClicked'");
        target.refreshImg = (ImageView) finder.castView(view, R.id.refresh_sources_img, "field 'refreshImg'");
        // The debouncing listener ignores further clicks until the main thread has handled the
        // current one, so a rapid double tap starts one refresh.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRefreshButtonClicked();
            }
        });

        target.loadingAnimation = (ProgressBar) finder.castView(
                (View) finder.findRequiredView(source, R.id.loading_animation, "field 'loadingAnimation'"),
                R.id.loading_animation, "field 'loadingAnimation'");
    }

    @Override
    public void reset(T target) {
        // Clearing these fields means any use after reset fails on null rather than touching views
        // that are no longer shown.
        target.sourcesList = null;
        target.title = null;
        target.indicatorRefreshContainer = null;
        target.refreshImg = null;
        target.loadingAnimation = null;
    }
}
