/*
 * Asks whether a media item should be played now or added to the queue. newInstance stores the
 * MediaInfo as a parcelable argument, and onAttach restores it and casts the host activity to
 * Listener. Each button dismisses the dialog and hands that same MediaInfo to onPlay or onQueue.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

/**
 * Dialog used to determine whether to play the given media or queue it.
 *
 */
public class PlayOrQueueDialog extends DialogFragment {

    private Listener listener;
    private MediaInfo mediaInfo;

    /**
     * Listener interface for the fragment
     */
    public interface Listener {

        /**
         * The user has clicked on the play button.
         */
        void onPlay(MediaInfo mediaInfo);


        /**
         * The user has clicked on the queue button.
         */
        void onQueue(MediaInfo mediaInfo);
    }

    public static PlayOrQueueDialog newInstance(MediaInfo mediaInfo) {
        Bundle args = new Bundle();
        // As an argument, the media info comes back with the fragment when it is recreated.
        args.putParcelable("MEDIA_INFO_ARG", mediaInfo);

        PlayOrQueueDialog dialog = new PlayOrQueueDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This throws ClassCastException unless the host activity implements Listener.
        listener = (Listener) activity;

        Bundle args = getArguments();
        if (args != null) {
            // This stays null if no arguments were set, and null is then what the listener
            // receives.
            mediaInfo = args.getParcelable("MEDIA_INFO_ARG");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A tap outside closes the dialog without calling either listener method.
        dialog.setCanceledOnTouchOutside(true);
        // requestWindowFeature must run before the dialog's content is set, which is why it is
        // called here and not in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_play_or_queue, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    @OnClick(R.id.play_shared_media)
    void onPlayClicked() {
        dismiss();
        listener.onPlay(mediaInfo);
    }

    @OnClick(R.id.queue_shared_media)
    void onQueueClicked() {
        dismiss();
        listener.onQueue(mediaInfo);
    }
}
