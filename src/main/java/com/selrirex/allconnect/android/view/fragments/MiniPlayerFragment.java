/*
 * Shows a compact player for the current stream and sends user actions to a MiniPlayerPresenter.
 * The presenter is injected in onActivityCreated through the activity's FragmentComponent. It is
 * attached in onStart with the stream token that onViewCreated read from the arguments, and
 * detached in onStop. In between, it drives the view through the MiniPlayerView callbacks: showing
 * or hiding the fragment and its placeholder, filling in title, subtitle and thumbnail, and
 * swapping the play/pause icon. Requests to open a full player go to the host activity, and a
 * hidden flag survives recreation through the saved state.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.AlbumArtLoader;
import unnamed.AppUtils;
import unnamed.ComponentHolder;
import unnamed.ImageUtils;
import unnamed.Logger;
import unnamed.MiniPlayerPresenter;
import unnamed.MiniPlayerView;
import unnamed.PlaybackState;
import unnamed.SnackbarUtils;

/**
 * Fragment that is used to play media.
 */
public class MiniPlayerFragment extends Fragment implements MiniPlayerView {
    /**
     * Implemented by the host activity; onAttach casts the activity to this type, so any other
     * host throws ClassCastException there.
     */
    public interface PlayerCallbacks {
        void onStreamChanged(StreamToken token, boolean fromMiniPlayer);

        void onStreamSelected(StreamToken token);
    }

    /**
     * Both are filled by component.inject in onActivityCreated and are null before that call.
     */
    @Inject public MiniPlayerPresenter playbackController;
    @Inject public AlbumArtLoader imageLoader;

    @InjectView(R.id.thumbnail) ImageView thumbnail;
    @InjectView(R.id.title) TextView title;
    @InjectView(R.id.subtitle) TextView subtitle;

    @InjectView(R.id.next) ImageButton next;
    @InjectView(R.id.previous) ImageButton prev;
    @InjectView(R.id.play_pause) ImageButton playPause;

    /**
     * Loaded in onActivityCreated; updateState switches the play/pause button between them.
     */
    private Drawable playDrawable;
    private Drawable pauseDrawable;

    private PlayerCallbacks listener;
    private StreamToken streamToken;
    /**
     * Starts true for a new fragment; onHiddenChanged keeps it in step with the fragment's hidden
     * state, onSaveInstanceState stores it under HIDDEN and onCreate reads it back.
     */
    private boolean hidden = true;

    /**
     * Use {@link #newInstance(StreamToken)} instead.
     */
    @Deprecated
    public MiniPlayerFragment() {
        // Required empty public constructor
    }

    /**
     * Looks up the progress bar on each call instead of binding it, and sets it to INVISIBLE so it
     * keeps its layout space.
     */
    private void hideLoadingAnimation() {
        ProgressBar progress = ButterKnife.findById(getView(), R.id.mini_loading_animation);
        Logger.debug("loading animation visibility=%d", progress.getVisibility());
        if (progress != null && progress.getVisibility() == View.VISIBLE)
            progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Counterpart of hideLoadingAnimation; it changes visibility only when the bar is not already
     * visible.
     */
    private void showLoadingAnimation() {
        ProgressBar progress = ButterKnife.findById(getView(), R.id.mini_loading_animation);
        Logger.debug("loading animation visibility=%d", progress.getVisibility());
        if (progress != null && progress.getVisibility() != View.VISIBLE)
            progress.setVisibility(View.VISIBLE);
    }

    /**
     * Returns at once when the fragment is not visible or has no activity. Otherwise it hides the
     * fragment. If the grandparent of its view is one of the two miniplayer placeholders, it also
     * collapses that placeholder with GONE so it takes no space.
     */
    private void hideSelf() {
        if (!isVisible() || getActivity() == null) {
            return;
        }

        // commitAllowingStateLoss avoids the exception a plain commit throws after the activity
        // has saved its state, at the cost that the hide may not survive a restore.
        getActivity().getSupportFragmentManager().beginTransaction()
                .hide(this)
                .commitAllowingStateLoss();

        // Hide the placeholder if necessary
        View placeholderLayout = (View) getView().getParent().getParent();
        if (R.id.miniplayer_placeholder_audiovideo == placeholderLayout.getId() ||
                R.id.miniplayer_placeholder_photo == placeholderLayout.getId()) {
            placeholderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Skips image streams on the local device (device id LOCAL_DEVICE_ID). For any other stream it
     * shows the fragment, reveals a surrounding placeholder and wires whichever close buttons that
     * placeholder contains. updateInfo runs even when there is no activity.
     */
    private void showSelf(MediaInfo info) {
        // This local shadows the streamToken field, so the check uses the presenter's current
        // token rather than the one from the arguments.
        StreamToken streamToken = playbackController.getStreamToken();
        if (StreamToken.StreamType.IMAGE == streamToken.getStreamType() &&
                "LOCAL_DEVICE_ID".equals(streamToken.getDeviceId())) {
            return;
        }

        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .show(this)
                    .commitAllowingStateLoss();

            View currentLayout = (View) getView().getParent().getParent();
            if (R.id.miniplayer_placeholder_audiovideo == currentLayout.getId() ||
                    R.id.miniplayer_placeholder_photo == currentLayout.getId()) {
                currentLayout.setVisibility(View.VISIBLE);

                ImageButton closeButton = ButterKnife.findById(currentLayout, R.id.close_audio_video);
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                    // The lambda captures the placeholder so the close action can collapse it;
                    // each showSelf call sets a new listener, replacing the earlier one.
                    closeButton.setOnClickListener(v -> onCloseAudioVideoClicked(this, currentLayout, v));
                }

                closeButton = ButterKnife.findById(currentLayout, R.id.close_photo);
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setOnClickListener(v -> onClosePhotoClicked(this, currentLayout, v));
                }
            }
        }
        updateInfo(info);
    }

    /**
     * Fills subtitle, title and thumbnail from the media info. The media type picks the subtitle
     * and the fallback image: artist for audio, formatted duration for video, and blank for
     * images. An image with no thumbnail URL uses its full media URL instead. For example, an
     * IMAGE with an empty thumbnail URL and url U loads U, with default_allphotos as the fallback.
     */
    private void updateInfo(MediaInfo info) {
        String titleStr = info.getTitle();
        String thumbnailUrl = info.getThumbnailUrl();
        // Fallback image for audio and for any media type that the switch below does not change.
        int defaultImage = R.drawable.default_album_art;
        Logger.debug("thumbnailUrl=%s", thumbnailUrl);

        hideLoadingAnimation();

        switch (info.getMediaType()) {
            case AUDIO:
                this.subtitle.setText(info.getAudioMedia().getArtist());
                break;
            case VIDEO:
                this.subtitle.setText(AppUtils.formatDuration(info.getVideoMedia().getDuration()));
                defaultImage = R.drawable.default_allvideos;
                break;
            case IMAGE:
                this.subtitle.setText("");
                defaultImage = R.drawable.default_allphotos;
                if (TextUtils.isEmpty(thumbnailUrl)) {
                    thumbnailUrl = info.getUrl();
                }
                break;
        }

        // With an empty title, the title shows a label for the source type and the subtitle is
        // blanked, overriding whatever the media-type switch set.
        if (TextUtils.isEmpty(titleStr)) {
            switch (info.getSourceType()) {
                case ONLINE:
                    this.title.setText(R.string.online_media);
                    break;
                case FACEBOOK:
                    this.title.setText(R.string.facebook_media);
                    break;
                case LOCAL:
                    this.title.setText(R.string.local_media);
                    break;
                case DMS:
                    this.title.setText(R.string.dms_media);
                    break;
                case DROPBOX:
                    this.title.setText(R.string.dropbox_media);
                    break;
                default:
                    this.title.setText(R.string.unknown_source_type_media);
                    break;
            }

            // Remove subtitle also
            this.subtitle.setText("");
        }
        else {
            // Makes the subtitle visible again in case something else had hidden it.
            this.subtitle.setVisibility(View.VISIBLE);
            this.title.setText(titleStr);
        }

        // Assign the thumbnail
        final String capturedUrl = thumbnailUrl;
        final int capturedDefaultImage = defaultImage;
        // When the thumbnail view already has a size, the image loads now. Otherwise loading waits
        // for its next layout change, and the listener removes itself so it runs only once.
        if (ImageUtils.isSized(thumbnail)) {
            ImageUtils.loadImage(thumbnail, thumbnailUrl, defaultImage);

            // With no URL, the default image is set first and then loadMediaArt tries the album
            // art loader.
            if (TextUtils.isEmpty(thumbnailUrl))
                ImageUtils.loadMediaArt(thumbnail, info, imageLoader);
        } else {
            thumbnail.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);

                    ImageUtils.loadImage(thumbnail, capturedUrl, capturedDefaultImage);

                    if (TextUtils.isEmpty(capturedUrl))
                        ImageUtils.loadMediaArt(thumbnail, info, imageLoader);
                }
            });
        }
    }

    /**
     * Stops the stream through the presenter and collapses the given placeholder with GONE; the
     * photo close button reaches it through onClosePhotoClicked.
     */
    private void closePlayerAndHidePlaceholder(View container, View view) {
        playbackController.close();
        container.setVisibility(View.GONE);
    }

    /**
     * Static entry point for the audio/video close button lambda in showSelf, which passes the
     * fragment in explicitly.
     */
    public static void onCloseAudioVideoClicked(MiniPlayerFragment fragment, View container, View view) {
        fragment.closePlayerAndHideView(container, view);
    }

    /**
     * Same steps as closePlayerAndHidePlaceholder: close the presenter's stream, then collapse the
     * container.
     */
    private void closePlayerAndHideView(View container, View view) {
        playbackController.close();
        container.setVisibility(View.GONE);
    }

    public static void onClosePhotoClicked(MiniPlayerFragment fragment, View container, View view) {
        fragment.closePlayerAndHidePlaceholder(container, view);
    }

    @Override
    public void showInvalidInterval() {
        SnackbarUtils.showSnackbar(getActivity(), R.string.invalid_interval);
    }

    @Override
    public void updateProgress(long position) {
    }

    @Override
    public void updateDuration(long duration) {
    }

    /**
     * PLAYING and BUFFERING show the pause icon, while PAUSED, STOPPED and ERROR show the play
     * icon. BUFFERING is the only state that shows the spinner; the others listed hide it, and any
     * unlisted state leaves the view unchanged.
     */
    @Override
    public void updateState(PlaybackState state) {
        switch(state) {
            case PLAYING:
                playPause.setImageDrawable(pauseDrawable);
                hideLoadingAnimation();
                break;
            case PAUSED:
            case STOPPED:
                playPause.setImageDrawable(playDrawable);
                hideLoadingAnimation();
                break;
            case BUFFERING:
                playPause.setImageDrawable(pauseDrawable);
                showLoadingAnimation();
                break;
            case ERROR:
                playPause.setImageDrawable(playDrawable);
                hideLoadingAnimation();
                break;
        }
    }

    /**
     * Photo streams go to onStreamSelected, while audio and video go to onStreamChanged; both use
     * the listener set in onAttach.
     */
    @Override
    public void openPhotoPlayer(StreamToken token) {
        listener.onStreamSelected(token);
    }

    @Override
    public void openAudioVideoPlayer(StreamToken token) {
        listener.onStreamChanged(token, /*fromMiniPlayer*/false);
    }

    @Override
    public void notifyStreamClosed() {
        hideSelf();
    }

    @Override
    public void updateCurrentMedia(MediaInfo info) {
        showSelf(info);
    }

    /**
     * A tap anywhere on the bar asks the presenter to open the current stream.
     */
    @OnClick(R.id.miniplayer)
    public void layoutClicked(View view) {
        Logger.debug("Should change to fullscreen player");
        playbackController.openStream();
    }

    @OnClick(R.id.next)
    public void nextClicked(View view) {
        playbackController.playNext2();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement ComponentHolder, and its getComponentHolder must return
        // a FragmentComponent. Injection happens here, before onStart uses playbackController.
        FragmentComponent component = (FragmentComponent) ((ComponentHolder) getActivity()).getComponentHolder();
        component.inject(this);

        pauseDrawable = ActivityCompat.getDrawable(getActivity(), R.drawable.miniplayer_pause);
        playDrawable = ActivityCompat.getDrawable(getActivity(), R.drawable.miniplayer_play);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails with ClassCastException if the host does not implement PlayerCallbacks; onDetach
        // clears the reference.
        listener = (PlayerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the hidden flag across recreation, keeping the default true when there is no
        // saved state.
        if (savedInstanceState != null) {
            hidden = savedInstanceState.getBoolean("HIDDEN");
        }

        if (hidden) {
            hideSelf();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mini_player, container, false);
    }

    @Override
    public void onDetach() {
        listener = null;

        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        this.hidden = hidden;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("HIDDEN", hidden);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hands the presenter this view, the token from the arguments and the activity's local
        // class name; onStop detaches it again.
        playbackController.attachStream(this, streamToken, getActivity().getLocalClassName());
    }

    @Override
    public void onStop() {
        // Detaching before super.onStop stops presenter callbacks while the fragment is still
        // fully set up.
        playbackController.detach();

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.inject(this, view);
        // The arguments must hold STREAM_TOKEN_ARG, which newInstance provides; onStart passes
        // this token to the presenter.
        streamToken = getArguments().getParcelable("STREAM_TOKEN_ARG");
    }

    @OnClick(R.id.play_pause)
    public void playPauseClicked(View view) {
        playbackController.playPause();
    }

    @OnClick(R.id.previous)
    public void prevClicked(View view) {
        playbackController.playPrevious2();
    }

    /**
     * Stores the token as a Parcelable under STREAM_TOKEN_ARG; onViewCreated reads it back.
     */
    public static Fragment newInstance(@NonNull StreamToken token) {
        Fragment fragment = new MiniPlayerFragment();

        Bundle args = new Bundle();
        args.putParcelable("STREAM_TOKEN_ARG", token);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Injector the host's component must provide; onActivityCreated casts to it and calls inject
     * with this fragment.
     */
    public interface FragmentComponent {
        MiniPlayerFragment inject(MiniPlayerFragment fragment);
    }
}
