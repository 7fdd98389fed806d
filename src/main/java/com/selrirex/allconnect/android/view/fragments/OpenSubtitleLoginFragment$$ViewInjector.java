/*
 * Binds the login form of an OpenSubtitleLoginFragment. inject stores the username and password
 * text views in the target's fields and hooks debounced click listeners on the sign-up and login
 * buttons to the target's handlers. reset clears only the two fields.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

public class OpenSubtitleLoginFragment$$ViewInjector<T extends OpenSubtitleLoginFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.open_subtitle_username, "field 'username'");
    target.username = finder.castView(view, R.id.open_subtitle_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.open_subtitle_password, "field 'password'");
    target.password = finder.castView(view, R.id.open_subtitle_password, "field 'password'");
    view = finder.findRequiredView(source, R.id.open_subtitle_sign_up, "method 'onSignUpClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          // The handlers take no view argument, so the clicked view v is not passed on.
          target.onSignUpClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.login_open_subtitle, "method 'onLoginClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onLoginClicked();
        }
      });
  }

  @Override public void reset(T target) {
    target.username = null;
    target.password = null;
  }
}
