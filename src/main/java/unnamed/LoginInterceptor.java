package unnamed;

import java.util.Map;

import retrofit.RequestInterceptor;

/**
 * Sends the signed-in login token with a feed request, as the feed client does.
 */
final class LoginInterceptor implements RequestInterceptor {

    private final AuthSession session;

    LoginInterceptor(AuthSession session) {
        this.session = session;
    }

    @Override
    public void intercept(RequestFacade request) {
        Map<String, String> logins = session.getLogins();
        if (!logins.isEmpty()) {
            request.addHeader("Authorization", logins.values().iterator().next());
        }
    }
}
