/*
 * Stand-in for the Dropbox v1 SDK's AndroidAuthSession (not served). Sign-in is a plain stand-in:
 * it succeeds at once with a token issued by standins.DropboxStandIn.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

import standins.DropboxStandIn;

public class AndroidAuthSession {

    private final AppKeyPair keys;
    private String pendingToken;
    private String accessToken;

    public AndroidAuthSession(AppKeyPair keys) {
        this.keys = keys;
    }

    public AndroidAuthSession(AppKeyPair keys, String oauth2AccessToken) {
        this.keys = keys;
        this.accessToken = oauth2AccessToken;
    }

    public void startOAuth2Authentication(Context context) {
        pendingToken = DropboxStandIn.signIn();
    }

    public boolean authenticationSuccessful() {
        return pendingToken != null;
    }

    public String finishAuthentication() throws IllegalStateException {
        if (pendingToken == null) {
            throw new IllegalStateException("Authentication was not successful");
        }
        accessToken = pendingToken;
        pendingToken = null;
        return accessToken;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }
}
