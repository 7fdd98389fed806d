package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.connectivity.ConnectionBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The OpenID authorization service of the Google sign-in. Its connections follow the provider's
 * URLs as the settings give them (http for the provider on this machine).
 */
public class AuthFlowHelper extends AuthorizationService {

    static final ConnectionBuilder CONNECTIONS = new ConnectionBuilder() {
        @Override
        public HttpURLConnection openConnection(Uri uri) throws IOException {
            return (HttpURLConnection) new URL(uri.toString()).openConnection();
        }
    };

    public AuthFlowHelper(Context context) {
        super(context, new AppAuthConfiguration.Builder().setConnectionBuilder(CONNECTIONS).build());
    }

    public void performAuthRequest(AuthorizationRequest request, PendingIntent intent, CustomTabsIntent customTabsIntent) {
        performAuthorizationRequest(request, intent, customTabsIntent);
    }

    public CustomTabsIntent.Builder getIntentBuilder() {
        return createCustomTabsIntentBuilder();
    }
}
