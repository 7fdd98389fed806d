/*
 * Browses Dropbox content through MediaRepository using an OAuth2 token kept in private
 * SharedPreferences. The constructor loads any stored token and reads the app key and secret from
 * string resources. startServer either finishes a session whose authentication succeeded, reuses a
 * stored token, or starts a new authentication; the first path saves the new token, fetches the
 * account display name on an IO thread and connects the repository. startServer must run again
 * after startAuthentication for a successful session to take the first path; searchMedia throws,
 * and stopServer and disconnect do nothing.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.selrirex.streambels.R;

import java.util.Comparator;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DropboxMediaSource implements DirectoryBrowser {

  private final MediaRepository contentBrowser;
  private final Application application;
  private final SharedPreferences prefs;
  private final String appKey;
  private final String appSecret;

  /**
   * Empty string when nothing is stored; startServer tests it with TextUtils.isEmpty, so empty and
   * null both count as no token.
   */
  private String token;
  /**
   * Null until startAuthentication runs; whether it exists and has authenticated picks the
   * startServer branch.
   */
  private AndroidAuthSession dropboxAuth;
  private DropboxListener dropboxListener;

  @Inject
  public DropboxMediaSource(MediaRepository contentBrowser, Application application) {
    this.contentBrowser = contentBrowser;
    this.application = application;

    prefs = application.getSharedPreferences("DropboxPrefs", Context.MODE_PRIVATE);
    token = prefs.getString("PREF_KEY_DROPBOX_TOKEN", "");
    appKey = application.getString(R.string.dropbox_app_key);
    appSecret  = application.getString(R.string.dropbox_app_secret);
  }

  /**
   * Runs the blocking accountInfo request on the subscribing thread, which startServer sets to
   * Schedulers.io.
   */
  private static void fetchDisplayName(DropboxAPI client, Subscriber<? super String> callback) {
    try {
      // Emits the display name through onNext, then calls onCompleted; on a DropboxException it calls
      // onError instead and onCompleted is skipped.
      callback.onNext(client.accountInfo().displayName);
    } catch (DropboxException ex) {
      Logger.error(ex, "Dropbox exception when trying to get account display name");
      callback.onError(ex);
      return;
    }
    callback.onCompleted();
  }

  /**
   * Stores the string under PREF_KEY_DROPBOX_APP; startServer passes the fetched display name
   * here, and commit writes synchronously on the calling thread, the IO thread in that case.
   */
  final void saveAppKey(String appKey) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("PREF_KEY_DROPBOX_APP", appKey);
    editor.commit();
  }

  @Override
  public void browseRoot(Callback callback, Comparator<Object> comparator) {
    SortingCallback sortingCallback = new SortingCallback(callback, comparator);
    // The root is browsed by the DROPBOX source rather than by a device or directory, and no
    // session or token is checked first.
    contentBrowser.browseSource(sortingCallback, MediaSource.DROPBOX, false);
  }

  @Override
  public void browseDirectory(Callback callback, Comparator<Object> comparator, DirectoryInfo path)
          throws CacheException {
    SortingCallback sortingCallback = new SortingCallback(callback, comparator);
    contentBrowser.browseDirectory(sortingCallback, path, false);
  }

  @Override
  public void startServer(final BrowsePresenter.BrowserCallback callback) {
    // Called before any branch, so the path title changes even when authentication later fails.
    callback.onPathTitleChanged();

    dropboxListener = new DropboxListener(new AuthListener(callback));
    // Branch order: a session whose authentication succeeded wins, then a stored token, then a new authentication
    // if no session exists; a session whose authentication failed reports failure.
    if (dropboxAuth != null && dropboxAuth.authenticationSuccessful()) {
      try {
        // If this throws IllegalStateException, the catch below skips saving the token and
        // connecting, and the callback hears nothing after the path title change.
        dropboxAuth.finishAuthentication();
        final DropboxAPI client = new DropboxAPI<>(dropboxAuth);
        // Fetch the account display name in the background and store it.
        Observable.<String>create(subscriber -> fetchDisplayName(client, subscriber))
                .subscribeOn(Schedulers.io())
                .subscribe(this::saveAppKey, error -> { /* logged in fetchDisplayName */ });
        // The display-name fetch runs in the background, so the token is saved and the repository
        // connected without waiting for it.
        token = dropboxAuth.getOAuth2AccessToken();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PREF_KEY_DROPBOX_TOKEN", token);
        editor.commit();
        contentBrowser.connectDropbox(appKey, appSecret, token, dropboxListener);
        callback.onContentsChanged();
      } catch (IllegalStateException e) {
        Logger.warn("Error authenticating: %s", e.toString());
      }
    } else if (!TextUtils.isEmpty(token)) {
      // A stored token is reused as is, with no new authentication.
      contentBrowser.connectDropbox(appKey, appSecret, token, dropboxListener);
      callback.onContentsChanged();
    } else if (dropboxAuth == null) {
      startAuthentication();
    } else {
      // Reached only when a session exists, its authentication did not succeed, and no token is
      // stored.
      callback.onStreamError("Authentication was failed");
    }
  }

  @Override
  public void searchMedia(MediaCallback callback, String query) {
    throw new UnsupportedOperationException();
  }

  @Override public void stopServer() {
  }

  @Override public void disconnect() {
  }

  @Override
  public MediaSource getType() {
    return MediaSource.DROPBOX;
  }

  @Override
  public String getDeviceName() {
    return "Dropbox";
  }

  /**
   * Replaces any existing session with a new one built from the app key pair and launches
   * authentication from the application context; the outcome is checked on the next startServer.
   */
  public void startAuthentication() {
    final AppKeyPair keys = new AppKeyPair(appKey, appSecret);
    dropboxAuth = new AndroidAuthSession(keys);
    dropboxAuth.startOAuth2Authentication(application);
  }

  class AuthListener implements AuthResultListener {
    private final BrowsePresenter.BrowserCallback callback;

    AuthListener(BrowsePresenter.BrowserCallback callback) {
      this.callback = callback;
    }
  }
}
