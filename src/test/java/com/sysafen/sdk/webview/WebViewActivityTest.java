/*
 * Tests WebViewActivity, which opens the page named by its "url" extra in a WebView with
 * JavaScript enabled and closes from an image button. Links followed in the page stay inside the
 * activity: its WebViewClient returns true from shouldOverrideUrlLoading and loads the URL in the
 * same view. Without the extra, the activity finishes as soon as it is set up.
 */
package com.sysafen.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void pageLoadsLinksStayInsideAndCloseFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", "https://example.com/news");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        // The activity's root is a group holding the WebView at index 0 and the close ImageView at
        // index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) layout.getChildAt(0);
        assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Returning true means the page does not leave for another app, and the URL then shows as
        // the view's last loaded URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/more"));
        assertEquals("https://example.com/more", shadowOf(webView).getLastLoadedUrl());

        ImageView close = (ImageView) layout.getChildAt(1);
        assertNotNull(close.getDrawable());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAUrlItFinishesAtOnce() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // With no "url" extra there is nothing to load, so setup already leaves the activity
        // finishing.
        assertTrue(activity.isFinishing());
    }
}
