/*
 * Dialog that lets the user type a tag for one MediaInfo and share it through an injected
 * TagUploadPresenter. The item travels in the fragment arguments from newInstance and is read back
 * in onAttach, before onCreateView uses it to pick the preview URL. The hosting activity supplies
 * the presenter in onActivityCreated, which runs before onStart attaches the dialog as the
 * presenter's view; onStop detaches it. The presenter then drives the progress, error and success
 * callbacks, and success closes the dialog.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selrirex.streambels.R;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.LoginCallbacks;
import unnamed.Logger;
import unnamed.PreviewLayoutListener;
import unnamed.LoadingIndicator;
import unnamed.TagInputFilter;
import unnamed.TagUploadPresenter;
import unnamed.TagUploadView;
import unnamed.ToastHelper;

public class EnterTagDialog extends DialogFragment implements TextWatcher, TagUploadView {
    private static final String MEDIA_INFO_ARG = "MEDIA_INFO_ARG";

    public static EnterTagDialog newInstance(final MediaInfo mediaInfo) {
        final EnterTagDialog dlg = new EnterTagDialog();
        final Bundle args = new Bundle();
        args.putParcelable(MEDIA_INFO_ARG, mediaInfo);
        dlg.setArguments(args);
        return dlg;
    }

    public interface EnterTagDialogInjector {
        EnterTagDialog inject(EnterTagDialog enterTagDialog);
    }

    @Inject
    public TagUploadPresenter presenter;


    @InjectView(R.id.upload_preview)
    public ImageView uploadPreview;

    @InjectView(R.id.tag_editor)
    EditText tagEditor;
    private MediaInfo mediaInfo;

    @OnClick(R.id.share)
    public void onShareClicked() {
        hideKeyboard();
        // Sends the editor's current text as the tag for the item read in onAttach.
        presenter.share(mediaInfo, tagEditor.getText().toString());
    }

    @OnClick(R.id.cancel)
    public void onCancelClicked() {
        dismissAllowingStateLoss();
        hideKeyboard();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final Bundle args = getArguments();
        // Without arguments mediaInfo stays null, and onCreateView then skips the preview.
        if (args != null) {
            mediaInfo = args.getParcelable(MEDIA_INFO_ARG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        // requestWindowFeature must come before the window gets content, which DialogFragment sets
        // later, so it is done here.
        dialog.requestWindowFeature(STYLE_NO_TITLE);

        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 0.75 darkens the content behind the dialog to three quarters of full dim.
        params.dimAmount = 0.75f;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_enter_tag, container, false);
        ButterKnife.inject(this, v);

        tagEditor.addTextChangedListener(this);
        tagEditor.requestFocus();
        final InputFilter inputFilter = new TagInputFilter(this);
        // setFilters replaces any filters the layout set on the editor, leaving TagInputFilter as
        // the only one.
        tagEditor.setFilters(new InputFilter[]{inputFilter});
        if (mediaInfo != null) {
            String thumbUrl;
            // TextUtils.isEmpty covers both null and "", so an item without a thumbnail previews
            // its main URL.
            if (TextUtils.isEmpty(mediaInfo.getThumbnailUrl()))
                thumbUrl = mediaInfo.getUrl();
            else
                thumbUrl = mediaInfo.getThumbnailUrl();

            Logger.debug("thumbUrl=%s", thumbUrl);
            // The URL is handed to a layout listener on the preview view rather than loaded here.
            uploadPreview.addOnLayoutChangeListener(new PreviewLayoutListener(this, thumbUrl));
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needs presenter, which was set in onActivityCreated earlier in the lifecycle.
        presenter.attachView(this, getActivity().getLocalClassName());
    }

    @Override
    public void onStop() {
        presenter.detachView();
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException unless the activity implements LoginCallbacks and its
        // component implements EnterTagDialogInjector.
        final EnterTagDialogInjector injector = (EnterTagDialogInjector) ((LoginCallbacks) getActivity()).getComponent();
        injector.inject(this);
    }

    @Override
    public void showProgress() {
        LoadingIndicator.showLoadingView(getView());
    }

    @Override
    public void onError(Throwable t) {
        LoadingIndicator.hide(getView());
        ToastHelper.show(getActivity(), R.string.share_failed);
    }

    @Override
    public void onSuccess() {
        LoadingIndicator.hide(getView());
        dismissAllowingStateLoss();
        ToastHelper.show(getActivity(), R.string.share_succeeded);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing.
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the field from staying empty: clearing it appends "#". The append fires this
        // callback again with length 1, so it stops there.
        if (s.length() == 0) {
            s.append("#");
        }
    }

    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tagEditor.getWindowToken(), 0);
    }
}
