/*
 * Shows a blocking progress dialog while a presenter extracts media from shared text, and serves
 * as that presenter's view. The text is read from the arguments in onAttach, and the presenter is
 * injected from the host activity's component in onActivityCreated. It is started with the text
 * and this view in onStart and detached in onStop. While resolving, the loading indicator shows;
 * success dismisses the dialog and hands the MediaInfo to the host's UrlParsingListener, and
 * errors leave the dialog open with a message. The cancel button and the back key both cancel
 * extraction for the same text.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.ComponentProvider;
import unnamed.OnlineSourcePresenter;
import unnamed.OnlineSourceView;
import unnamed.LoadingIndicator;

public class UrlParsingDialog extends DialogFragment implements OnlineSourceView {

    ////////////////////// Interfaces ////////////////////////

    public interface UrlParsingListener {
        /**
         * Receives the parsed media after the dialog has been dismissed.
         */
        void onUrlParsed(final MediaInfo info);
    }

    /**
     * Implemented by the component the host activity returns from ComponentProvider.getComponent;
     * onActivityCreated casts to it.
     */
    public interface UrlParsingComponent {
        UrlParsingDialog inject(final UrlParsingDialog dialog);
    }

    ///////////////////// Static ///////////////////////

    private static final String SHARED_TEXT_ARG = "SHARED_TEXT_ARG";

    public static UrlParsingDialog newInstance(final String sharedText) {
        final Bundle args = new Bundle();
        args.putString(SHARED_TEXT_ARG, sharedText);

        final UrlParsingDialog fragment = new UrlParsingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    //////////////// Fields //////////////////////

    private String sharedText;

    /**
     * Null until onActivityCreated, which the lifecycle runs before onStart, where the presenter
     * is first used.
     */
    @Inject public OnlineSourcePresenter presenter;

    private UrlParsingListener listener;

    @InjectView(R.id.parse_url)
    TextView tvParseUrl;

    ////////////////// Overrides //////////////////////

    @Override
    public void showMedia(final MediaInfo info) {
        LoadingIndicator.hide(getView());
        // Dismissing with state loss allowed lets this run even after the activity has saved its
        // state.
        dismissAllowingStateLoss();
        listener.onUrlParsed(info);
    }

    @Override
    public void showExtractionError() {
        LoadingIndicator.hide(getView());
        // The indicator is hidden and the message replaced, but the dialog stays open, so the user
        // leaves through cancel or back.
        tvParseUrl.setText(R.string.url_parsing_error);
    }

    @Override
    public void showResolving(final String youtubeToken) {
        tvParseUrl.setText(R.string.parsing_url);
        LoadingIndicator.showLoadingView(getView());
    }

    @Override
    public void showPlaylistUnsupported() {
        LoadingIndicator.hide(getView());
        tvParseUrl.setText(R.string.unsupported_youtube_playlist);
    }

    ////////////////////// Lifecycles //////////////////////////

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final UrlParsingComponent injector = (UrlParsingComponent) ((ComponentProvider) getActivity()).getComponent();
        injector.inject(this);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        listener = (UrlParsingListener) activity;

        final Bundle args = getArguments();
        if (args != null) {
            // Stays null when the dialog was created without arguments, and that null is then
            // passed to the presenter.
            sharedText = args.getString(SHARED_TEXT_ARG);
        }
    }

    @OnClick(R.id.cancel)
    void onCancelClicked() {
        // Tells the presenter to stop before dismissing, because a plain dismiss does not trigger
        // onCancel.
        presenter.cancelExtraction(sharedText);
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Back-key cancellation arrives here rather than through onCancelClicked.
        presenter.cancelExtraction(sharedText);
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps do not close the dialog, so leaving goes through the cancel button or the
        // back key, both of which also tell the presenter to stop extraction.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_blocking_ui, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The host activity's local class name is passed along with the text and this view.
        presenter.start(sharedText, this, getActivity().getLocalClassName());
    }

    @Override
    public void onStop() {
        // Paired with start in onStart, so a dialog that is stopped and restarted is started again
        // with the same text.
        presenter.detach();
        super.onStop();
    }
}
