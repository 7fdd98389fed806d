/*
 * Binds the textView field of BatterySaveModeFragment to the view with id noti_text when inject
 * runs. The lookup is required, so inject fails through the finder if that view is absent. reset
 * nulls the field so the released layout is no longer referenced.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class BatterySaveModeFragment$$ViewInjector<T extends BatterySaveModeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.noti_text, "field 'textView'");
    target.textView = finder.castView(view, R.id.noti_text, "field 'textView'");
  }

  @Override public void reset(T target) {
    target.textView = null;
  }
}
