/*
 * Shadows WebView so that loading, back, forward and reload actually try to fetch the page and
 * then report to the app's clients in the order a phone does. Each navigation first updates
 * ShadowWebView's own state. It then calls open, which posts the report onto the main looper, and
 * there fetch decides between success and a WebViewClient error code.
 */
package com.selrirex.allconnect.android.host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * The phone's WebView for the host (Robolectric's loads nothing): a page is fetched, goes into the
 * history (back and forward move in it), and the app's clients hear of it as on a phone: visited
 * history, progress, page started and finished, or the error when it can't be had. Only this machine
 * is reachable: any other host is not found.
 */
@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {

    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        // A null or empty URL only reaches ShadowWebView's bookkeeping: it adds no history entry
        // and triggers no callbacks.
        if (url != null && !url.isEmpty()) {
            pushEntryToHistory(url);
            open(url);
        }
    }

    @Implementation
    @Override
    protected void goBack() {
        if (canGoBack()) {
            super.goBack();
            // After super.goBack, getUrl names the entry it moved to, so that is the page
            // reopened.
            open(getUrl());
        }
    }

    @Implementation
    @Override
    protected void goForward() {
        if (canGoForward()) {
            super.goForward();
            open(getUrl());
        }
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        // If nothing has been loaded there is no URL, so reload reports nothing.
        if (getUrl() != null) {
            open(getUrl());
        }
    }

    private void open(final String url) {
        // Nothing is reported until a test idles the main looper, and the fetch then blocks that
        // thread while it runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            // When no client is set, a default WebViewClient receives the calls and ignores them.
            WebViewClient client = getWebViewClient() == null ? new WebViewClient() : getWebViewClient();
            client.doUpdateVisitedHistory(view, url, false);
            client.onPageStarted(view, url, null);
            if (getWebChromeClient() != null) {
                getWebChromeClient().onProgressChanged(view, 10);
            }
            int error = fetch(url);
            // Progress 100 and onPageFinished still follow after an error.
            if (error != 0) {
                client.onReceivedError(view, request(url), new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return error;
                    }

                    @Override
                    public CharSequence getDescription() {
                        return error == WebViewClient.ERROR_HOST_LOOKUP ? "net::ERR_NAME_NOT_RESOLVED" : "net::ERR_CONNECTION_REFUSED";
                    }
                });
            }
            if (getWebChromeClient() != null) {
                getWebChromeClient().onProgressChanged(view, 100);
            }
            client.onPageFinished(view, url);
            System.out.println("= web " + url + (error == 0 ? "" : " error " + error));
        });
    }

    /** 0 when the page came (whatever its HTTP status, as a phone), else the WebViewClient error. */
    private static int fetch(String url) {
        Uri uri = Uri.parse(url);
        // Schemes other than http and https, such as file: or about:, count as loaded without any
        // fetch.
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return 0;
        }
        if (!"127.0.0.1".equals(uri.getHost()) && !"localhost".equals(uri.getHost())) {
            return WebViewClient.ERROR_HOST_LOOKUP;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Reading the response code forces the request to be sent, and a 404 or 500 response
            // still returns 0.
            connection.getResponseCode();
            connection.disconnect();
            return 0;
        } catch (java.io.IOException e) {
            return WebViewClient.ERROR_CONNECT;
        }
    }

    /**
     * Describes the failed load to onReceivedError as a main-frame GET with a gesture and no
     * headers.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
