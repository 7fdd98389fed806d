/*
 * Base activity that signs the user in through Facebook, Twitter or a Google OpenID flow and hands
 * each provider's token to a shared Cognito credentials provider under a provider key.
 * onSourceSelected routes a choice to its login. Facebook results return through the status
 * callback to onFacebookStateChanged, and Twitter results through onActivityResult to the Twitter
 * client. The OpenID flow goes through onNewIntent, a code-for-token exchange and onTokenResponse,
 * which stores the ID token and schedules a Timer that repeats the exchange at expiry. Auth state
 * and user info survive recreation through onSaveInstanceState and onCreate, and subclasses supply
 * the UI refreshes and the auth completion intent.
 */
package com.selrirex.allconnect.android.view.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.selrirex.streambels.R;
import com.selrirex.allconnect.android.view.dialogs.SupportedLoginsDialog;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import net.openid.appauth.AuthorizationException;
import unnamed.AuthFlowHelper;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.AuthState;
import unnamed.Logger;
import unnamed.MeRequestCallback;
import unnamed.OpenIdRefreshTask;
import unnamed.PostUserInfoRunnable;
import unnamed.ProviderConfig;
import unnamed.ServiceListener;
import unnamed.SessionCallbackFactory;
import unnamed.TokenExchangeCallback;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import unnamed.ToastHelper;
import unnamed.TwitterLoginCallback;
import unnamed.UserInfoCallback;

public abstract class AWSLoginActivity
        extends BaseActivity
        implements SupportedLoginsDialog.SupportedLoginsCallbacks
{
    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back as JSON strings.
     */
    private static final String KEY_AUTH_STATE = "authState";
    private static final String KEY_USER_INFO = "userInfo";
    /**
     * Intent extra holding the discovery document as JSON; onNewIntent treats an intent carrying
     * it as the auth redirect, and parseDiscoveryDoc parses it.
     */
    private static final String EXTRA_AUTH_SERVICE_DISCOVERY = "authServiceDiscovery";

    /**
     * Set after a successful token response and cleared by logoutGoogle; while true, onStart
     * refreshes the OpenID tokens.
     */
    private boolean openIdTokenReceived = false;
    private RefreshTask refreshTask;
    /**
     * Daemon timer that fires RefreshTask at the access token's expiry; it is replaced on each
     * scheduling and cancelled by logoutGoogle and onDestroy.
     */
    private Timer refreshTimer;

    /**
     * This class never assigns these injected fields, so every login, logout and token path needs
     * them set first.
     */
    @Inject public TwitterAuthClient twitterAuthClient;
    @Inject public CognitoCachingCredentialsProvider credentialsProvider;

    /**
     * First entry of ProviderConfig.getAll in onCreate; stays null when that list is empty.
     */
    private ProviderConfig authService;
    private AuthFlowHelper authorizationService;

    /**
     * Null until onCreate restores it or onNewIntent builds it from a redirect; logoutGoogle
     * resets it. exchangeAuthCode, onTokenResponse and fetchUserInfo dereference it.
     */
    @Nullable
    private AuthState authState;
    private SharedPreferences prefs;

    /**
     * Set through setUserInfo and kept across recreation as a JSON string.
     */
    private JSONObject userInfo;

    private Session.StatusCallback facebookStatusCallback;
    private UiLifecycleHelper facebookUiHelper;
    private Callback<TwitterSession> twitterCallback;

    /**
     * Handed to authService.signIn, which reports the provider's service configuration back
     * through it.
     */
    final AuthorizationServiceConfiguration.RetrieveConfigurationCallback authCallback = new ServiceListener(this);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Private store for the saved user name; saveUserName and getUserName need onCreate to
        // have run.
        prefs = getSharedPreferences("ALLCONNECTFEED", Context.MODE_PRIVATE);
        facebookStatusCallback = SessionCallbackFactory.create(this);
        twitterCallback = new TwitterLoginCallback(this);

        authorizationService = new AuthFlowHelper(this);

        // A malformed saved string is logged and leaves its field null, so recreation goes on
        // without that state.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_AUTH_STATE)) {
                try {
                    authState = AuthState.jsonDeserialize(savedInstanceState.getString(KEY_AUTH_STATE));
                } catch (JSONException ex) {
                    Logger.logError("Malformed authorization JSON saved", ex);
                }
            }

            if (savedInstanceState.containsKey(KEY_USER_INFO)) {
                try {
                    userInfo = new JSONObject( savedInstanceState.getString(KEY_USER_INFO));
                } catch (JSONException ex) {
                    Logger.logError("Failed to parse saved user info JSON", ex);
                }
            }
        }

        List<ProviderConfig> configList = ProviderConfig.getAll(this);
        if (configList.size() > 0) {
            authService = configList.get(0);
        }
        // The lifecycle methods below forward to this helper, because the Facebook SDK tracks its
        // session through those calls.
        facebookUiHelper = new UiLifecycleHelper(this, facebookStatusCallback);
        facebookUiHelper.onCreate(savedInstanceState);
    }

    /**
     * Reached from the status callback through forwardFacebookSession.
     */
    private void handleFacebookSession(Session session, SessionState state, Exception exception) {
        onFacebookStateChanged(session, state, exception);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.log("AWSLoginActivity, onStart called...");
        Logger.log("AWSLoginActivity, mAuthState=%s", (authState == null ? "null" : "not null"));

        if (null != authState) {
            Logger.log("AWSLoginActivity, mAuthState %s", (authState.isAuthorized() ? "is Authorized" : "not Authorized"));
        }

        // A start triggers a refresh-token exchange only when this instance already received
        // tokens; the result arrives later in onTokenResponse.
        if (null != authState && authState.isAuthorized()) {
            if (this.openIdTokenReceived) {
                exchangeAuthCode();
            }
        }

        // Runs on every start, whether or not a refresh began.
        refreshLoginState();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.log("AWSLoginActivity, onNewIntent called...");
        // Stores the intent so that later getIntent calls see this one.
        setIntent(intent);
        Logger.log("AWSLoginActivity, EXTRA_AUTH_SERVICE_DISCOVERY=%s", (getIntent().getStringExtra(EXTRA_AUTH_SERVICE_DISCOVERY) == null ? "null" : "not null"));

        // Handles the auth redirect only when no authorized auth state exists yet and the discovery
        // extra is present. Any other intent is just stored.
        if((authState == null || !authState.isAuthorized()) && intent.getStringExtra(EXTRA_AUTH_SERVICE_DISCOVERY) != null) {
            Logger.log( "AWSLoginActivity, EXTRA_AUTH_SERVICE_DISCOVERY=%s", getIntent().getStringExtra(EXTRA_AUTH_SERVICE_DISCOVERY));
            for(String s: intent.getExtras().keySet()){
                Object value = intent.getExtras().get(s);
                Logger.log(String.format("%s (%s)", s, value.getClass().getName()));
            }

            AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
            AuthorizationException ex = AuthorizationException.fromIntent(intent);

            Logger.log("AuthorizationResponse is %s", (response == null ? "null" : "not null"));
            Logger.log("AuthorizationException is %s", (ex == null ? "null" : "not null"));

            // The new AuthState records either the response or the exception, and it replaces any
            // earlier unauthorized state.
            this.authState = new AuthState(response, ex);

            // Only a successful response starts the code exchange; on failure the state keeps the
            // exception and nothing is exchanged.
            if (response != null) {
                Logger.log("Received AuthorizationResponse. in onStart");
                handleAuthResponse(response);
            } else {
                Logger.log("Authorization failed: " + ex);
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.facebookUiHelper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Null values are simply not written, so onCreate finds no key and leaves the field null.
        if (this.authState != null) {
            outState.putString(KEY_AUTH_STATE, this.authState.jsonSerializeString());
        }

        if (userInfo != null) {
            outState.putString(KEY_USER_INFO, this.userInfo.toString());
        }

        super.onSaveInstanceState(outState);
        this.facebookUiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                  int resultCode,
                                  Intent data) {

        // facebook..
        this.facebookUiHelper.onActivityResult(requestCode, resultCode, data);
        // twitter..
        if (requestCode == this.twitterAuthClient.getRequestCode()) {
            // The Twitter client receives only results carrying its own request code, and all
            // other codes go to the superclass. The Facebook helper sees every result first.
            this.twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.facebookUiHelper.onPause();
    }

    @Override
    protected void onStop() {
        // The helper stops before the superclass does.
        this.facebookUiHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.facebookUiHelper.onDestroy();
        // Cancels any pending refresh so that no exchange fires after the activity is gone.
        if (refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * refreshLoginState runs on every start, after logins and after logout; in this class
     * refreshLoginUi runs only after a login completes.
     */
    protected abstract void refreshLoginUi();
    public abstract void refreshLoginState();

    /**
     * Builds the PendingIntent that the auth flow fires on completion; the discovery document may
     * be null.
     */
    public abstract PendingIntent buildAuthIntent(@NonNull Context uri,
                                            @NonNull AuthorizationRequest request,
                                            @Nullable AuthorizationServiceDiscovery discoveryDoc);

    protected void onFacebookStateChanged(Session session,
                                          SessionState sessionState,
                                          Exception exception) {
        // Only an opened session stores the token and asks for the profile asynchronously. Of the
        // other states, only CLOSED gives feedback; CLOSED_LOGIN_FAILED and the rest are ignored.
        if (sessionState.isOpened()) {
            saveFacebookToken(session.getAccessToken());
            Request.newMeRequest(session, new MeRequestCallback(this)).executeAsync();
            refreshLoginState();
            refreshLoginUi();
        } else if (sessionState == SessionState.CLOSED) {
            // User logged out
            Logger.log("Facebook logged out");
            ToastHelper.show(this, R.string.toast_message_signed_out_of_facebook);
        }
    }

    private void saveFacebookToken(String fbAccessToken) {
        Logger.log("Facebook Logged in");

        Map<String, String> providers = new HashMap<>();
        // The token goes in under graph.facebook.com, which logout later matches by the word
        // facebook; the provider receives a map holding only this entry.
        providers.put("graph.facebook.com", fbAccessToken);
        credentialsProvider.setLogins(providers);
    }

    protected void loginWithGoogle() {
        // Needs authService from onCreate; the sign-in result arrives asynchronously through
        // authCallback.
        authService.signIn(this, authCallback);
    }

    private void launchAuthRequest(@NonNull AuthorizationServiceConfiguration serviceConfiguration, @NonNull ProviderConfig providerConfig) {
        // The "code" response type makes the redirect return an authorization code, which
        // handleAuthResponse later exchanges for tokens.
        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(
                        serviceConfiguration,
                        providerConfig.getClientId(),
                        "code",
                        providerConfig.getRedirectUri());

        AuthorizationRequest authRequest = authRequestBuilder.setScope(providerConfig.getScope()).build();

        Logger.log("Making auth request to " + serviceConfiguration.authorizationEndpoint);

        Context packageContext = this;
        // The subclass builds the completion intent from the request and the optional discovery
        // document.
        PendingIntent intent = buildAuthIntent(packageContext, authRequest, serviceConfiguration.discoveryDoc);
        authorizationService.performAuthRequest(authRequest, intent, authorizationService.getIntentBuilder().setToolbarColor(Color.RED).build());
    }


    private static @Nullable
    AuthorizationServiceDiscovery parseDiscoveryDoc(Intent intent) {
        // Returns null when the extra is absent; a document that is present but malformed or
        // lacking required fields throws IllegalStateException instead.
        if (!intent.hasExtra(EXTRA_AUTH_SERVICE_DISCOVERY)) {
            return null;
        }

        String discoveryJson = intent.getStringExtra(EXTRA_AUTH_SERVICE_DISCOVERY);
        try {
            return new AuthorizationServiceDiscovery(new JSONObject(discoveryJson));
        } catch (JSONException | AuthorizationServiceDiscovery.MissingArgumentException ex) {
            throw new IllegalStateException("Malformed JSON in discovery doc");
        }
    }

    private void exchangeAuthCode() {
        // Builds a refresh-token request from the current state; onStart and RefreshTask call it
        // only after tokens were received.
        TokenRequest tokenExchangeRequest = authState.createTokenRefreshRequest();
        requestTokenExchange(tokenExchangeRequest);
    }

    private void handleAuthResponse(@NonNull AuthorizationResponse response) {
        // First exchange, which trades the authorization code from the redirect for tokens.
        TokenRequest tokenExchangeRequest = response.createTokenExchangeRequest();
        requestTokenExchange(tokenExchangeRequest);
    }

    private void requestTokenExchange(TokenRequest tokenExchangeRequest) {
        // Both exchange kinds share this path, and the result comes back through a
        // TokenExchangeCallback built with this activity.
        authorizationService.performTokenRequest(tokenExchangeRequest, new TokenExchangeCallback(this));
    }

    private void onTokenResponse(@Nullable TokenResponse tokenResponse,
                                @Nullable AuthorizationException authException) {
        Logger.log("Token request complete");
        // update merges the new tokens, or records the exception, into the existing state.
        authState.update(tokenResponse, authException);
        if (authState.isAuthorized()) {
            // Authorized without an access token only logs; nothing is stored or scheduled.
            if (authState.getAccessToken() == null) {
                Logger.log("receivedTokenResponse, no access token");
            } else {
                Long expiresAt = authState.getAccessTokenExpirationTime();
                String expiresAtString = null;
                // A missing expiry leaves the string null, and scheduleTokenRefresh then sets no
                // timer.
                if (expiresAt != null) {
                    expiresAtString =
                            DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).
                                    format(new Date(expiresAt));
                }
                Logger.log("receivedTokenResponse, token expires at: %s", expiresAtString);

                Map<String, String> providers = new HashMap<>();
                // The ID token, not the access token, goes to the credentials provider, under the
                // accounts.google.com key that logout matches by the word google.
                providers.put("accounts.google.com", authState.getIdToken());
                credentialsProvider.setLogins(providers);

                this.openIdTokenReceived = true;

                //noinspection unchecked
                (new OpenIdRefreshTask(this)).execute();

                Logger.log("Schedule refresh openid token task at:%d", expiresAt);
                // Each successful response schedules the next refresh at the new expiry. The chain
                // RefreshTask, exchangeAuthCode, onTokenResponse therefore repeats until
                // logoutGoogle or onDestroy cancels the timer.
                scheduleTokenRefresh(expiresAt != null ? new Date(expiresAt) : null);

                refreshLoginState();
                refreshLoginUi();
            }
        }
    }

    private void scheduleTokenRefresh(Date expiresAt) {
        // A null expiry does nothing at all, so any existing timer keeps running.
        if (expiresAt != null) {
            // Daemon timer, so it does not keep the process alive. Each call cancels any earlier
            // Timer, then creates a new one and overwrites the reference.
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer(true /* isDaemon */);
            refreshTask = new RefreshTask();
            // A one-shot schedule at a Date; a date already past runs the task immediately.
            refreshTimer.schedule(refreshTask, expiresAt);
        }
    }

    /**
     * Runs on the Timer's own background thread, so the exchange starts off the main thread.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // openId token refresh..
            exchangeAuthCode();
        }
    }

    private void fetchUserInfo() {
        if (authState.getAuthorizationServiceConfiguration() == null) {
            Logger.logError("Cannot make userInfo request without service configuration");
        }
        // performActionWithFreshTokens refreshes the access token first when it is expired, then
        // runs the callback, which is built with this activity.
        authState.performActionWithFreshTokens(authorizationService, new UserInfoCallback(this));
    }

    private static String readStreamToString(InputStream inputStream)
            throws IOException {
        // Reads in 1024-char chunks with the platform default charset and appends only the chars
        // each read returned; for example, 2500 chars arrive as 1024, 1024 and 452. The stream
        // stays open, so the caller owns closing it.
        java.io.BufferedReader bufferReader = new java.io.BufferedReader(new java.io.InputStreamReader(inputStream));
        int bufferSize = 1024;
        char[] buffer = new char[bufferSize];
        java.lang.StringBuilder out = new java.lang.StringBuilder();
        int charsRead;
        while ((charsRead = bufferReader.read(buffer)) != -1) {
            out.append(buffer, 0, charsRead);
        }
        return out.toString();
    }

    private void postUserInfoToMain(final JSONObject result) {
        // Posting to the main looper lets a background callback hand user info to code that must
        // run on the main thread.
        new Handler(Looper.getMainLooper()).post(new PostUserInfoRunnable(this, result));
    }

    protected void loginWithTwitter(){
        this.twitterAuthClient.authorize(this, twitterCallback);
    }

    protected void loginWithFacebook(){
        Session session = Session.getActiveSession();
        // An already open session reuses its token without the login UI. Otherwise
        // openActiveSession shows the login with three read permissions and reports through
        // facebookStatusCallback.
        if (session != null && session.isOpened()) {
            String fbAccessToken = session.getAccessToken();
            saveFacebookToken(fbAccessToken);
            refreshLoginState();
            refreshLoginUi();
            ToastHelper.show(this, R.string.toast_message_signed_in_to_facebook);
        } else {
            Session.openActiveSession(this, true, Arrays.asList("public_profile", "user_photos", "user_videos"), facebookStatusCallback);
        }
    }

    @Override
    public void onSourceSelected(String source) {
        // Matching ignores case, so "Google" also starts the OpenID flow; any other source does
        // nothing.
        if ("facebook".equalsIgnoreCase(source)) {
            loginWithFacebook();
        } else if ("twitter".equalsIgnoreCase(source)) {
            loginWithTwitter();
        } else if ("google".equalsIgnoreCase(source)) {
            loginWithGoogle();
        }
    }

    @Override
    public void logout() {
        // Keys are matched by substring, so graph.facebook.com runs logoutFacebook and
        // accounts.google.com runs logoutGoogle; a key naming none of the three is only logged.
        // The provider is cleared after the loop.
        Set<String> keyset = credentialsProvider.getLogins().keySet();
        for (String key : keyset) {
            Logger.log("key=%s", key);
            if (key.toLowerCase().contains("facebook")) {
                logoutFacebook();
            }
            else if (key.toLowerCase().contains("twitter")) {
                logoutTwitter();
            }
            else if (key.toLowerCase().contains("google")) {
                logoutGoogle();
            }
        }
        credentialsProvider.clear();
        refreshLoginState();
    }

    private void logoutGoogle() {
        // Cancelling ends the refresh chain; a later token response creates a new Timer, because a
        // cancelled Timer cannot schedule again.
        if (null != refreshTimer) {
            refreshTimer.cancel();
        }
        this.openIdTokenReceived = false;

        // With the state null and the flag false, onStart stops refreshing and onNewIntent accepts
        // a fresh redirect.
        authState = null;
        saveUserName("");
    }

    private void logoutTwitter(){
        // createInstance must come before CookieManager on older Android versions; the WebView
        // session cookies are cleared along with the SDK's active session.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        Twitter.getSessionManager().clearActiveSession();
        Twitter.logOut();

        saveUserName("");
    }

    private void logoutFacebook(){
        Session session = Session.getActiveSession();
        // With no active session, a new one is made active and closed so that stored token
        // information is still cleared; an already closed session is left alone.
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(getApplicationContext());
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
        saveUserName("");
    }

    private void saveUserName(String userName){
        Logger.log("AWSLoginActivity, save username:%s", userName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AllConnectFeedUserName", userName);
        // commit writes synchronously, and its success result is ignored.
        editor.commit();
    }

    public String getUserName(){
        // Returns an empty string when no name was saved, the same value every logout stores.
        String userName = prefs.getString("AllConnectFeedUserName", "");
        Logger.log("AWSLoginActivity, getUserName:%s", userName);
        return userName;
    }

    public static void forwardFacebookSession(AWSLoginActivity activity, Session session, SessionState state, Exception exception) {
        activity.handleFacebookSession(session, state, exception);
    }

    /**
     * Static accessors used by the callback classes.
     */

    public static void startAuthRequest(AWSLoginActivity activity, AuthorizationServiceConfiguration serviceConfiguration, ProviderConfig config) {
        activity.launchAuthRequest(serviceConfiguration, config);
    }

    public static void handleTokenResponse(AWSLoginActivity activity, @Nullable TokenResponse tokenResponse, @Nullable AuthorizationException authException) {
        activity.onTokenResponse(tokenResponse, authException);
    }

    public static void saveUserNameFrom(AWSLoginActivity activity, String userName) {
        activity.saveUserName(userName);
    }

    public static void postUserInfo(AWSLoginActivity activity, JSONObject result) {
        activity.postUserInfoToMain(result);
    }

    /**
     * Null when onCreate found no provider config.
     */
    public static ProviderConfig getAuthService(AWSLoginActivity activity) {
        return activity.authService;
    }

    /**
     * Returns the same object it stores.
     */
    public static JSONObject setUserInfo(AWSLoginActivity activity, JSONObject userInfo) {
        activity.userInfo = userInfo;
        return userInfo;
    }

    public static void fetchUserInfoFor(AWSLoginActivity activity) {
        activity.fetchUserInfo();
    }

    public static String readStream(InputStream stream) throws IOException {
        return readStreamToString(stream);
    }

    public static JSONObject getUserInfo(AWSLoginActivity activity) {
        return activity.userInfo;
    }

    /**
     * Follows the same null and exception rules as parseDiscoveryDoc.
     */
    public static AuthorizationServiceDiscovery parseDiscoveryIntent(Intent intent) {
        return parseDiscoveryDoc(intent);
    }
}
