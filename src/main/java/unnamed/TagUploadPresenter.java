/*
 * Shares a local photo under a tag. share strips one leading '#', reads the API base URL from the
 * session's config on an io thread, then on the main thread builds a Retrofit client and uploads
 * the file with the tag. The caller attaches and detaches the view. Each callback checks it for
 * null, so results arriving after detachView are dropped.
 */
package unnamed;

import com.selrirex.allconnect.android.model.XFeatureApi;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Uploads a photo with its tag to the feed's api_base_url as the signed-in user.
 */
public class TagUploadPresenter {

    private final AuthSession session;
    /**
     * Set by attachView and cleared by detachView; null means there is no view to report to.
     */
    private TagUploadView view;

    public TagUploadPresenter(AuthSession session) {
        this.session = session;
    }

    public void attachView(TagUploadView view, String tag) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void share(final MediaInfo mediaInfo, String tags) {
        // Without a view nothing starts, since no progress or result could be shown.
        if (view == null) {
            return;
        }
        // For example "#sunset" becomes "sunset"; only one '#' is removed, so "##a" becomes "#a".
        final String tag = tags.startsWith("#") ? tags.substring(1) : tags;
        // A bare "#" or empty text is rejected before any config or network work starts.
        if (tag.isEmpty()) {
            view.onError(new IllegalArgumentException("Empty tag"));
            return;
        }
        view.showProgress();
        // The config lookup runs on Schedulers.io(), and its URL is delivered to the main thread
        // before the upload is built.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return session.getConfig().getApiBaseUrl();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String apiBaseUrl) {
                        upload(apiBaseUrl, mediaInfo, tag);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // The view may have been detached while the lookup ran.
                        if (view != null) {
                            view.onError(error);
                        }
                    }
                });
    }

    private void upload(String apiBaseUrl, MediaInfo mediaInfo, String tag) {
        // A new RestAdapter is built for every upload, so it uses the base URL just read;
        // LoginInterceptor, given the session, is applied to each request.
        XFeatureApi api = new RestAdapter.Builder()
                .setEndpoint(apiBaseUrl)
                .setRequestInterceptor(new LoginInterceptor(session))
                .build()
                .create(XFeatureApi.class);
        File file = new File(mediaInfo.getUrl().replaceFirst("^file://", ""));
        // The file goes up with the MIME type from MediaInfo and the tag as a plain string part.
        api.uploadImage(new TypedFile(mediaInfo.getMimeType(), file), new TypedString(tag), new Callback<XFeatureApi.Image>() {
            @Override
            public void success(XFeatureApi.Image image, Response response) {
                // Success and failure each report only if a view is still attached.
                if (view != null) {
                    view.onSuccess();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (view != null) {
                    view.onError(error);
                }
            }
        });
    }
}
