/*
 * Shows a list of songs in one of three modes, chosen by the fragment arguments: album, playlist
 * or the whole library. The factory methods store an AlbumInfo or a PlaylistInfo in the arguments.
 * onCreateView reads them back, picks the matching layout, binds the views, fills the header and
 * sets up the adapter, whose clicks go to the presenter. The host activity supplies the Listener
 * in onAttach and the injected presenter and art loader in onActivityCreated. onResume starts the
 * presenter in the matching mode and onPause detaches it. The presenter then calls back through
 * the MusicListView methods to fill the list, load playlist icons and report errors to the host.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.SongsListAdapter;
import com.selrirex.allconnect.android.view.layouts.SectionsBar;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.AlbumArtLoader;
import unnamed.ComponentHolder;
import unnamed.FragmentListener;
import unnamed.ImageUtils;
import unnamed.Logger;
import unnamed.BaseVisibilityFragment;
import unnamed.MusicListPresenter;
import unnamed.MusicListView;
import unnamed.SnackbarUtils;
import unnamed.StreamException;

/**
 * Lists the songs of an album, of a playlist or of the whole library, together with a summary bar
 * showing the title and the number of songs.
 */
public class SongsListFragment extends BaseVisibilityFragment implements MusicListView {

    /**
     * Argument key for the playlist. The album key is the literal "ALBUM_INFO_ARG", repeated in
     * newAlbumInstance and onCreateView, so the two copies must stay equal.
     */
    private static String playlistInfoArg = "PLAYLIST_INFO_ARG";

    /**
     * Both injected fields are null until onActivityCreated runs injectInto. onResume and onPause
     * therefore depend on injection having happened first.
     */
    @Inject public MusicListPresenter songsPresenter;
    @Inject public AlbumArtLoader albumArtLoader;

    /**
     * Fields marked Optional are null when the inflated layout has no view with that id. The count
     * and the list are required by the generated injector.
     */
    @InjectView(R.id.title) @Optional TextView title;
    @InjectView(R.id.subtitle) @Optional TextView artist;
    @InjectView(R.id.total_songs) TextView totalSongs;

    @InjectView(R.id.songsList) RecyclerView songsList;
    @InjectView(R.id.indexBar) @Optional SectionsBar indexBar;

    @InjectView(R.id.header_icon) @Optional View headerIcon;

    /**
     * Holds the host activity from onAttach until onDetach.
     */
    private Listener listener;
    private AlbumInfo albumInfo;
    private PlaylistInfo playlistInfo;
    private SongsListAdapter songsAdapter;
    private SongsListAdapter.ItemActionListener adapterListener;

    /**
     * No arguments are set, so onCreateView falls through to the all-songs layout and onResume
     * starts the all-songs mode.
     */
    public static Fragment newInstance() {
        return new SongsListFragment();
    }

    public static Fragment newPlaylistInstance(PlaylistInfo playlistInfo) {
        SongsListFragment f = new SongsListFragment();

        Bundle args = new Bundle();
        args.putParcelable(playlistInfoArg, playlistInfo);
        f.setArguments(args);
        return f;
    }

    public static Fragment newAlbumInstance(AlbumInfo albumInfo) {
        SongsListFragment f = new SongsListFragment();

        Bundle args = new Bundle();
        args.putParcelable("ALBUM_INFO_ARG", albumInfo);
        f.setArguments(args);
        return f;
    }

    /**
     * Fills the album header. The cover image is deferred because the header icon has no size
     * until it has been laid out.
     */
    private void bindAlbumInfo() {
        final String albumId = albumInfo.getAlbumId();

        if (headerIcon != null) {

            // The listener removes itself on the first layout change, so the image loads once,
            // when the view's dimensions are known.
            headerIcon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // When view dimensions are available, remove listener and load the image
                    v.removeOnLayoutChangeListener(this);
                    ImageUtils.loadImage(((ImageView) v), albumId, R.drawable.default_album_art);
                }
            });
        }
        title.setText(albumInfo.getTitle());
        artist.setText(albumInfo.getArtistName());

        int songCount = albumInfo.getSize();
        // The first songCount picks the plural form and the second fills the number into it; for
        // example 1 gives the singular form with "1", and 12 gives the plural form with "12".
        totalSongs.setText(getResources().getQuantityString(R.plurals.numberOfSongs, songCount, songCount));
    }

    private void bindPlaylistInfo(List<String> icons) {
        title.setText(playlistInfo.getTitle());
        // The subtitle is hidden in playlist mode because it holds the artist name in album mode.
        artist.setVisibility(View.GONE);

        int songCount = playlistInfo.getSize();
        totalSongs.setText(getResources().getQuantityString(R.plurals.numberOfSongs, songCount, songCount));

        // The icons are loaded one by one, as songs are added.
    }

    /**
     * Maps index 0 to 3 onto the four quadrant image views of the playlist header, looked up in
     * the whole activity. Any other index, or a quadrant view that is not found, leaves target
     * null and loads nothing. Nothing happens at all when the layout has no header icon.
     */
    private void loadIconAt(final MediaInfo item, int index) {
        if (headerIcon != null) {
            ImageView target = null;

            switch (index) {
                case 0:
                    target = (ImageView) ButterKnife.findById(getActivity(), R.id.playlist_icon_left_top);
                    break;
                case 1:
                    target = (ImageView) ButterKnife.findById(getActivity(), R.id.playlist_icon_right_top);
                    break;
                case 2:
                    target = (ImageView) ButterKnife.findById(getActivity(), R.id.playlist_icon_left_bottom);
                    break;
                case 3:
                    target = (ImageView) ButterKnife.findById(getActivity(), R.id.playlist_icon_right_bottom);
                    break;
            }
            if (target != null) {
                // A final copy is needed so the anonymous art callback can capture the view.
                final ImageView iv = target;

                String thumbnailUrl = item.getThumbnailUrl();
                ImageUtils.loadImage(iv, thumbnailUrl, R.drawable.default_album_art);
                // When the item has no thumbnail, the default art shows first and is replaced once
                // the loader finds art for the track's artist and album.
                if (TextUtils.isEmpty(thumbnailUrl)) {
                    albumArtLoader.findAlbumArt(item.getAudioMedia().getArtist(), item.getAudioMedia().getAlbum(), new AlbumArtLoader.AlbumArtCallback() {
                        @Override public void onAlbumArtFound(String url) {
                            ImageUtils.loadImage(iv, url, R.drawable.default_album_art);
                        }
                    });
                }
            }
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First we load the DI
        ComponentHolder ch = (ComponentHolder) getActivity();
        // The host activity must implement ComponentHolder, and its component must implement
        // SongsListInjector, or these casts throw ClassCastException.
        SongsListInjector injector = (SongsListInjector) ch.getComponent();

        // This fills songsPresenter and albumArtLoader.
        injector.injectInto(this);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Listener, or this cast throws ClassCastException.
        listener = (Listener) activity;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this the fragment is not asked to prepare the options menu, and
        // onPrepareOptionsMenu would not run.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the fragment view layout.
     */
    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                 Bundle savedInstanceState) {
        View rootView;
        ArrayList<String> thumbUrls = null;

        // Arguments are null for newInstance, and every mode field then stays null. When both
        // infos are present, the album wins both the layout choice and the header binding.
        Bundle args = getArguments();
        if (args != null) {
            albumInfo = args.getParcelable("ALBUM_INFO_ARG");
            playlistInfo = args.getParcelable(playlistInfoArg);
            thumbUrls = args.getStringArrayList("PLAYLIST_THUMB_URLS");
        }
        if (albumInfo != null) {
            rootView = inflater.inflate(R.layout.fragment_album_music_list, container, false);
        } else if (playlistInfo != null) {
            rootView = inflater.inflate(R.layout.fragment_playlist_music_list, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_music_list, container, false);
        }

        // Injection must come after inflation and before the bind methods, because they read the
        // injected view fields.
        ButterKnife.inject(this, rootView);

        // Initialize the UI
        if (albumInfo != null) {
            bindAlbumInfo();
        } else if (playlistInfo != null) {
            bindPlaylistInfo(thumbUrls);
        }

        // List view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        songsList.setLayoutManager(layoutManager);

        // Items that are null are ignored. A row click streams the track and a queue click adds it
        // to the queue, both through the presenter.
        adapterListener = new SongsListAdapter.ItemActionListener() {
            @Override public void onItemClicked(MediaInfo item, int position) {
                if (item != null) {
                    Logger.debug("Song clicked for %s", item.getTitle());
                    songsPresenter.streamTrack(item);
                }
            }

            @Override public void onQueueClicked(MediaInfo item, int position) {
                if (item != null) {
                    Logger.debug("Queue clicked for %s", item.getTitle());
                    songsPresenter.queueTrack(item);
                }
            }
        };
        songsAdapter = new SongsListAdapter();
        songsAdapter.setListener(adapterListener);

        songsList.setAdapter(songsAdapter);
        songsList.setHasFixedSize(true);
        songsList.setItemAnimator(new DefaultItemAnimator());

        // The index bar exists only in layouts that contain it; when present, it is attached to
        // the song list.
        if (indexBar != null) indexBar.setListView(songsList);

        return rootView;
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    @Override public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override public void onPause() {
        // Detaching here pairs with the start call in onResume, so the presenter stops calling
        // back into a paused view.
        songsPresenter.detach();
        super.onPause();
    }

    // --------------------------------------------- Action callbacks ------------------------------

    @OnClick(R.id.fab_playall)
    void onPlayallClicked() {
        // Plays whatever the adapter currently holds, that is, the items the presenter has added
        // so far.
        songsPresenter.playAll(songsAdapter.getData());
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        // The layout-setting menu item is hidden for this screen.
        menu.findItem(R.id.action_layout_setting).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override public void onResume() {
        super.onResume();
        // There might be a different setting now that we're back, so let's refresh the options menu
        getActivity().supportInvalidateOptionsMenu();

        // Songs are taken from an album or from a playlist, not from both.
        if (albumInfo != null && playlistInfo != null) {
            // Only a warning is logged; the if/else chain below then handles the album and ignores
            // the playlist.
            Logger.warn("cannot handle songs from both playlist and album");
        }
        if (albumInfo != null) {
            // Mode in case we have ALBUM
            songsPresenter.startAlbum(this, albumInfo, getActivity().getLocalClassName());
        }
        else if (playlistInfo != null) {
            // Each start call passes this fragment as the view and the activity's local class
            // name.
            songsPresenter.startPlaylist(this, playlistInfo, getActivity().getLocalClassName());
        }
        else {
            songsPresenter.startAllSongs(this, getActivity().getLocalClassName());
        }
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onStop() {
        super.onStop();
    }

    // --------------------------------------------- Fragment Cross interfaces ---------------------

    public interface Listener extends FragmentListener {
        /**
         * Called from onSelectionChanged to open the chosen stream in the host.
         */
        void openStream(StreamToken token, boolean selected);
    }

    // --------------------------------------------- DI Interfaces -------------------------------------

    public interface SongsListInjector {
        SongsListFragment injectInto(SongsListFragment fragment);
    }

    // --------------------------------------------- View callbacks --------------------------------

    @Override
    public void clearItems() {
        // The presenter empties the list through this before it adds songs again.
        songsAdapter.clear();
    }

    @Override
    public void addSongItem(MediaInfo item, int albumArtIndex) {
        // The song is added before its icon is requested. Only albumArtIndex values 0 to 3 whose
        // quadrant views exist get a header icon.
        songsAdapter.add(item);

        // If we ADD  a song that is part of a playlist, it may have an icon
        loadIconAt(item, albumArtIndex);
    }

    @Override
    public void showSongCount(int numSongs, StreamToken stream) {
        // The count is formatted with the songs plural and handed to the host together with the
        // stream, when a listener is attached.
        String message = getResources().getQuantityString(R.plurals.numberOfSongs,
                                                numSongs, numSongs);
        if (listener != null) listener.onAdRequired(message, stream);
    }

    @Override
    public void hideContent() {
        super.hideContent();
        // The count is refreshed from the adapter's item count, so after hiding, 12 items show the
        // plural text for 12.
        int songCount = songsAdapter.getItemCount();
        totalSongs.setText(getResources().getQuantityString(R.plurals.numberOfSongs, songCount, songCount));
    }

    @Override
    public boolean hasContent() {
        // Any fling in progress is stopped, and the method always reports no content.
        songsList.stopScroll();
        return false;
    }

    /**
     * Connection and device-ready states need no change in this view.
     */
    @Override
    public void showConnected() {
    }

    @Override
    public void showDeviceReady() {
    }

    @Override
    public void onSelectionChanged(StreamToken token, boolean selected) {
        // The selection is forwarded to the host's openStream.
        listener.openStream(token, selected);
    }

    @Override
    public void onAddToQueue(MediaInfo item, StreamToken stream) {
        // The queue message is built for a single item, with "1 song" filled into the add_to_queue
        // string.
        String message = getString(R.string.add_to_queue, "1 song");
        if (listener != null) listener.onAdRequired(message, stream);
    }

    @Override
    public void showStreamError(StreamException error) {
        SnackbarUtils.showTextSnackbar(getActivity(), error.getErrorMessage());
    }

    @Override
    public void showConnectionError() {
        // Connection errors, disconnection, authentication and device unavailability are all
        // reported to the host as a content error.
        listener.onContentError();
    }

    @Override
    public void showDisconnected() {
        listener.onContentError();
    }

    @Override
    public void showAuthenticationRequired() {
        listener.onContentError();
    }

    @Override
    public void showDeviceUnavailable() {
        listener.onContentError();
    }
}
