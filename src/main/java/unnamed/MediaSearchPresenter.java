/*
 * Runs media searches against a DirectoryBrowser and shows each result as a Suggestion, caching
 * its MediaInfo by id so that a selected suggestion can be played. A new query marks every running
 * listener as cancelled before the base query handling runs, so late results from the old search
 * are dropped. Selecting a result plays it on the device through StreamService, except that a
 * video on the local device is handed to the view instead.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class MediaSearchPresenter extends SearchPresenter2 {

    private final String deviceId;

    DirectoryBrowser searchService;

    private final Set<MediaResultListener> activeListeners = new HashSet<>();
    private final Map<String, MediaInfo> mediaCache = new HashMap<>();

    @Inject
    public MediaSearchPresenter(final DirectoryBrowser searchService, final Device device,
            final StreamService streamManager, final String deviceId, final EventBus eventBus) {
        super(device, streamManager, eventBus);

        this.searchService = searchService;
        this.deviceId = deviceId;
    }

    private void showMedia(final Suggestion suggestion) {
        final SearchView view = (SearchView) getView();

        if (view != null) {
            view.addResult(suggestion);
        }
    }

    private void streamMedia(final MediaInfo mediaInfo) {
        // Local videos go to the view rather than to a stream. Everything else, including local
        // audio and images, goes through playStream.
        if (deviceId.equals("LOCAL_DEVICE_ID") && (mediaInfo.getMediaType() == MediaType2.VIDEO)) {
            final SearchView view = (SearchView) getView();
            if (view != null) {
                view.showMedia(mediaInfo);
            }
        } else {
            try {
                final StreamToken token = streamManager.playStream(deviceId, mediaInfo);
                final SearchView view = (SearchView) getView();

                if (view != null) {
                    view.playStream(token);
                }
            } catch (DeviceDisconnectedException e) {
                Logger.error(e, "Couldn't stream %s because device is disconnected", mediaInfo.getTitle());
                onDeviceUnavailable();
            }
        }
    }

    @Override
    public void onSuggestionSelected(@NonNull final Suggestion item) {
        // Keys are the string form of MediaInfo.getId, as stored by onMediaLoaded. An unknown id,
        // for example after loadResults cleared the cache, resets the query to empty.
        final MediaInfo mediaInfo = mediaCache.get(item.getId());

        if (mediaInfo != null) {
            streamMedia(mediaInfo);
        } else {
            showSearchQuery("");
        }
    }

    @Override
    public void onQueryChanged(String query) {
        // Cancelling sets a flag instead of detaching the listener from the search service. The
        // flag makes onMediaLoaded ignore any later results.
        for (MediaResultListener listener : activeListeners) {
            listener.cancelled = true;
        }

        activeListeners.clear();

        super.onQueryChanged(query);
    }

    @Override
    protected void searchQuery(String query) {
        try {
            final MediaResultListener mediaCallback = new MediaResultListener();
            // The listener is tracked before the search starts, so a query change during the
            // search can cancel it.
            activeListeners.add(mediaCallback);

            searchService.searchMedia(mediaCallback, query);
        } catch (CacheException e) {
            Logger.debug("Search DMS failed, reason=%s", e.toString());
            // A CacheException is reported to the view as a load failure, while a
            // CastRuntimeException treats the device as unavailable.
            reportError((LoadableView) getView(), e);
        } catch (CastRuntimeException e) {
            Logger.debug(e.toString());
            onDeviceUnavailable();
        }
    }

    @Override
    protected void loadResults() {
        // Clearing the cache means suggestions from an earlier result set no longer resolve in
        // onSuggestionSelected.
        mediaCache.clear();
    }

    class MediaResultListener implements MediaCallback {
        boolean cancelled = false;

        @Override
        public void onMediaLoaded(final MediaInfo mediaInfo) {
            if (!cancelled) {
                mediaCache.put(Integer.toString(mediaInfo.getId()), mediaInfo);
                final int type;

                // Suggestion type codes: VIDEO gives 5, IMAGE gives 6, and AUDIO or any other type
                // gives 4.
                switch (mediaInfo.getMediaType()) {
                    case VIDEO:
                        type = 5;
                        break;
                    case IMAGE:
                        type = 6;
                        break;
                    case AUDIO:
                    default:
                        type = 4;
                        break;
                }

                showMedia(new Suggestion(Integer.toString(mediaInfo.getId()), mediaInfo.getTitle(),
                                         mediaInfo.getMediaType().name(), type));
            }
        }

        /**
         * A status callback stops tracking this listener, so later query changes no longer cancel
         * it.
         */
        @Override
        public void onMediaStatus(final int numElems) {
            activeListeners.remove(this);
        }
    }
}
