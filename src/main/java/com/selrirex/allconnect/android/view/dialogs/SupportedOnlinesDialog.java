/*
 * Shows a bottom-anchored list of online sources to pick from, built from a string array passed in
 * through the fragment arguments. onCreateView inflates the layout, binds the views and hands the
 * array to a SupportedSourcesListAdapter, whose three callbacks route either to dismiss-and-notify
 * helpers or to a tutorial screen. At view creation it checks for stored Dropbox credentials and
 * an open Facebook session so the adapter can mark those sources as signed in. The Facebook name
 * arrives later through an asynchronous request. onStart then resizes the window to full width
 * along the bottom of the screen, and the hosting activity must implement SourceSelectionListener
 * because onAttach casts it.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.selrirex.allconnect.android.view.activities.TutorialActivity;
import com.selrirex.allconnect.android.view.adapters.SupportedSourcesListAdapter;
import com.selrirex.streambels.R;

import unnamed.TutorialPresenter;
import unnamed.Logger;

public class SupportedOnlinesDialog extends DialogFragment {

    /**
     * Callbacks the host activity receives; each one is invoked only after the dialog has been
     * dismissed.
     */
    public interface SourceSelectionListener {
        void onSourceSelected(final String source);
        void onSourceConnectRequested(final String source);
    }

    private static final String SOURCES_ARG = "SOURCES_ARG";

    /**
     * Set in onAttach from the host activity; selectSource and connectSource dereference it, so
     * they must run while the dialog is attached.
     */
    private SourceSelectionListener listener;

    @InjectView(R.id.listRecyclerView)
    RecyclerView supportedSourcesList;
    @InjectView(R.id.bottom_sheet_title)
    TextView title;

    /**
     * Built in onCreateView and updated afterwards with sign-in state, including from the Facebook
     * request callback.
     */
    private SupportedSourcesListAdapter sourcesAdapter;

    /**
     * Dismisses first, then reports the source, so the listener acts with the dialog already going
     * away.
     */
    private void selectSource(final String source) {
        dismiss();
        listener.onSourceSelected(source);
    }

    private void connectSource(final String source) {
        dismiss();
        listener.onSourceConnectRequested(source);
    }

    /**
     * Maps the source name, compared case-insensitively, to a tutorial type and starts
     * TutorialActivity with a slide animation; does nothing when the fragment has no activity.
     */
    private void openTutorial(final String source) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final TutorialPresenter.TutorialType type;
            // For example "YouTube" lowers to "youtube" and picks YOUTUBE, while a name such as
            // "Dropbox" falls to the default branch.
            switch (source.toLowerCase()) {
                case "youtube":
                    type = TutorialPresenter.TutorialType.YOUTUBE;
                    break;
                case "vimeo":
                    type = TutorialPresenter.TutorialType.VIMEO;
                    break;
                case "ted":
                    type = TutorialPresenter.TutorialType.TED;
                    break;
                // Unknown names are only logged, and no activity is started.
                default:
                    Logger.warn("Trying to open tutorial for unknown channel type: %s", source);
                    return;
            }
            final ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeCustomAnimation(activity, R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
            final Intent tutorialIntent = TutorialActivity.createIntent(activity, type);
            ActivityCompat.startActivity(activity, tutorialIntent, options.toBundle());
        }
    }

    /**
     * The array goes into the arguments bundle rather than a field, so it is still available when
     * the system recreates the fragment.
     */
    public static SupportedOnlinesDialog newInstance(final String[] supportedSources) {
        final Bundle args = new Bundle();
        args.putStringArray(SOURCES_ARG, supportedSources);

        final SupportedOnlinesDialog fragment = new SupportedOnlinesDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast fails if the host activity does not implement SourceSelectionListener.
        listener = (SourceSelectionListener) activity;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the window cancels the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_source_selection, container, false);
        // Must run before title and supportedSourcesList are used below, since it assigns both
        // fields.
        ButterKnife.inject(this, view);

        title.setText(R.string.select_online);
        final Bundle args = getArguments();
        final String[] supportedSources = args.getStringArray(SOURCES_ARG);
        // onLogout routes to selectSource, onInfo opens the tutorial, and onSelect routes to
        // connectSource.
        sourcesAdapter = new SupportedSourcesListAdapter(supportedSources, new SupportedSourcesListAdapter.SourceActionListener() {
            @Override
            public void onLogout(final String source) {
                selectSource(source);
            }

            @Override
            public void onInfo(final String source) {
                openTutorial(source);
            }

            @Override
            public void onSelect(final String source) {
                connectSource(source);
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        supportedSourcesList.setLayoutManager(layoutManager);
        supportedSourcesList.setAdapter(sourcesAdapter);
        supportedSourcesList.setHasFixedSize(true);

        // check if we already have a logged in dropbox account
        final Application application = getActivity().getApplication();
        final SharedPreferences dropboxPrefs = application.getSharedPreferences("DropboxPrefs",
                Context.MODE_PRIVATE);
        // A missing key returns the empty default, which TextUtils.isEmpty treats the same as no
        // stored token.
        final String dropboxToken = dropboxPrefs.getString("PREF_KEY_DROPBOX_TOKEN", "");
        Logger.debug("Dropbox token is %s", TextUtils.isEmpty(dropboxToken) ? "empty" : "set");
        // Only a non-empty token marks Dropbox as signed in, and the stored app value is passed on
        // as the displayed name.
        if (!TextUtils.isEmpty(dropboxToken)) {
            final String username = dropboxPrefs
                    .getString("PREF_KEY_DROPBOX_APP", "");
            sourcesAdapter.setDropboxSignedIn(true, username);
        }

        // check if we already have a logged in facebook
        final Session fbSession = Session.getActiveSession();
        if (fbSession != null && fbSession.isOpened()) {
            // The request runs asynchronously, so the Facebook name reaches the adapter after
            // onCreateView has already returned.
            Request.newMeRequest(fbSession, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(final GraphUser user, final Response response) {
                    // A null user, as on a failed request, leaves the Facebook row unchanged.
                    if (user != null) {
                        sourcesAdapter.setFacebookUser(user.getName());
                    }
                }
            }).executeAsync();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is shown as an embedded view rather than as a
        // dialog.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // define the max height
            final int maxHeight = getResources().getDimensionPixelSize(R.dimen.sources_selection_max_height);
            final WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            final int dialogWidth = getResources().getDisplayMetrics().widthPixels;
            // The height is half the screen, capped by the dimension; for example, a
            // 1920-pixel-tall display with a 700-pixel cap gives min(960, 700) = 700.
            final int dialogHeight = Math.min(getResources().getDisplayMetrics().heightPixels / 2, maxHeight);

            attributes.x = 0;
            attributes.y = 0;
            attributes.width = dialogWidth;
            attributes.height = dialogHeight;
            // With x and y at zero and bottom gravity, the window sits flush along the bottom edge
            // at full screen width.
            attributes.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(attributes);
        }
    }
}
