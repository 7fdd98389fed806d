/*
 * Binds the dialog's status text view and wires the cancel view so that a click calls
 * onCancelClicked on the target. The click listener debounces, so rapid repeated taps produce a
 * single call. reset only sets tvParseUrl to null and leaves the click listener in place.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

public class UrlParsingDialog$$ViewInjector<T extends UrlParsingDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parse_url, "field 'tvParseUrl'");
    target.tvParseUrl = finder.castView(view, R.id.parse_url, "field 'tvParseUrl'");
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override public void reset(T target) {
    target.tvParseUrl = null;
  }
}
