/*
 * Binds the dialog's source list and title fields to the views with matching ids inside the given
 * source, and clears both fields again on reset.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class SupportedSourcesDialog$$ViewInjector<T extends SupportedSourcesDialog> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each view is looked up as required, then cast to the field's type; the quoted field name
        // only labels the error raised when a lookup or cast fails.
        view = finder.findRequiredView(source, R.id.listRecyclerView, "field 'supportedSourcesList'");
        target.supportedSourcesList = (RecyclerView) finder.castView(view, R.id.listRecyclerView, "field 'supportedSourcesList'");
        view = finder.findRequiredView(source, R.id.bottom_sheet_title, "field 'title'");
        target.title = (TextView) finder.castView(view, R.id.bottom_sheet_title, "field 'title'");
    }

    @Override
    public void reset(T target) {
        // Reset clears exactly the two fields inject set.
        target.supportedSourcesList = null;
        target.title = null;
    }
}
