/*
 * Presents a song list for one album, one playlist or the whole library, and sends chosen songs to
 * a device to stream or queue. A caller picks the content with startAlbum, startPlaylist or
 * startAllSongs, which store the album or playlist and then attach the view. Each attach hook
 * overridden here calls restoreMusicView, which cancels any earlier load and streams tracks from
 * the library service on an IO thread, adding each one to the view on the main thread. Each detach
 * hook calls releaseView, which resets the shared position, album, playlist and subscription.
 * playAll, queueTrack and streamTrack post a tracking event, call the stream service with the
 * device id and report the token or error to the view.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

import javax.inject.Inject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MusicListPresenter extends LifecyclePresenter
{
    private final LibraryService libraryService;
    private final StreamService streamService;
    /**
     * Holds the current library load so that a new load or a release can cancel it.
     */
    private Subscription subscription;
    /**
     * Index given to the next track added to the view; it counts only tracks added while a view is
     * present and returns to 0 on release.
     */
    private int position = 0;
    /**
     * Set by startAlbum; when present it takes priority over playlist in restoreMusicView.
     */
    private AlbumInfo album;
    /**
     * Set by startPlaylist and used only when no album is set; when both are null the whole song
     * library is loaded.
     */
    private PlaylistInfo playlist;

    @Inject
    public MusicListPresenter(LibraryService libraryService
        , Device device
        , StreamService streamService
        , EventBus batterySaver
    )
    {
        super(device, batterySaver);
        this.libraryService = libraryService;
        this.streamService = streamService;
    }

    private void showPlaylistStarted(int size, StreamToken streamToken)
    {
        MusicListView view = (MusicListView) getView();
        if (null != view)
        {
            view.showSongCount(size, streamToken);
        }
    }

    private void showQueued(MediaInfo item, StreamToken token)
    {
        MusicListView view = (MusicListView) getView();
        if (null != view)
        {
            view.onAddToQueue(item, token);
        }
    }

    /**
     * Stream failures are also posted to the event bus as a tracking event labelled with the
     * exception message, before any attached view is told.
     */
    private void showStreamError(StreamException e)
    {
        TrackingEvent event =
            new TrackingEvent("track_fragment_action"
            , "action_queue"
            , e.getMessage());
        eventBus.post(event);

        MusicListView view = (MusicListView) getView();
        if (null != view)
        {
            view.showStreamError(e);
        }
    }

    private void showStreaming(StreamToken item)
    {
        MusicListView view = (MusicListView) getView();
        if (null != view)
        {
            view.onSelectionChanged(item, true);
        }
    }

    /**
     * Marks the view as loading, then fetches the playlist's tracks on the IO scheduler and
     * delivers each one on the main thread to addTrack. An error goes to reportError, and
     * completion ends the loading state. This overwrites the subscription field, so the caller
     * cancels any previous one first, as restoreMusicView does.
     */
    private void loadPlaylist(PlaylistInfo playlist)
    {
        onStartView((LoadableView) getView());
        subscription = libraryService.fetchPlaylistMedia(playlist)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<MediaInfo>()
            {
                @Override
                public void onNext(MediaInfo item)
                {
                    onTrack(item);
                }

                public void onTrack(MediaInfo track)
                {
                    addTrack(track);
                }

                @Override
                public void onError(Throwable e)
                {
                    reportError((LoadableView) getView(), e);
                }

                @Override
                public void onCompleted()
                {
                    onStopView((LoadableView) getView());
                }
            });
    }

    /**
     * Same flow as loadPlaylist, with the album's tracks as the source.
     */
    private void loadAlbum(AlbumInfo album)
    {
        onStartView((LoadableView) getView());
        subscription = libraryService.fetchAlbumMedia(album)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<MediaInfo>()
            {
                @Override
                public void onNext(MediaInfo item)
                {
                    onTrack(item);
                }

                public void onTrack(MediaInfo track)
                {
                    addTrack(track);
                }

                @Override
                public void onError(Throwable e)
                {
                    reportError((LoadableView) getView(), e);
                }

                @Override
                public void onCompleted()
                {
                    onStopView((LoadableView) getView());
                }
            });
    }

    /**
     * Tracks that arrive with no view are dropped and do not advance position, so tracks A, B and
     * C arriving while a view is attached get positions 0, 1 and 2.
     */
    private void addTrack(MediaInfo track)
    {
        MusicListView view = (MusicListView) getView();
        if (view != null)
        {
            view.addSongItem(track, position);
            position++;
        }
    }

    /**
     * Same flow as loadPlaylist over every song in the library; this is the default when neither
     * album nor playlist is set.
     */
    private void loadAllSongs()
    {
        onStartView((LoadableView) getView());
        subscription = libraryService.getSongs()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<MediaInfo>()
            {
                @Override
                public void onNext(MediaInfo item)
                {
                    onTrack(item);
                }

                public void onTrack(MediaInfo track)
                {
                    addTrack(track);
                }

                @Override
                public void onError(Throwable e)
                {
                    reportError((LoadableView) getView(), e);
                }

                @Override
                public void onCompleted()
                {
                    onStopView((LoadableView) getView());
                }
            });
    }

    /**
     * The base drop, detach and view-detached hooks all lead to releaseView, so state is reset the
     * same way whichever one the lifecycle calls.
     */
    @Override
    public void dropView(Object view)
    {
        releaseView((MusicListView) view);
    }

    /**
     * Likewise, the take, attach and view-attached hooks all lead to restoreMusicView.
     */
    @Override
    protected void takeView(Object view)
    {
        restoreMusicView((MusicListView) view);
    }

    /**
     * Queues the whole list in one call and reports the song count together with the returned
     * token. A disconnected device is logged and passed to onDeviceUnavailable; other stream
     * failures go through showStreamError, which also tracks them.
     */
    public void playAll(List<MediaInfo> songs)
    {
        try
        {
            TrackingEvent event =
                new TrackingEvent("track_fragment_action"
                    , "action_play"
                    , "playAllsongs");
            eventBus.post(event);

            StreamToken stream = streamService.addToQueue(
                getDeviceId(),
                songs
            );
            showPlaylistStarted(songs.size(), stream);
        }
        catch (DeviceDisconnectedException e)
        {
            Logger.error(e, "Couldn't play all songs because device is disconnected");
            onDeviceUnavailable();
        }
        catch (StreamException e)
        {
            showStreamError(e);
        }
    }

    @Override
    public void detachView(PlayerView view)
    {
        releaseView((MusicListView)view);
    }

    @Override
    public void onViewDetached(LoadableView view)
    {
        releaseView((MusicListView)view);
    }

    @Override
    protected void attachViewBase(PlayerView view)
    {
        restoreMusicView((MusicListView)view);
    }

    @Override
    protected void onViewAttached(LoadableView view)
    {
        restoreMusicView((MusicListView) view);
    }

    protected void restoreMusicView(MusicListView view)
    {
        // The base onViewAttached is called directly, because this class's own override would loop
        // back into this method.
        super.onViewAttached(view);

        // Cancels a load left running from an earlier attach, so that two streams don't add tracks
        // to the same view.
        if (subscription != null)
        {
            subscription.unsubscribe();
        }

        if (album != null)
        {
            loadAlbum(album);
        }
        else if (playlist != null)
        {
            loadPlaylist(playlist);
        }
        else
        {
            loadAllSongs();
        }
    }

    /**
     * The album is stored before attaching so that any load the attach starts sees it.
     */
    public void startAlbum(@NonNull MusicListView view, AlbumInfo album, String id)
    {
        this.album = album;

        super.attach(view, id);
    }

    /**
     * Leaves album and playlist unchanged; after a release both are null, so this attach loads all
     * songs.
     */
    public void startAllSongs(@NonNull MusicListView view, String id)
    {
        super.attach(view, id);
    }

    public void startPlaylist(@NonNull MusicListView view, PlaylistInfo playlistInfo, String id)
    {
        this.playlist = playlistInfo;

        super.attach(view, id);
    }

    /**
     * Cancels the load and clears position, album and playlist, so the next attach starts from an
     * empty list and loads all songs unless a start method sets new content.
     */
    public void releaseView(MusicListView view)
    {
        if (subscription != null)
        {
            subscription.unsubscribe();
        }

        position = 0;
        album = null;
        playlist = null;

        // The base onViewDetached is called directly, because this class's override would call
        // back into releaseView.
        super.onViewDetached(view);
    }

    /**
     * Unlike playAll, a StreamException here goes to reportError rather than showStreamError, so
     * no failure tracking event is posted.
     */
    public void queueTrack(MediaInfo track)
    {
        try
        {
            TrackingEvent event =
                new TrackingEvent("track_fragment_action"
                    , "action_queue"
                    , "queueSongClicked()");
            eventBus.post(event);

            StreamToken token = streamService.queueMedia(getDeviceId(), track);
            showQueued(track, token);
        }
        catch(DeviceDisconnectedException e)
        {
            Logger.error(e, "Couldn't queue %s because device is disconnected", track.getTitle());
            onDeviceUnavailable();
        }
        catch(StreamException e)
        {
            reportError((LoadableView) getView(), e);
        }
    }

    /**
     * Only DeviceDisconnectedException is caught here; on success the view marks the returned
     * token as selected.
     */
    public void streamTrack(MediaInfo track)
    {
        try
        {
            TrackingEvent event =
                new TrackingEvent("track_fragment_action"
                    , "action_play"
                    , "songClicked()");
            eventBus.post(event);

            StreamToken stream = streamService.playStream(getDeviceId(), track);
            showStreaming(stream);
        }
        catch (DeviceDisconnectedException e)
        {
            Logger.error(e, "Couldn't stream %s because device is disconnected", track.getTitle());
            onDeviceUnavailable();
        }
    }
}
