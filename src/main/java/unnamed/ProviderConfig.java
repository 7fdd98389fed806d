/*
 * Describes one OpenID sign-in provider, built from app resources: the discovery URI, client id,
 * redirect URI and scope. signIn starts the flow by fetching the provider's configuration from the
 * discovery URI.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.selrirex.allconnect.android.view.activities.AWSLoginActivity;
import com.selrirex.streambels.R;

import net.openid.appauth.AuthorizationServiceConfiguration;

import java.util.Collections;
import java.util.List;

/**
 * An OpenID provider of the sign-in: its discovery document, client id, redirect and scope.
 */
public class ProviderConfig {

    private final Uri discoveryUri;
    private final String clientId;
    private final Uri redirectUri;
    private final String scope;

    private ProviderConfig(Uri discoveryUri, String clientId, Uri redirectUri, String scope) {
        this.discoveryUri = discoveryUri;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.scope = scope;
    }

    /**
     * Returns a one-element list holding the Google provider. The discovery URI is looked up
     * through AuthSession.setting under the key google_discovery_uri with the matching resource
     * id. Client id, redirect URI and scope are read directly from string resources.
     */
    public static List<ProviderConfig> getAll(Context context) {
        return Collections.singletonList(new ProviderConfig(
                Uri.parse(AuthSession.setting(context, "google_discovery_uri", R.string.google_discovery_uri)),
                context.getString(R.string.google_client_id),
                Uri.parse(context.getString(R.string.google_redirect_uri)),
                context.getString(R.string.google_scope)));
    }

    public String getClientId() {
        return clientId;
    }

    public Uri getRedirectUri() {
        return redirectUri;
    }

    public String getScope() {
        return scope;
    }

    /**
     * AppAuth fetches the discovery document asynchronously and reports either the configuration
     * or an error to callback. Its connections come from AuthFlowHelper.CONNECTIONS.
     */
    public void signIn(AWSLoginActivity activity, AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback) {
        AuthorizationServiceConfiguration.fetchFromUrl(discoveryUri, callback, AuthFlowHelper.CONNECTIONS);
    }
}
