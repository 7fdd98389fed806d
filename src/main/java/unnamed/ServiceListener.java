/*
 * Callback for AppAuth's configuration fetch; it hands a fetched configuration, with the
 * activity's authorization service, to AWSLoginActivity.startAuthRequest.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.AWSLoginActivity;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceConfiguration;

/**
 * Starts the authorization request once the provider's configuration is fetched.
 */
public final class ServiceListener implements AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
    private final AWSLoginActivity activity;

    public ServiceListener(AWSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration configuration, AuthorizationException ex) {
        // A null configuration means the fetch failed: the exception is logged and no request
        // starts.
        if (configuration == null) {
            Logger.logError("Failed to retrieve the provider configuration", ex);
            return;
        }
        AWSLoginActivity.startAuthRequest(activity, configuration, AWSLoginActivity.getAuthService(activity));
    }
}
