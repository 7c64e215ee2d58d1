/*
 * Checks HelperWebview's WebView wiring through Robolectric's shadow WebView. The chrome client
 * drives the progress bar and turns script alerts into toasts, and the view client keeps links
 * inside the same view. The activity is launched with the page address in its "url" extra, which
 * it loads on start.
 */
package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selnevio.recordereditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelperWebviewTest {
    private final HelperWebview activity = Robolectric.buildActivity(HelperWebview.class,
            new Intent(RuntimeEnvironment.getApplication(), HelperWebview.class)
                    .putExtra("url", "file:///help/index.html")).setup().get();
    private final WebView web = activity.findViewById(R.id.helper_web);

    @Test
    public void progressShowsUntilHundredAndAlertToasts() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        chrome.onProgressChanged(web, 100);
        // The bar hides only at 100 and shows again on any later lower value, as when another page
        // starts loading.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        chrome.onProgressChanged(web, 10);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        // A null JsResult is passed, and the alert's message becomes the toast text.
        chrome.onJsAlert(web, "file:///help/index.html", "saved", null);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksLoadInViewAndCloseFinishes() {
        assertEquals("file:///help/index.html", shadowOf(web).getLastLoadedUrl());
        // Returning true tells the WebView the app handled the link, which it does by loading it
        // in this same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///help/two.html"));
        assertEquals("file:///help/two.html", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.helper_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
