/*
 * Binds the views of a MediaContentPagerFragment: inject finds the pager and the tab strip by id
 * in the source and casts them into the target's fields, failing if either is missing, and reset
 * sets both fields back to null.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class MediaContentPagerFragment$$ViewInjector<T extends MediaContentPagerFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.media_content_pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.media_content_pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.sliding_tabs, "field 'tabLayout'");
  }

  @Override public void reset(T target) {
    target.pager = null;
    target.tabLayout = null;
  }
}
