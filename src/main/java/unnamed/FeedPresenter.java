/*
 * Drives a feed list view through RxJava. onAttach calls refresh, which cancels any load in flight
 * and fetches the first page with a clear. loadMore fetches from the stored cursor, but only while
 * no load is running. Each load reads the image config and calls the subclass's fetch off the main
 * thread. Back on the main thread it stores nextOf's cursor and passes the page to show.
 * Subclasses build items with toMediaInfo, which needs the config a load stored, and failures go
 * to onError, which maps HTTP 401 and 403 to view callbacks.
 */
package unnamed;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.selrirex.allconnect.android.AllConnectFeedClient;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.model.BaseAPIConfigImages;
import com.selrirex.allconnect.android.model.ImageModel;
import com.selrirex.allconnect.android.model.ImageThumbnailsModel;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A paged list of the feed: loads a page on the io thread and shows it on the main thread. The
 * page's next cursor is kept for loadMore; refresh starts over.
 */
public abstract class FeedPresenter<V extends FeedView, P> extends BasePresenter<V> {

    /**
     * Supplies the config, client, stream service and device id that loads and clicks use.
     */
    protected final AuthSession session;
    /**
     * Image base URLs from the session config. This is set only inside a load's background step,
     * so toMediaInfo and getThumbnailBaseUrl need a load to have run first.
     */
    private BaseAPIConfigImages images;
    /**
     * Cursor of the next page, as returned by nextOf. While it is null, loadMore does nothing.
     */
    private String next;
    /**
     * The current or last load; cancel and loadMore check it.
     */
    private Subscription subscription;

    protected FeedPresenter(AuthSession session) {
        this.session = session;
    }

    /** Fetches one page; null next is the first page. Runs on the io thread. */
    protected abstract P fetch(AllConnectFeedClient client, String next);

    protected abstract String nextOf(P page);

    protected abstract void show(V view, P page);

    @Override
    protected void onAttach(V view) {
        // Each attach starts again from the first page.
        refresh();
    }

    @Override
    protected void onDetach(V view) {
        // Stops a pending load so its result isn't delivered after the view has gone.
        cancel();
    }

    public void refresh() {
        // Cancelling first keeps an older load from delivering its page after the list has been
        // cleared.
        cancel();
        load(null, true);
    }

    public void loadMore() {
        // A finished or failed RxJava subscription reports isUnsubscribed, so only one load runs
        // at a time. A scroll during a load is ignored, not queued.
        if (next != null && (subscription == null || subscription.isUnsubscribed())) {
            load(next, false);
        }
    }

    private void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * A null cursor asks fetch for the first page; clear empties the view before the page is
     * shown.
     */
    private void load(final String cursor, final boolean clear) {
        V view = getView();
        // With no view attached, nothing is loaded and next stays as it was.
        if (view == null) {
            return;
        }
        view.onLoadStarted();
        subscription = Observable.fromCallable(new Callable<P>() {
            @Override
            public P call() {
                // Read again on every load, so the URL helpers use the config that was current at
                // fetch time.
                images = session.getConfig().getImages();
                return fetch(session.getClient(), cursor);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<P>() {
                    @Override
                    public void call(P page) {
                        // Stored from every successful page; a null from nextOf ends paging.
                        next = nextOf(page);
                        V view = getView();
                        if (view != null) {
                            // Only refresh clears, so pages from loadMore are appended to what is
                            // shown.
                            if (clear) {
                                view.clearItems();
                            }
                            show(view, page);
                            view.onLoadFinished();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // next is left unchanged, so a later loadMore retries the same cursor.
                        onError(error);
                    }
                });
    }

    protected void onError(Throwable error) {
        V view = getView();
        if (view == null) {
            return;
        }
        // The loading state is ended before the error is classified, for every kind of error.
        view.onLoadFinished();
        // Errors other than ApiClientException get status 0 and are only logged; for example, an
        // IOException thrown by fetch ends up in the log.
        int status = error instanceof ApiClientException ? ((ApiClientException) error).getStatusCode() : 0;
        if (status == 401) {
            view.onUnauthorized();
        } else if (status == 403) {
            view.onSessionExpired();
        } else {
            Logger.error(error, "Feed request failed");
        }
    }

    protected MediaInfo toMediaInfo(ImageModel image) {
        // Without thumbnails, the full path doubles as the small thumbnail: a path of /a.jpg gives
        // the small base URL followed by /a.jpg.
        String small = image.getThumbnails() != null ? image.getThumbnails().getSmall() : image.getPath();
        // URLs are built by plain concatenation, so the base URL and the path must join with
        // exactly one slash between them.
        return MediaInfoHelper.create(image.getId(), images.getContentBaseUrl() + image.getPath(),
                images.getThumbnailBaseUrls().getSmall() + small, image.getVotes());
    }

    /**
     * Like the ImageModel version, but the small path comes straight from the model, with no
     * fallback.
     */
    protected MediaInfo toMediaInfo(ImageThumbnailsModel image) {
        return MediaInfoHelper.create(image.getId(), images.getContentBaseUrl() + image.getPath(),
                images.getThumbnailBaseUrls().getSmall() + image.getSmall(), image.getVotes());
    }

    protected String getThumbnailBaseUrl() {
        return images.getThumbnailBaseUrls().getSmall();
    }

    /** Streams the list from the clicked image to the feed's device. */
    public void onItemClicked(List<MediaInfo> items, int position) {
        try {
            // Plays the whole list, starting at position, on the session's device. The token goes
            // to the view only if the view is a MediaListView.
            StreamToken token = session.getStreamService().playImagesFrom(session.getDeviceId(), items, position);
            V view = getView();
            if (view instanceof MediaListView) {
                ((MediaListView) view).onStreamTokenSelected(token);
            }
        } catch (DeviceDisconnectedException e) {
            // A disconnected device is only logged; the view gets no callback.
            Logger.error(e, "Couldn't stream because device is disconnected");
        }
    }
}
