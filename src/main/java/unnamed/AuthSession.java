/*
 * Builds the feed's signed API client and gives out presenters bound to this session. The
 * constructor sets up a Cognito identity client with no AWS credentials, for the region and
 * endpoint from the settings. It wraps that client in a caching credentials provider and builds
 * the API Gateway client on the feed endpoint with that provider. The sign-in state is read from
 * the provider's logins. attach gives an activity this same Twitter client and provider, so a
 * sign-in made there shows here. The fragment and dialog inject methods create new presenters and
 * adapters on each call.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.selrirex.allconnect.android.AllConnectFeedClient;
import com.selrirex.allconnect.android.model.BaseAPIConfig;
import com.selrirex.allconnect.android.view.activities.XFeatureActivity;
import com.selrirex.allconnect.android.view.adapters.LatestUploadsAdapter;
import com.selrirex.allconnect.android.view.adapters.MyShareAdapter;
import com.selrirex.allconnect.android.view.adapters.TagsAdapter;
import com.selrirex.allconnect.android.view.adapters.TopRatedAdapter;
import com.selrirex.allconnect.android.view.dialogs.EnterTagDialog;
import com.selrirex.allconnect.android.view.fragments.LatestUploadsFragment;
import com.selrirex.allconnect.android.view.fragments.MyShareFragment;
import com.selrirex.allconnect.android.view.fragments.TagsFragment;
import com.selrirex.allconnect.android.view.fragments.TopRatedFragment;
import com.selrirex.streambels.R;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Map;

/**
 * The feed's component: the sign-in state, the feed client and the presenters of its screens.
 */
public final class AuthSession implements LatestUploadsFragment.Component, TopRatedFragment.Component,
        TagsFragment.Component, MyShareFragment.Component, EnterTagDialog.EnterTagDialogInjector {

    private final String deviceId;
    private final StreamService streamService;
    private final CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * One Twitter client per session, handed to activities through attach.
     */
    private final TwitterAuthClient twitterAuthClient = new TwitterAuthClient();
    private final AllConnectFeedClient client;
    private BaseAPIConfig config;

    public AuthSession(AppComponent appComponent, String deviceId) {
        Context context = appComponent.getApplication();
        this.deviceId = deviceId;
        this.streamService = appComponent.getService();
        // Identity calls need no AWS credentials: the identity pool issues credentials through
        // this client.
        AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
        // Regions.fromName throws for an unknown region name, so a bad region resource makes the
        // constructor fail.
        identityClient.setRegion(Region.getRegion(Regions.fromName(context.getString(R.string.cognito_region))));
        identityClient.setEndpoint(setting(context, "cognito_endpoint", R.string.cognito_endpoint));
        // The caching provider keeps the Cognito identity on the device, so a later session with
        // the same pool reuses it.
        this.credentialsProvider = new CognitoCachingCredentialsProvider(context, null,
                context.getString(R.string.cognito_identity_pool_id), null, null, identityClient, null);
        // Requests from the feed client are signed with credentials from this provider.
        this.client = new ApiClientFactory()
                .credentialsProvider(credentialsProvider)
                .endpoint(setting(context, "feed_endpoint", R.string.feed_endpoint))
                .build(AllConnectFeedClient.class);
    }

    /** A feed address: the preference of that name if set, else the resource. */
    static String setting(Context context, String key, int defaultValue) {
        // The preference is read each time it is called, so a changed endpoint takes effect at the
        // next construction.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, context.getString(defaultValue));
    }

    public void attach(XFeatureActivity activity) {
        // Sets the fields directly, so the activity must be attached before it uses them.
        activity.twitterAuthClient = twitterAuthClient;
        activity.credentialsProvider = credentialsProvider;
    }

    public AllConnectFeedClient getClient() {
        return client;
    }

    /** The feed's root document, fetched once; call it off the main thread. */
    public synchronized BaseAPIConfig getConfig() {
        // synchronized, so concurrent first callers make one rootGet. If rootGet throws, config
        // stays null and the next call tries again.
        if (config == null) {
            config = client.rootGet();
        }
        return config;
    }

    public Map<String, String> getLogins() {
        return credentialsProvider.getLogins();
    }

    public boolean isLoggedIn() {
        // Logged in means at least one login token is stored in the provider.
        return !getLogins().isEmpty();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public StreamService getStreamService() {
        return streamService;
    }

    @Override
    public LatestUploadsFragment injectFragment(LatestUploadsFragment fragment) {
        // Each fragment gets a new presenter on this session: fragments share the client and
        // sign-in state, not presenter state.
        fragment.uploadsPresenter = new UploadsPresenter(this);
        fragment.uploadsAdapter = new LatestUploadsAdapter();
        return fragment;
    }

    @Override
    public TopRatedFragment injectFragment(TopRatedFragment fragment) {
        fragment.topRatedPresenter = new TopRatedPresenter(this);
        fragment.topRatedAdapter = new TopRatedAdapter();
        return fragment;
    }

    @Override
    public TagsFragment injectFragment(TagsFragment fragment) {
        fragment.tagsPresenter = new TagsPresenter(this);
        fragment.tagsAdapter = new TagsAdapter();
        return fragment;
    }

    @Override
    public MyShareFragment injectFragment(MyShareFragment fragment) {
        fragment.sharePresenter = new SharePresenter(this);
        fragment.shareAdapter = new MyShareAdapter();
        return fragment;
    }

    @Override
    public EnterTagDialog inject(EnterTagDialog dialog) {
        // The tag dialog's presenter is created the same way, bound to this session.
        dialog.presenter = new TagUploadPresenter(this);
        return dialog;
    }
}
