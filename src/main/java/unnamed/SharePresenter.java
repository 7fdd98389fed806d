/*
 * Loads the user's shared images page by page through FeedPresenter, turning each ImageModel into
 * a MediaInfo row, and deletes shares on request. fetch, nextOf and show override FeedPresenter's
 * hooks for a page request, its next cursor and its display. A delete runs its API call on the io
 * scheduler and touches the view only on the main thread.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectFeedClient;
import com.selrirex.allconnect.android.model.ImageModel;
import com.selrirex.allconnect.android.model.ImagesModel;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The signed-in user's shared images; signed out, the view shows its login panel.
 */
public class SharePresenter extends FeedPresenter<MyShareView, ImagesModel> {

    public SharePresenter(AuthSession session) {
        super(session);
    }

    @Override
    public void refresh() {
        MyShareView view = getView();
        // Without a view, both the login state and the items wait for a later refresh.
        if (view == null) {
            return;
        }
        boolean loggedIn = session.isLoggedIn();
        view.setLoggedIn(loggedIn);
        if (loggedIn) {
            super.refresh();
        } else {
            view.clearItems();
        }
    }

    @Override
    protected ImagesModel fetch(AllConnectFeedClient client, String next) {
        // next is the cursor taken from the previous page by nextOf; images are requested in the
        // small size.
        return client.apiImagesMyGet(next, null, null, "small");
    }

    @Override
    protected String nextOf(ImagesModel page) {
        return page.getNext();
    }

    @Override
    protected void show(MyShareView view, ImagesModel page) {
        for (ImageModel image : page.getImages()) {
            view.addMedia(toMediaInfo(image));
        }
    }

    public void unshare(MediaInfo mediaInfo) {
        final String id = MediaInfoHelper.getMediaId(mediaInfo);
        // fromCallable defers the delete until subscribe. It runs on an io thread and its result
        // is delivered on the main thread, where the row with the same id is removed if a view is
        // still attached; failures go to onError.
        Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                return session.getClient().apiImagesImageIdDelete(id);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object empty) {
                        MyShareView view = getView();
                        if (view != null) {
                            view.removeItem(id);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        onError(error);
                    }
                });
    }
}
