package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;

import butterknife.ButterKnife;

public class SupportedLoginsDialog$$ViewInjector<T extends SupportedLoginsDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The list and title views are required in the layout, or injection fails.
    view = finder.findRequiredView(source, 2131820825, "field 'supportedSourcesList'");
    target.supportedSourcesList = finder.castView(view, 2131820825, "field 'supportedSourcesList'");
    view = finder.findRequiredView(source, 2131820824, "field 'title'");
    target.title = finder.castView(view, 2131820824, "field 'title'");
  }

  @Override public void reset(final T target) {
    // Clears the injected view references when the dialog is reset.
    target.supportedSourcesList = null;
    target.title = null;
  }
}
