/*
 * Binds BrowserActivity's views and click handlers for ButterKnife. inject looks up four views by
 * id and stores them in the activity's fields. It then gives five buttons debouncing listeners
 * that call the matching activity methods. reset sets the four fields back to null.
 */
package com.selrirex.allconnect.android.view.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

public class BrowserActivity$$ViewInjector<T extends BrowserActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from source, and uses the quoted description
    // in its message. castView then casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tool_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.webview_addr, "field 'webviewaddr'");
    target.webviewaddr = finder.castView(view, R.id.webview_addr, "field 'webviewaddr'");
    view = finder.findRequiredView(source, R.id.progress_browser, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress_browser, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.webview_addr_clear, "method 'OnWebViewClearClicked'");
    // DebouncingOnClickListener ignores a click that arrives before an earlier debounced click has
    // been let through again, so a quick double tap calls the method once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnWebViewClearClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.webview_back, "method 'OnWebViewBackClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnWebViewBackClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.webview_forward, "method 'OnWebViewForwardClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnWebViewForwardClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.webview_refresh, "method 'OnWebViewRefreshClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnWebViewRefreshClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.webview_stream, "method 'OnWebViewStreamClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnWebViewStreamClicked();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.webview = null;
    target.webviewaddr = null;
    target.progressBar = null;
  }
}
