/*
 * Receives the AppAuth token exchange result and passes the response and exception, unchanged, to
 * the login activity's static handler together with the activity given at construction.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.AWSLoginActivity;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

public final class TokenExchangeCallback implements AuthorizationService.TokenResponseCallback {
    private final AWSLoginActivity activity;

    public TokenExchangeCallback(AWSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex) {
        AWSLoginActivity.handleTokenResponse(activity, response, ex);
    }
}
