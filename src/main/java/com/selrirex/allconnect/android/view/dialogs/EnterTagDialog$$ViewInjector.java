/*
 * Wires an EnterTagDialog to its layout: it stores the upload preview image and tag editor views
 * in the dialog's fields and hooks click listeners onto the share and cancel views. reset clears
 * only the two fields; the click listeners stay on their views.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

import unnamed.CancelClickListener;
import unnamed.ShareClickListener;

public class EnterTagDialog$$ViewInjector<T extends EnterTagDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.upload_preview, "field 'uploadPreview'");
    target.uploadPreview = finder.castView(view, R.id.upload_preview, "field 'uploadPreview'");
    view = finder.findRequiredView(source, R.id.tag_editor, "field 'tagEditor'");
    target.tagEditor = finder.castView(view, R.id.tag_editor, "field 'tagEditor'");
    // The quoted text names onShareClicked and appears in the error raised when R.id.share is
    // missing.
    view = finder.findRequiredView(source, R.id.share, "method 'onShareClicked'");
    view.setOnClickListener(new ShareClickListener(this, target));
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view.setOnClickListener(new CancelClickListener(this, target));
  }

  @Override public void reset(final T target) {
    target.uploadPreview = null;
    target.tagEditor = null;
  }
}
