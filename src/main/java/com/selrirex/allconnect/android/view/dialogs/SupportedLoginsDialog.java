/*
 * Bottom-anchored dialog listing the content sources passed to newInstance; from it the user picks
 * a source, logs out or opens a source's tutorial. The list adapter's three callbacks go either to
 * the hosting activity, which must implement SupportedLoginsCallbacks, or to a TutorialActivity
 * start. When a Facebook session is open, the user's name is fetched asynchronously and handed to
 * the adapter. onStart resizes the window to full screen width and a capped height.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.selrirex.allconnect.android.view.adapters.SupportedLoginsListAdapter;
import com.selrirex.streambels.R;

import unnamed.Logger;
import unnamed.TutorialPresenter;

/**
 * Dialog listing the supported content sources.
 */
public class SupportedLoginsDialog extends DialogFragment {

    private static final String SOURCES_ARG = "SOURCES_ARG";

    /**
     * Implemented by the hosting activity; onAttach casts it, so any other activity fails there.
     */
    public interface SupportedLoginsCallbacks {
        void onSourceSelected(final String mediaType);

        void logout();
    }

    private SupportedLoginsCallbacks listener;

    private SupportedLoginsListAdapter adapter;

    @InjectView(R.id.listRecyclerView)
    RecyclerView supportedSourcesList;

    @InjectView(R.id.bottom_sheet_title)
    TextView title;

    public static SupportedLoginsDialog newInstance(final String[] mediaInfos) {
        final Bundle bundle = new Bundle();
        bundle.putStringArray(SOURCES_ARG, mediaInfos);
        final SupportedLoginsDialog dlg = new SupportedLoginsDialog();
        dlg.setArguments(bundle);
        return dlg;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (SupportedLoginsCallbacks) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_source_selection, container, false);
        ButterKnife.inject(this, v);
        title.setText(R.string.select_login);
        // Precondition: the dialog was built by newInstance, since getArguments() is otherwise
        // null here.
        final String[] sources = getArguments().getStringArray(SOURCES_ARG);
        adapter = new SupportedLoginsListAdapter(sources, new SupportedLoginsListAdapter.LoginListener() {
            @Override
            public void onSourceSelected(String source) {
                notifySourceSelected(source);
            }

            @Override
            public void onInfoRequested(String source) {
                openTutorial(source);
            }

            @Override
            public void onLogout(String source) {
                notifyLogout(source);
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        supportedSourcesList.setLayoutManager(layoutManager);
        supportedSourcesList.setAdapter(adapter);
        // setHasFixedSize lets RecyclerView skip relayout of the list itself when adapter contents
        // change.
        supportedSourcesList.setHasFixedSize(true);
        loadMe();
        return v;
    }

    private void loadMe() {
        final Session session = Session.getActiveSession();
        // Without an open Facebook session no request is made and the adapter gets no user name.
        if (session != null && session.isOpened()) {
            Request.newMeRequest(session, (user, response) -> {
                // The callback runs later, so it rechecks adapter; user is null when the request
                // returns no user.
                if (adapter != null && user != null) {
                    adapter.setUserName(user.getName());
                }
            }).executeAsync();
        }
    }

    private void notifySourceSelected(final String type) {
        // Dismisses before notifying, so the activity's handler runs with this dialog already on
        // its way out.
        dismiss();
        listener.onSourceSelected(type);
    }

    private void notifyLogout(final String type) {
        dismiss();
        // The source name is not passed on; SupportedLoginsCallbacks.logout takes no argument.
        listener.logout();
    }

    private void openTutorial(final String mediaTypeId) {
        final FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached, so a late tap opens nothing.
        if (activity != null) {
            TutorialPresenter.TutorialType channelType;
            // Matching ignores case: "YouTube" becomes "youtube" and selects YOUTUBE; any other id
            // logs a warning and returns without starting anything.
            switch (mediaTypeId.toLowerCase()) {
                case "youtube":
                    channelType = TutorialPresenter.TutorialType.YOUTUBE;
                    break;
                case "vimeo":
                    channelType = TutorialPresenter.TutorialType.VIMEO;
                    break;
                case "ted":
                    channelType = TutorialPresenter.TutorialType.TED;
                    break;
                default:
                    Logger.warn("Trying to open tutorial for unknown channel type: %s", mediaTypeId);
                    return;
            }

            // Custom enter and exit animations for the tutorial start, passed on as an options
            // bundle.
            final ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(activity,
                    R.anim.abc_slide_in_top,
                    R.anim.abc_slide_out_bottom);
            ActivityCompat.startActivity(activity, TutorialActivity.createIntent(activity, channelType), optionsCompat.toBundle());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, so sizing is skipped then.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final int dialogHeightMax = getResources().getDimensionPixelSize(2131493147);
            final WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            final int windowWidth = getResources().getDisplayMetrics().widthPixels;
            // Height is half the screen, capped by a dimension resource: a 1920-pixel-tall display
            // gives 960, and a cap of 800 gives 800.
            final int windowHeight = Math.min(getResources().getDisplayMetrics().heightPixels / 2, dialogHeightMax);

            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = windowWidth;
            // With BOTTOM gravity and x, y of 0 the full-width window sits flush against the
            // bottom edge.
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.height = windowHeight;
            dialog.getWindow().setAttributes(layoutParams);
        }
    }
}
