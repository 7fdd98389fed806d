/*
 * Shows an in-app web browser whose current page can be sent to a connected device as a stream.
 * The address bar, the toolbar buttons and the back key drive a JavaScript-enabled WebView, while
 * its WebViewClient and WebChromeClient keep the address text and the progress bar in step with
 * it. The stream button opens UrlParsingDialog for the current URL. Its onUrlParsed callback
 * either plays at once or asks through PlayOrQueueDialog, and onPlay and onQueue then hand the
 * media to the injected BrowserPresenter. Dependencies come from a ConnectionComponent held by a
 * tagged fragment and are injected in onStart.
 */
package com.selrirex.allconnect.android.view.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.dialogs.PlayOrQueueDialog;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.BrowserPresenter;
import unnamed.ComponentHolder;
import unnamed.ConnectionComponent;
import unnamed.ConnectionComponentFragment;
import unnamed.DeviceDisconnectedException;
import unnamed.Logger;
import unnamed.SnackbarUtils;
import unnamed.StreamException;

public class BrowserActivity extends BaseActivity implements ComponentHolder,
    PlayOrQueueDialog.Listener, UrlParsingDialog.UrlParsingListener
{
    /**
     * Filled by getComponent().inject in onStart, so both fields are null during onCreate.
     */
    @Inject
    public AllConnectApplication application;
    @Inject
    public BrowserPresenter streamController;

    /**
     * Bound by ButterKnife.inject in onCreate, after setContentView; the injector's reset clears
     * them to null.
     */
    @InjectView(R.id.tool_bar)
    Toolbar toolbar;

    @InjectView(R.id.webview)
    WebView webview;

    @InjectView(R.id.webview_addr)
    EditText webviewaddr;

    @InjectView(R.id.progress_browser)
    ProgressBar progressBar;

    /**
     * Null until onStart, so both tracking helpers skip sending before then.
     */
    private Tracker analyticsTracker;
    private ConnectionComponentFragment componentFragment;
    /**
     * Target device for streams. It is read from the launching Intent, replaced by the saved value
     * after recreation, and written back in onSaveInstanceState.
     */
    private String deviceId;

    /**
     * Reuses the fragment under this tag if one exists, so recreation does not add a second one.
     * In both branches the fragment ends up hidden: a found one is hidden, while a new one
     * replaces the contents of battery_save_mode_frame and is hidden in the same transaction.
     */
    private void showBatterySaveMode() {
        String tag = "BatterySaveModeFragment_BrowserActivity";
        Fragment fragment = getSupportFragmentManager()
            .findFragmentByTag(tag);

        if (fragment != null) {
            getSupportFragmentManager()
                .beginTransaction()
                .hide(fragment).commit();
        } else {
            fragment = BatterySaveModeFragment.newInstance();
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.battery_save_mode_frame, fragment, tag)
                .hide(fragment).commit();
        }
    }

    private void showDisconnectNotice() {
        SnackbarUtils.showDisconnectedSnackbar(this);
    }

    /**
     * The previous dialog under the same tag is removed in the same transaction that shows the new
     * one, so at most one is on screen.
     */
    private void showPlayOrQueueDialog(MediaInfo mediaInfo) {
        FragmentTransaction ft
            = getSupportFragmentManager()
            .beginTransaction();
        Fragment prev = getSupportFragmentManager()
            .findFragmentByTag("PlayOrQueueDialog");

        if (prev != null) {
            ft.remove(prev);
        }

        PlayOrQueueDialog dialog = PlayOrQueueDialog.newInstance(mediaInfo);
        dialog.show(ft, "PlayOrQueueDialog");
    }

    public static Intent createIntent(Context context,
                                      @NonNull String deviceId,
                                      String callingClassName)
    {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("DEVICE_ID_ARG", deviceId);
        intent.putExtra("CALLING_CLASS_NAME_ARG", callingClassName);

        if (deviceId == null)
            Logger.warning("deviceId == null");

        return intent;
    }

    private void trackAddressBarAction(String address) {
        if (analyticsTracker != null) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("track_browser")
                .setAction("action_address_bar")
                .setLabel(address)
                .build());
        }
    }

    private void trackPlayQueueAction(String action) {
        if (analyticsTracker != null) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("track_browser")
                .setAction("action_play_queue")
                .setLabel(action)
                .build());
        }
    }

    /**
     * Unlike showPlayOrQueueDialog, this uses commitAllowingStateLoss, which does not throw when
     * called after state is saved; a dialog added then may be missing after recreation.
     */
    private void showUrlParsingDialog(final String url) {
        FragmentTransaction ft
            = getSupportFragmentManager()
            .beginTransaction();
        Fragment prev = getSupportFragmentManager()
            .findFragmentByTag("UrlParsingDialog");

        if (prev != null) {
            ft.remove(prev);
        }

        UrlParsingDialog urlParsingDialog = UrlParsingDialog.newInstance(url);
        urlParsingDialog.setStyle(DialogFragment.STYLE_NORMAL,
            R.style.AppTheme_UrlParsingDialog);
        ft.add(urlParsingDialog, "UrlParsingDialog")
            .commitAllowingStateLoss();
    }

    @Override
    public void onUrlParsed(final MediaInfo mediaInfo) {
        // The token pairs deviceId with the parsed media type. A state above 0 shows the
        // play-or-queue choice; 0 or a negative value plays at once. For example, a state of 0
        // goes straight to onPlay.
        StreamToken token = StreamToken.fromDeviceId(deviceId,
            mediaInfo.getMediaType());
        int state = streamController.getStreamState(token);
        if (state > 0) {
            showPlayOrQueueDialog(mediaInfo);
        } else {
            onPlay(mediaInfo);
        }
    }

    public ConnectionComponent getComponent() {
        return componentFragment.getComponent();
    }

    @Override
    public void onPlay(final MediaInfo mediaInfo) {
        try {
            trackPlayQueueAction("play");

            // If createStreamToken throws DeviceDisconnectedException, the snackbar is skipped and
            // the disconnect notice is shown instead. Otherwise the ad check waits until the
            // snackbar is dismissed and receives the remove-ads purchase flag.
            final StreamToken streamToken
                = streamController.createStreamToken(mediaInfo);

            SnackbarUtils.showTextSnackbarWithCallback(this,
                getString(R.string.now_playing), new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    AppUtils.playAdIfNeeded(vungle, streamToken, true,
                        application.isRemoveAdsPurchased());
                }
            });

        } catch (DeviceDisconnectedException e) {
            Logger.exception(e, "Couldn't stream %s because device is disconnected",
                mediaInfo.getTitle());

            showDisconnectNotice();
        }
    }

    @Override
    public void onQueue(MediaInfo mediaInfo) {
        try {
            trackPlayQueueAction("queue");

            // The returned token is not kept. A StreamException shows its own message in a
            // snackbar instead of the confirmation.
            streamController.createStreamTokenForDevice(mediaInfo);

            SnackbarUtils.showTextSnackbar(this, getString(R.string.added_to_queue));
        } catch (DeviceDisconnectedException e) {
            Logger.exception(e, "Couldn't stream %s because device is disconnected",
                mediaInfo.getTitle());

            showDisconnectNotice();
        } catch (StreamException e) {
            SnackbarUtils.showTextSnackbar(this, e.getErrorMessage());
        }
    }

    @OnClick(R.id.webview_back)
    void OnWebViewBackClicked() {
        if (webview.canGoBack()) {
            webview.goBack();
        }
    }

    @OnClick(R.id.webview_addr_clear)
    void OnWebViewClearClicked() {
        // Any pending IME composition is cleared first so it does not survive the reset.
        webviewaddr.clearComposingText();
        webviewaddr.setText("");
    }

    @OnClick(R.id.webview_forward)
    void OnWebViewForwardClicked() {
        if (webview.canGoForward()) {
            webview.goForward();
        }
    }

    @OnClick(R.id.webview_refresh)
    void OnWebViewRefreshClicked() {
        webview.reload();
    }

    @OnClick(R.id.webview_stream)
    void OnWebViewStreamClicked() {
        // The WebView's current URL is parsed, not the address-bar text.
        String url = webview.getUrl();
        showUrlParsingDialog(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history first; the activity closes only when there is no history
        // left.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.inject, whose required-view lookups would
        // otherwise throw.
        setContentView(R.layout.activity_browser);

        ButterKnife.inject(this);


        webviewaddr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String address = webviewaddr.getText().toString();
                    String targetUrl = address;
                    if (URLUtil.isValidUrl(targetUrl)) {
                        // nothing to do, just follow the url
                    } else if (URLUtil.isValidUrl("http://" + address)) {
                        targetUrl = "http://" + address;
                    } else {
                        targetUrl = getString(R.string.web_search_url) + Uri.encode(address);
                    }
                    webview.loadUrl(targetUrl);

                    trackAddressBarAction(address);

                    // hide input method
                    InputMethodManager imm
                        = (InputMethodManager) BrowserActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(BrowserActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Keeps the address bar showing the URL now in history, including after back,
                // forward and redirects.
                webviewaddr.setText(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error of a page other than the search page, the text in the address bar
                // is sent as an encoded search query.
                // This overload covers API levels below 23.
                String searchUrl = getString(R.string.web_search_url);
                // The prefix check stops a failing search page from being reloaded as a new search
                // over and over. A null failingUrl is treated as a non-search page.
                if (failingUrl == null || !failingUrl.startsWith(searchUrl)) {
                    webview.loadUrl(searchUrl + Uri.encode(webviewaddr.getText().toString()));
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                String searchUrl = getString(R.string.web_search_url);
                // Only main-frame failures count, so a failed image or script inside a page does
                // not replace that page.
                if (request.isForMainFrame()
                    && !request.getUrl().toString().startsWith(searchUrl)) {
                    webview.loadUrl(searchUrl
                        + Uri.encode(webviewaddr.getText().toString()));
                }
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // For example, progress 30 shows the bar if it is hidden and sets it to 30;
                // progress 100 sets 100 and then hides the bar.
                if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Loads whatever text the address field holds right after inflation.
        String addr = webviewaddr.getText().toString();
        webview.loadUrl(addr);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // Shows the Up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Recover deviceId
        deviceId = getIntent()
            .getStringExtra("DEVICE_ID_ARG");

        // After recreation the saved value replaces the Intent value; the fallback string is used
        // only when the bundle lacks the key.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState
                .getString("DEVICE_ID_ARG",
                    "DUMMY_SAVED_DEVICE_ID");
        }

        FragmentManager fm = getSupportFragmentManager();
        // Looks the component fragment up by tag so a recreated activity reuses the existing one;
        // a new one is added only when none is found.
        componentFragment
            = (ConnectionComponentFragment) fm
            .findFragmentByTag("BrowserComponentFragment");
        if (componentFragment == null) {
            componentFragment = ConnectionComponentFragment.newInstance();
            fm.beginTransaction()
                .add(componentFragment, "BrowserComponentFragment")
                .commit();
        }

        showBatterySaveMode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When top left corner button clicked,
                // Respect to parent stack of BrowserActivity
                 final Intent upIntent = NavUtils.getParentActivityIntent(this);
                 // When no parent activity is declared, a warning is logged and control falls out
                 // of the switch to super.
                 if (upIntent != null) {
                     if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                         //This activity is NOT part of this app's task, so create a new task
                         TaskStackBuilder.create(this)
                             .addNextIntentWithParentStack(upIntent)
                             .startActivities();
                     } else {
                         //This activity is part of this app's task, so simply
                         //navigate up to the logical parent activity.
                         NavUtils.navigateUpTo(this, upIntent);
                     }
                     return true;
                 } else {
                     Logger.warning("upIntent is null");
                 }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle buffer) {
        // Read back in onCreate when the activity is recreated.
        buffer.putString("DEVICE_ID_ARG", deviceId);
        super.onSaveInstanceState(buffer);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Injection must come first because it fills streamController and application, which the
        // next two lines use.
        componentFragment.getComponent().inject(this);
        streamController.startBrowsing(this, getLocalClassName(), deviceId);
        analyticsTracker = application.getTracker();
    }

    @Override
    protected void onStop() {
        // Detaching pairs with the startBrowsing call made in onStart.
        if (streamController != null) {
            streamController.detach();
        }
        super.onStop();
    }

    @Override
    public Object getComponentHolder() {
        return getComponent();
    }
}
