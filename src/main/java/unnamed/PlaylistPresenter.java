/*
 * Loads every playlist with its full track list, sends each pair to the attached view in source
 * order, and queues a chosen playlist's tracks to the current device. Loading starts on each view
 * attach and is cancelled on detach. Fetching runs on the io scheduler and results are handled on
 * the main thread. Queueing fetches the tracks, adds them one by one through StreamService, and
 * reports the last token returned.
 */
package unnamed;

import android.support.v4.util.Pair;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

import javax.inject.Inject;

import de.greenrobot.event.EventBus;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter for the playlist grid. Each playlist reaches the view together with its tracks, whose
 * art makes the playlist's tile.
 */
public class PlaylistPresenter extends LifecyclePresenter {

    private final PlaylistSource playlistSource;

    private final StreamService streamService;

    private Subscription subscription;

    @Inject
    public PlaylistPresenter(PlaylistSource playlistSource, Device deviceInfo, StreamService streamService,
                             EventBus eventBus) {
        super(deviceInfo, eventBus);
        this.playlistSource = playlistSource;
        this.streamService = streamService;
    }

    /**
     * Any earlier load is cancelled first, so a re-attach never leaves two loads feeding the view.
     */
    private void loadPlaylists() {
        onStartView((LoadableView) getView());
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // concatMap waits for one playlist's tracks to finish before fetching the next, so pairs
        // arrive in playlist order. For example, playlists A and B give A with its tracks, then B
        // with its tracks.
        subscription = playlistSource.getPlaylists()
                .concatMap(playlist -> playlistSource.fetchPlaylistMedia(playlist).toList()
                        .map(tracks -> new Pair<>(playlist, tracks)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<PlaylistInfo, List<MediaInfo>>>() {
                    @Override
                    public void onCompleted() {
                        onStopView((LoadableView) getView());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from any playlist's fetch ends the whole load, so playlists
                        // after it are not shown.
                        reportError((LoadableView) getView(), e);
                    }

                    @Override
                    public void onNext(Pair<PlaylistInfo, List<MediaInfo>> playlist) {
                        // The view is read again for each item because it can detach while the
                        // load runs.
                        final PlaylistsView view = (PlaylistsView) getView();
                        if (view != null) {
                            view.showPlaylistTracks(playlist);
                        }
                    }
                });
    }

    @Override
    protected void onViewAttached(LoadableView view) {
        super.onViewAttached(view);
        // Runs on every attach, so the view is always filled from a fresh load.
        loadPlaylists();
    }

    @Override
    public void onViewDetached(LoadableView view) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onViewDetached(view);
    }

    public void showPlaylist(PlaylistInfo info) {
        eventBus.post(new TrackingEvent("track_fragment_action", "action_navigate", "playlistSelected()"));
        final PlaylistsView view = (PlaylistsView) getView();
        if (view != null) {
            view.onPlaylistSelected(info);
        }
    }

    /**
     * Fetches the tracks of the playlist and queues them to the device, in playlist order.
     */
    public void queuePlaylist(final PlaylistInfo playlist) {
        // toList gathers the track stream into one list, so onNext runs once with every track and
        // onCompleted has nothing left to do.
        playlistSource.fetchPlaylistMedia(playlist)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MediaInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportError((LoadableView) getView(), e);
                    }

                    @Override
                    public void onNext(List<MediaInfo> tracks) {
                        queueTracks(playlist, tracks);
                    }
                });
    }

    private void queueTracks(PlaylistInfo playlist, List<MediaInfo> tracks) {
        eventBus.post(new TrackingEvent("track_fragment_action", "action_queue", "queuePlaylist()"));
        // Holds the token from the last queued track. It stays null for an empty playlist, and the
        // view is then told nothing.
        StreamToken token = null;
        try {
            // A failure stops the loop at that track and skips the queued notice. A disconnect is
            // logged and marks the device unavailable, while a StreamException is handed to the
            // view.
            for (MediaInfo item : tracks) {
                // Each call queues one track. For example, 3 tracks mean 3 calls, and the view is
                // told 3 tracks along with the third call's token.
                token = streamService.queueMedia(getDeviceId(), item);
            }
            final PlaylistsView view = (PlaylistsView) getView();
            if (token != null && view != null) {
                view.informPlaylistQueued2(playlist, tracks.size(), token);
            }
        } catch (DeviceDisconnectedException e) {
            Logger.error(e, "Couldn't queue %s because device is disconnected", playlist.getTitle());
            onDeviceUnavailable();
        } catch (StreamException e) {
            final PlaylistsView view = (PlaylistsView) getView();
            if (view != null) {
                view.informQueueFailed(e);
            }
        }
    }
}
