package com.selrirex.allconnect.android.view.activities;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.streambels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address bar opens a page, and the stream button hands the page to the URL resolving dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BrowserActivityTest {

    @Test
    public void theAddressOpensAndTheStreamButtonResolvesThePage() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.createIntent(RuntimeEnvironment.getApplication(), "LOCAL_DEVICE_ID", "test")).setup().get();
        EditText address = (EditText) activity.findViewById(R.id.webview_addr);
        address.setText("127.0.0.1:8790/pages/page.html");
        // The address field is marked as the focused view before the editor action fires, as it
        // would be while a user types in it.
        shadowOf(activity).setCurrentFocus(address);
        address.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        WebView page = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8790/pages/page.html", shadowOf(page).getLastLoadedUrl());

        activity.findViewById(R.id.webview_stream).performClick();
        // Showing a dialog fragment commits its transaction later on the main looper, so the
        // looper is drained before the tag lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        UrlParsingDialog dialog = (UrlParsingDialog) activity.getSupportFragmentManager().findFragmentByTag("UrlParsingDialog");
        assertEquals("http://127.0.0.1:8790/pages/page.html", dialog.getArguments().getString("SHARED_TEXT_ARG"));
    }
}
