/*
 * Shows a dialog pinned to the bottom of the screen that lists source names passed in its
 * arguments, with a title chosen by source type. newInstance stores the names and the enum's name
 * in the argument bundle, and onCreateView reads them back. onCreateView then injects the views
 * and builds the adapter with a click listener bound to this dialog. It also flags Dropbox as
 * signed in when a stored token exists. The static accessors let the click and request callbacks
 * reach the adapter and the private select and tutorial methods. A selection dismisses the dialog
 * before passing the source to the attached activity, which must implement SourceListener.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.Request;
import com.facebook.Session;
import com.selrirex.allconnect.android.view.activities.TutorialActivity;
import com.selrirex.allconnect.android.view.adapters.SupportedSourcesListAdapter;
import com.selrirex.streambels.R;

import unnamed.Logger;
import unnamed.MeRequestCallback;
import unnamed.SourceClickListener;
import unnamed.MediaSource;
import unnamed.TutorialPresenter;

/**
 * A dialog listing the supported sources of one source type.
 */
public class SupportedSourcesDialog extends DialogFragment {

    /**
     * Implemented by the activity this dialog is attached to.
     */
    public interface SourceListener {

        /**
         * A source was selected.
         *
         * @param source the selected source
         */
        void onSourceSelected(String source);

        /**
         * A Dropbox source was selected.
         *
         * @param source the selected Dropbox source
         */
        void onDropboxSourceSelected(String source);
    }

    /**
     * Set by the generated injector during onCreateView, so it is only usable after that call.
     */
    @InjectView(R.id.listRecyclerView)
    RecyclerView supportedSourcesList;

    @InjectView(R.id.bottom_sheet_title)
    TextView title;

    /**
     * Created in onCreateView; callbacks reach it through getAdapter.
     */
    private SupportedSourcesListAdapter adapter;

    /**
     * Captured in onAttach and used by both dismiss-and-select paths.
     */
    private SourceListener listener;

    /**
     * Create a new dialog.
     *
     * @param sources an array of source names
     * @param sourceType the {@link unnamed.MediaSource MediaSource} all of the sources in the above array have in common
     */
    public static SupportedSourcesDialog newInstance(String[] sources, MediaSource sourceType) {
        Bundle args = new Bundle();
        args.putStringArray("SOURCES_ARG", sources);
        // The enum travels as its name string and is restored with MediaSource.valueOf in
        // onCreateView, so the two key strings must match there.
        args.putString("SOURCE_TYPE_ARG", sourceType.name());
        SupportedSourcesDialog fragment = new SupportedSourcesDialog();
        fragment.setArguments(args);
        return fragment;
    }

    // Accessors used by the click and request callbacks
    public static SupportedSourcesListAdapter getAdapter(SupportedSourcesDialog dialog) {
        return dialog.adapter;
    }

    /**
     * These static wrappers forward to private instance methods so the callback objects built with
     * this dialog can trigger them.
     */
    public static void selectSource(SupportedSourcesDialog dialog, String source) {
        dialog.dismissAndSelectSource(source);
    }

    public static void openTutorial(SupportedSourcesDialog dialog, String source) {
        dialog.launchTutorial(source);
    }

    public static void selectDropboxSource(SupportedSourcesDialog dialog, String source) {
        dialog.dismissAndSelectDropbox(source);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes attaching to an activity that does not implement SourceListener fail with
        // a ClassCastException.
        listener = (SourceListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the dialog cancels it, in addition to the back key.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_source_selection, container, false);
        ButterKnife.inject(this, view);

        // Only ONLINE gets its own title; every other source type falls through to the cloud
        // title.
        MediaSource sourceType = MediaSource.valueOf(getArguments().getString("SOURCE_TYPE_ARG"));
        switch (sourceType) {
            case ONLINE:
                title.setText(R.string.select_online);
                break;
            default:
                title.setText(R.string.select_cloud);
        }

        String[] sources = getArguments().getStringArray("SOURCES_ARG");
        // The click listener gets this dialog, and its clicks come back through the static
        // accessors above.
        adapter = new SupportedSourcesListAdapter(sources, new SourceClickListener(this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        supportedSourcesList.setLayoutManager(layoutManager);
        supportedSourcesList.setAdapter(adapter);
        // Fixed size lets RecyclerView skip relayout of the list itself when item content changes.
        supportedSourcesList.setHasFixedSize(true);

        // Show the Dropbox login status
        SharedPreferences sharedPreferences = getActivity().getApplication().getSharedPreferences("DropboxPrefs", Context.MODE_PRIVATE);
        // A missing token defaults to an empty string, so the isEmpty checks treat absent and
        // empty the same.
        String token = sharedPreferences.getString("PREF_KEY_DROPBOX_TOKEN", "");
        Logger.debug("Dropbox token present: %s", !TextUtils.isEmpty(token));

        // Without a token the adapter is left in its default state; with one, the stored app name
        // (or an empty string) is passed along.
        if (!TextUtils.isEmpty(token)) {
            String appName = sharedPreferences.getString("PREF_KEY_DROPBOX_APP", "");
            adapter.setDropboxSignedIn(true, appName);
        }

        // If a Facebook session is open, request the user's profile
        Session session = Session.getActiveSession();
        // The profile request runs asynchronously, and its callback holds this dialog, so the
        // result can arrive after the view is built.
        if (session != null && session.isOpened()) {
            Request.newMeRequest(session, new MeRequestCallback(this)).executeAsync();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {

            int width = getResources().getDimensionPixelSize(R.dimen.sources_selection_max_height);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            int deviceWidth = getResources().getDisplayMetrics().widthPixels;
            int deviceHeight = getResources().getDisplayMetrics().heightPixels;
            // The dimension read into width serves as the height cap. For a 1920-pixel-tall screen
            // and an 800-pixel dimension, the height is min(960, 800) = 800; on a 1280-pixel
            // screen it becomes 640.
            int height = Math.min(deviceHeight / 2, width);
            params.x = 0;
            params.y = 0;
            params.width = deviceWidth;
            params.height = height;
            // Full device width plus BOTTOM gravity with zero offsets makes the window span the
            // screen's bottom edge.
            params.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(params);
        }
    }

    private void dismissAndSelectSource(String source) {
        // The dialog is dismissed before the listener is told, so the activity handles the choice
        // with the sheet already closing.
        dismiss();
        listener.onSourceSelected(source);
    }

    private void dismissAndSelectDropbox(String source) {
        dismiss();
        listener.onDropboxSourceSelected(source);
    }

    private void launchTutorial(String source) {
        FragmentActivity activity = getActivity();
        // When the fragment is detached, getActivity returns null and nothing is launched.
        if (activity != null) {
            TutorialPresenter.TutorialType channelType;
            // Matching is case-insensitive, so "YouTube" maps to YOUTUBE.
            switch(source.toLowerCase()) {
                case "youtube":
                    channelType = TutorialPresenter.TutorialType.YOUTUBE;
                    break;
                case "vimeo":
                    channelType = TutorialPresenter.TutorialType.VIMEO;
                    break;
                case "ted":
                    channelType = TutorialPresenter.TutorialType.TED;
                    break;
                // Unknown sources are only logged, and the method returns without starting any
                // activity.
                default:
                    Logger.warn("Trying to open tutorial for unknown channel type: %s", source);
                    return;
            }
            // The tutorial slides in from the top while the current screen slides out at the
            // bottom.
            ActivityOptionsCompat opts = ActivityOptionsCompat.makeCustomAnimation(activity,
                    R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
            ActivityCompat.startActivity(activity, TutorialActivity.createIntent(activity,
                    channelType), opts.toBundle());
        }
    }
}
