/*
 * Wires the refresh button of a NoDeviceDiscoveredFragment to its onClickRefresh method through a
 * debounced click listener; the fragment keeps no view fields, so reset has nothing to clear.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

public class NoDeviceDiscoveredFragment$$ViewInjector<T extends NoDeviceDiscoveredFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refresh_button, "method 'onClickRefresh'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClickRefresh(v);
        }
      });
  }

  @Override public void reset(T target) {
  }
}
