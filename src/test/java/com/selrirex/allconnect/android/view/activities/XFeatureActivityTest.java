/*
 * Tests XFeatureActivity's shared-photo feed against a local FeedServer. The server serves seven
 * one-byte images, each listed in a tab-separated index with a timestamp, a rating, a tag and an
 * owner, plus a users file that maps one token to one name. setUp starts the server, points the
 * default shared preferences at it, gives the Facebook SDK an executor that runs nothing, and
 * builds the activity. Helpers wait for the pager's four child fragments, sign in with the known
 * token, or share a photo through EnterTagDialog. The tests cover paging, tags, My share, sign-in
 * through Facebook, Google and Twitter, expired tokens, tagged sharing and the camera menu's
 * storage permission.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.selrirex.allconnect.android.view.dialogs.EnterTagDialog;
import com.selrirex.allconnect.android.view.fragments.LatestUploadsFragment;
import com.selrirex.allconnect.android.view.fragments.MyShareFragment;
import com.selrirex.allconnect.android.view.fragments.TagsFragment;
import com.selrirex.allconnect.android.view.fragments.TopRatedFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standins.FeedServer;
import unnamed.MediaInfoHelper;
import unnamed.MediaSource;
import unnamed.MediaType2;
import unnamed.MeRequestCallback;
import unnamed.MyShareView;
import unnamed.SharePresenter;

@RunWith(RobolectricTestRunner.class)
public class XFeatureActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FeedServer server;
    private XFeatureActivity activity;

    @Before
    public void setUp() throws Exception {
        // Seven images: p7 is the newest and the best rated; even ones are tagged cat, p6 and p7 are Tester's.
        StringBuilder index = new StringBuilder();
        // Row i has file pi.jpg, a timestamp, rating i, cat when i is even or dog when odd, and
        // owner Tester when i > 5. For i=6 that gives p6.jpg, 6, cat, Tester.
        for (int i = 1; i <= 7; i++) {
            Files.write(new File(folder.getRoot(), "p" + i + ".jpg").toPath(), new byte[]{1});
            index.append("p").append(i).append(".jpg\t2016-01-0").append(i).append("T00:00:00Z\t").append(i)
                    .append(i % 2 == 0 ? "\tcat\t" : "\tdog\t").append(i > 5 ? "Tester" : "-").append('\n');
        }
        Files.write(new File(folder.getRoot(), "index.txt").toPath(), index.toString().getBytes());
        // The token fbtoken maps to Tester, so the server sees a sign-in with that token as
        // Tester.
        Files.write(new File(folder.getRoot(), "users.txt").toPath(), "fbtoken\tTester\n".getBytes());
        // The third argument, 6, is the page size: the first load shows six of the seven images
        // and loadMore fetches the seventh.
        server = new FeedServer(folder.getRoot(), 0, 6);
        // Writes the server's address into the default preferences, so this must run before the
        // activity is built.
        server.pointAt(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        // No Graph API here: the me-request of a Facebook sign-in is not run.
        Settings.setExecutor(command -> { });
        Settings.setApplicationId("0");
        // Built last, after the server and SDK settings are in place.
        activity = Robolectric.buildActivity(XFeatureActivity.class,
                XFeatureActivity.createIntent(RuntimeEnvironment.getApplication(), "test", "dev")).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Drains the main looper before each 10 ms sleep, for up to 500 rounds (about 5 s), then
     * asserts the condition once more.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(Class<T> type) throws Exception {
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("XFeaturePagerFragment");
        // getFragments can be null before any child is added, hence the null check.
        await(() -> pager.getChildFragmentManager().getFragments() != null
                && pager.getChildFragmentManager().getFragments().size() == 4);
        for (Fragment each : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(each)) {
                return (T) each;
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Opens a Facebook session with fbtoken and waits until the credentials provider lists that
     * token under graph.facebook.com.
     */
    private void signIn() throws Exception {
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("fbtoken", null, null,
                AccessTokenSource.TEST_USER, Collections.<String>emptyList()), null);
        await(() -> "fbtoken".equals(activity.credentialsProvider.getLogins().get("graph.facebook.com")));
    }

    @Test
    public void latestUploadsArePagedAndLoadMoreReachesTheSecondPage() throws Exception {
        LatestUploadsFragment latest = page(LatestUploadsFragment.class);
        // The first page holds six images, newest first, so p7 heads it.
        await(() -> latest.uploadsAdapter.getItemCount() == 6);
        assertEquals("p7", MediaInfoHelper.getMediaId(latest.uploadsAdapter.getItems().get(0)));
        latest.uploadsPresenter.loadMore();
        await(() -> latest.uploadsAdapter.getItemCount() == 7);
        // A third load past the end adds nothing, and the count stays at 7.
        latest.uploadsPresenter.loadMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, latest.uploadsAdapter.getItemCount());
    }

    @Test
    public void aTagOpensItsTopRatedImages() throws Exception {
        TagsFragment tags = page(TagsFragment.class);
        // Two distinct tags, with dog (p1, p3, p5, p7) listed before cat.
        await(() -> tags.tagsAdapter.getItemCount() == 2);
        assertEquals("dog", tags.tagsAdapter.getItems().get(0).getTagModel().getTag());
        // Selecting cat opens TopRatedFragment with p2, p4 and p6, best rated first, so p6 leads.
        tags.onTagSelected("cat");
        shadowOf(Looper.getMainLooper()).idle();
        TopRatedFragment rated = (TopRatedFragment) activity.getSupportFragmentManager().findFragmentByTag("TopRatedFragment");
        await(() -> rated.topRatedAdapter.getItemCount() == 3);
        assertEquals("p6", MediaInfoHelper.getMediaId(rated.topRatedAdapter.getItems().get(0)));
    }

    @Test
    public void signedInMyShareListsMyPhotosUnshareRemovesOneAndSignOutBringsBackTheLogin() throws Exception {
        MyShareFragment share = page(MyShareFragment.class);
        // While signed out, My share shows the login layout, and its sign-in button opens the
        // login-choices dialog.
        await(() -> share.getView().findViewById(R.id.cognito_login_layout).getVisibility() == View.VISIBLE);
        share.getView().findViewById(R.id.aws_sign_in_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SupportedLoginsDialog"));

        signIn();
        // Once signed in, the list holds Tester's two photos, p6 and p7.
        await(() -> share.shareAdapter.getItemCount() == 2);
        share.sharePresenter.unshare(share.shareAdapter.getItems().get(0));
        await(() -> share.shareAdapter.getItemCount() == 1);
        // After a refresh there is still one photo, so the unshare reached the server and not only
        // the adapter.
        share.refresh();
        await(() -> share.shareAdapter.getItemCount() == 1);
        GraphUser me = GraphObject.Factory.create(GraphUser.class);
        me.setName("Tester");
        // The me-request result is delivered by hand because the SDK executor runs nothing. This
        // is what sets the user name.
        new MeRequestCallback(activity).onCompleted(me, null);
        assertEquals("Tester", activity.getUserName());

        // logout clears every login and the user name, and shows the login layout again.
        activity.logout();
        assertTrue(activity.credentialsProvider.getLogins().isEmpty());
        assertEquals("", activity.getUserName());
        assertEquals(View.VISIBLE, share.getView().findViewById(R.id.cognito_login_layout).getVisibility());
    }

    @Test
    public void googleAndTwitterSignInsPutTheirTokensIntoTheLoginsAndKeepTheUserName() throws Exception {
        // Reads the OpenID discovery document from the server and builds an authorization request
        // from it.
        AuthorizationServiceDiscovery discovery = new AuthorizationServiceDiscovery(new JSONObject(new String(
                readFully(new URL(server.url("/openid/.well-known/openid-configuration")).openStream()))));
        AuthorizationRequest request = new AuthorizationRequest.Builder(new AuthorizationServiceConfiguration(discovery),
                "allconnect-feed", "code", Uri.parse("com.selrirex.streambels:/oauth2redirect")).build();
        // AppAuth hands the response on through the app's completion intent, which must bring this activity back.
        Intent redirect = shadowOf(activity.buildAuthIntent(activity, request, discovery)).getSavedIntent()
                .putExtras(new AuthorizationResponse.Builder(request).setAuthorizationCode("fbtoken").build().toIntent());
        assertTrue((redirect.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Delivering the redirect with authorization code fbtoken adds a login under
        // accounts.google.com. The name resolves to Tester, whom users.txt links to that token.
        activity.onNewIntent(redirect);
        await(() -> activity.credentialsProvider.getLogins().containsKey("accounts.google.com"));
        await(() -> "Tester".equals(activity.getUserName()));

        // The Twitter token and secret are stored joined by a semicolon under api.twitter.com, and
        // the session's user name replaces the current one.
        Twitter.getSessionManager().setActiveSession(new TwitterSession(new TwitterAuthToken("tw", "secret"), "Tweeter"));
        activity.onSourceSelected("twitter");
        assertEquals("tw;secret", activity.credentialsProvider.getLogins().get("api.twitter.com"));
        assertEquals("Tweeter", activity.getUserName());
    }

    /**
     * Copies the stream one byte at a time until read returns -1.
     */
    private static byte[] readFully(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void aTokenTheFeedDoesNotKnowOpensTheLogins() throws Exception {
        LatestUploadsFragment latest = page(LatestUploadsFragment.class);
        await(() -> latest.uploadsAdapter.getItemCount() == 6);
        // The server has no user for this token, so the refresh fails and the login-choices dialog
        // opens.
        activity.credentialsProvider.setLogins(Collections.singletonMap("graph.facebook.com", "stale"));
        latest.uploadsPresenter.refresh();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("SupportedLoginsDialog") != null);
    }

    @Test
    public void anUnshareWithoutTokenIsUnauthorizedAndWithAnUnknownOneExpired() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        // A dynamic proxy records the name of each MyShareView method called and returns null, so
        // the presenter is checked without any fragment.
        MyShareView view = (MyShareView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{MyShareView.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        SharePresenter presenter = new SharePresenter(activity.getSession());
        presenter.attach(view, "test");
        MediaInfo mine = MediaInfoHelper.create("p6", "http://127.0.0.1/p6.jpg", null, 6);
        // With no logins the unshare reports onUnauthorized, and with an unknown Facebook token it
        // reports onSessionExpired. removeItem is not called in either case.
        presenter.unshare(mine);
        await(() -> calls.contains("onUnauthorized"));
        activity.credentialsProvider.setLogins(Collections.singletonMap("graph.facebook.com", "stale"));
        presenter.unshare(mine);
        await(() -> calls.contains("onSessionExpired"));
        assertFalse(calls.contains("removeItem"));
    }

    /**
     * Shows EnterTagDialog for a new three-byte local JPEG, types the tag and presses share. The
     * outcome is seen only through a toast.
     */
    private void share(String tag) throws Exception {
        File photo = folder.newFile();
        Files.write(photo.toPath(), new byte[]{9, 8, 7});
        MediaInfo mediaInfo = new MediaInfo.MediaInfoBuilder(MediaType2.IMAGE, MediaSource.LOCAL, photo.getPath(), "image/jpeg").build();
        EnterTagDialog.newInstance(mediaInfo).show(activity.getSupportFragmentManager(), "EnterTagDialog");
        shadowOf(Looper.getMainLooper()).idle();
        EnterTagDialog dialog = (EnterTagDialog) activity.getSupportFragmentManager().findFragmentByTag("EnterTagDialog");
        EditText editor = (EditText) dialog.getView().findViewById(R.id.tag_editor);
        editor.setText(tag);
        dialog.getView().findViewById(R.id.share).performClick();
    }

    @Test
    public void aSignedInShareUploadsThePhotoWithItsFilteredTag() throws Exception {
        signIn();
        // The tag #be ach! is filtered to beach (the '#', the space and the '!' are dropped), so
        // the upload appears under that tag.
        share("#be ach!");
        await(() -> activity.getString(R.string.share_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        activity.onTagSelected("beach");
        shadowOf(Looper.getMainLooper()).idle();
        TopRatedFragment beach = (TopRatedFragment) activity.getSupportFragmentManager().findFragmentByTag("TopRatedFragment");
        await(() -> beach.topRatedAdapter.getItemCount() == 1);
    }

    @Test
    public void anEmptyTagOrASignedOutShareIsRefused() throws Exception {
        signIn();
        // "#" filters to nothing, so the share is refused.
        share("#");
        await(() -> activity.getString(R.string.share_failed).equals(ShadowToast.getTextOfLatestToast()));
        activity.logout();
        // Resetting the toasts makes the next wait see only the toast from the signed-out share,
        // not the earlier failure.
        ShadowToast.reset();
        share("#sea");
        await(() -> activity.getString(R.string.share_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraContentAsksForStorageThenOpensThePhotoLibrary() throws Exception {
        // Without the permission, the first click requests WRITE_EXTERNAL_STORAGE. Once it is
        // granted, the same menu item starts MediaContentActivity.
        shadowOf(activity).clickMenuItem(R.id.action_camera_content);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.action_camera_content);
        assertEquals(MediaContentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
