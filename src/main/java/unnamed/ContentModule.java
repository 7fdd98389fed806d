/*
 * Builds the media loaders, presenters, adapters and page factories for one screen, choosing
 * implementations from the media type and source type fixed at construction. The loader and
 * page-factory methods switch first on source type (LOCAL or FACEBOOK) and then on media type,
 * throwing IllegalArgumentException for combinations they do not handle. Apart from
 * createAlbumInfoAdapter, the other create methods ignore both fields. The Factory classes call
 * these package-private methods with values resolved from providers and reject any null result.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;
import com.selrirex.allconnect.android.view.adapters.ArtistsAdapter;
import com.selrirex.allconnect.android.view.adapters.PlaylistsAdapter;
import com.selrirex.streambels.R;

public class ContentModule {

    /**
     * Selects which implementation the dispatching create methods build; it is read on every call
     * and never changed after construction.
     */
    private final MediaType2 mediaType;
    private final MediaSource sourceType;
    /**
     * Stays null with the two-argument constructor; only createFacebookContent reads it, passing
     * it to PhotoVideoSource.
     */
    private final String accessToken;

    /**
     * Leaves accessToken null; createLocalContent never reads the token, but FACEBOOK content
     * built from this instance receives null.
     */
    public ContentModule(final MediaType2 mediaType, final MediaSource sourceType) {
        this.mediaType = mediaType;
        this.sourceType = sourceType;
        this.accessToken = null;
    }

    public ContentModule(MediaType2 mediaType, MediaSource sourceType, String accessToken) {
        this.mediaType = mediaType;
        this.sourceType = sourceType;
        this.accessToken = accessToken;
    }

    /**
     * Reached only through createContent for LOCAL sources. A switch on a null mediaType throws
     * NullPointerException before any case is tested, and any other media type reaches the default
     * and throws IllegalArgumentException. AUDIO builds its source without the app.
     */
    private MediaLoader createLocalContent(
            final MediaRepository localMedia,
            final AllConnectApplication app
    ) {
        switch (mediaType) {
            case IMAGE:
                return new LocalPhotoSource(localMedia, app);
            case VIDEO:
                return new LocalVideoSource(localMedia, app);
            case AUDIO:
                return new LocalMusicSource(localMedia);
            default:
                throw new IllegalArgumentException("Media type " +
                        mediaType + " not supported for local content");
        }
    }

    /**
     * Uses == tests instead of a switch, so a null mediaType falls to the else branch and throws
     * IllegalArgumentException, not NullPointerException. IMAGE and VIDEO share PhotoVideoSource
     * and differ only in the MediaType2 passed.
     */
    private MediaLoader createFacebookContent(final MediaRepository localMedia) {
        Logger.log("mediaType=" + mediaType);
        if (MediaType2.IMAGE == mediaType) {
            return new PhotoVideoSource(localMedia, accessToken, MediaType2.IMAGE);
        } else if (MediaType2.VIDEO == mediaType) {
            return new PhotoVideoSource(localMedia, accessToken, MediaType2.VIDEO);
        } else {
            throw new IllegalArgumentException("Media type: " + mediaType +
                    " not supported for " + MediaSource.FACEBOOK.name());
        }
    }

    /**
     * IMAGE and VIDEO each yield a new MainPagerAdapter; AUDIO and every other type throw, so a
     * FACEBOOK module must carry IMAGE or VIDEO for createMediaFragment to succeed.
     */
    private PageFactory createFacebookFragment() {
        final PageFactory retVal;
        switch (mediaType) {
            case IMAGE:
                retVal = new MainPagerAdapter();
                break;
            case VIDEO:
                retVal = new MainPagerAdapter();
                break;
            case AUDIO:
                throw new IllegalArgumentException("Music not supported by Facebook " + mediaType);
            default:
                throw new IllegalArgumentException("Cannot create MediaContentFragment for Facebook ");
        }

        return retVal;
    }

    /**
     * For local sources, IMAGE and VIDEO get MainPagerAdapter and AUDIO gets LibraryPagerAdapter;
     * anything else throws.
     */
    private PageFactory createLocalFragment() {
        PageFactory retVal;
        switch (mediaType) {
            case IMAGE:
                retVal = new MainPagerAdapter();
                break;
            case VIDEO:
                retVal = new MainPagerAdapter();
                break;
            case AUDIO:
                retVal = new LibraryPagerAdapter();
                break;
            default:
                throw new IllegalArgumentException("Can't create local MediaContentFragment for " +
                        mediaType);
        }

        return retVal;
    }

    /**
     * Dispatches on sourceType, then the helper dispatches on mediaType. For example, LOCAL with
     * AUDIO yields LocalMusicSource, while FACEBOOK with AUDIO passes this switch but throws
     * inside createFacebookContent.
     */
    MediaLoader createContent(
            final MediaRepository localMedia,
            final AllConnectApplication app
    ) {
        MediaLoader retVal;
        switch (sourceType) {
            case LOCAL:
                retVal = createLocalContent(localMedia, app);
                break;
            case FACEBOOK:
                retVal = createFacebookContent(localMedia);
                break;
            default:
                throw new IllegalArgumentException("Source type "
                        + sourceType + " not supported ");
        }

        return retVal;
    }

    /**
     * Ignores both type fields and always wraps the repository in a new LocalSongSource.
     */
    LibraryService createContentLoader(final MediaRepository localMedia) {
        return new LocalSongSource(localMedia);
    }

    /**
     * The parameter order here (source, config, fragment, content, selector, adapter, timer)
     * differs from SearchPresenter's constructor, which takes fragment, content, selector and
     * adapter first; callers follow this method's order.
     */
    SearchPresenter2 createMediaPresenter(
            final Device source,
            final StreamService config,
            final LibraryService fragment,
            final MediaLoader content,
            final ArtistSource selector,
            final PlaylistSource adapter,
            final EventBus timer
    ) {
        return new SearchPresenter(
                fragment,
                content,
                selector,
                adapter,
                source,
                config,
                timer
        );
    }

    /**
     * This method, createPlaybackPresenter and createSlideshowPresenter take the same four
     * arguments in the same order and differ only in the presenter class built.
     */
    TimelinePresenter createAlbumPresenter(
            final MediaLoader content,
            final Device source,
            final StreamService config,
            final EventBus timer
            ) {
        return new TimelinePresenter(content, source, config, timer);
    }

    ArtistSource createContentSelector(final MediaRepository localMedia) {
        return new LocalArtistSource(localMedia);
    }

    PhotoListPresenter createPlaybackPresenter(
            final MediaLoader content,
            final Device source,
            final StreamService config,
            final EventBus timer
    ) {
        return new PhotoListPresenter(content, source, config, timer);
    }

    PlaylistSource createContentAdapter(final MediaRepository localMedia) {
        return new LocalPlaylistSource(localMedia);
    }

    TrackPresenter createSlideshowPresenter(
            final MediaLoader content,
            final Device source,
            final StreamService config,
            final EventBus timer
    ){
        return new TrackPresenter(content, source, config, timer);
    }

    /**
     * Returns null when mediaType is null or anything other than AUDIO, IMAGE or VIDEO;
     * AlbumInfoAdapterFactory turns that null into a NullPointerException. AUDIO goes through
     * createAudioAdapter, the only branch that uses the app.
     */
    AlbumInfoAdapter createAlbumInfoAdapter(final AllConnectApplication app) {
        AlbumInfoAdapter retVal = null;
        if (mediaType == MediaType2.AUDIO) {
            retVal = createAudioAdapter(app);
        } else if (mediaType == MediaType2.IMAGE) {
            retVal = new MediaTypeAlbumAdapter(MediaTypeAlbumAdapter.MediaKind.PHOTO);
        } else if (mediaType == MediaType2.VIDEO) {
            retVal = new MediaTypeAlbumAdapter(MediaTypeAlbumAdapter.MediaKind.VIDEO);
        }

        return retVal;
    }

    PlaylistsAdapter createPlaylistsAdapter(final AllConnectApplication app){
        // Each call builds a new AlbumArtLoader from the key_audio_db string resource;
        // createArtistsAdapter and createAudioAdapter repeat this step, so no loader is shared
        // between adapters.
        final AlbumArtLoader artLoader = AlbumArtLoader.create(app.getString(R.string.key_audio_db));
        return new PlaylistsAdapter(artLoader);
    }

    ArtistsAdapter createArtistsAdapter(final AllConnectApplication app) {
        final AlbumArtLoader artLoader = AlbumArtLoader.create(app.getString(R.string.key_audio_db));
        return new ArtistsAdapter(artLoader);
    }

    AlbumAdapter createAudioAdapter(final AllConnectApplication app) {
        final AlbumArtLoader artLoader = AlbumArtLoader.create(app.getString(R.string.key_audio_db));
        return new AlbumAdapter(artLoader);
    }

    /**
     * Picks a PageFactory by sourceType, and the helper then picks by mediaType. For example,
     * LOCAL with AUDIO gives LibraryPagerAdapter, and FACEBOOK with AUDIO throws
     * IllegalArgumentException.
     */
    PageFactory createMediaFragment() {
        final PageFactory retVal;
        switch (sourceType) {
            case LOCAL:
                retVal = createLocalFragment();
                break;
            case FACEBOOK:
                retVal = createFacebookFragment();
                break;
            default:
                throw new IllegalArgumentException("Can't create MediaContentFragment for "
                        + sourceType);
        }

        return retVal;
    }

}
