/*
 * Tests the WBManager browser activity opened by MainActivity.ShowSimpleWebBrowser, built from the
 * intent that MainActivity starts. setUp takes the WebView as the first child of the second child
 * of the content view, so the tests depend on that layout order. They check orientation, URL
 * loading, JavaScript and margin calls, how links are routed, the "Unity" JavaScript interface and
 * back-key handling.
 */
package com.tencent.tmgp.bnsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WBManagerTest {

    private static final String URL = "https://example.com/notice";
    private WBManager browser;
    private WebView webView;

    @Before
    public void setUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test expects orientation argument 2 to give SCREEN_ORIENTATION_LANDSCAPE.
        main.ShowSimpleWebBrowser(URL, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        browser = Robolectric.buildActivity(WBManager.class, intent).setup().get();
        ViewGroup content = browser.findViewById(android.R.id.content);
        webView = (WebView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
    }

    @Test
    public void opensInAskedOrientationAndLoadsUrl() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        browser.EvaluateJS("refresh()");
        // EvaluateJS loads the script as a "javascript:" URL.
        assertEquals("javascript:refresh()", shadowOf(webView).getLastLoadedUrl());
        browser.SetMargins(1, 2, 3, 4);
        // SetMargins passes left, top, right, bottom, so the top margin is the second argument, 2.
        assertEquals(2, ((FrameLayout.LayoutParams) webView.getLayoutParams()).topMargin);
    }

    @Test
    public void closeViewLinkClosesAndOtherSchemesGoToViewer() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // http links return false so the WebView loads them itself, while other schemes return
        // true and open an ACTION_VIEW intent, except "unity:" links, which open nothing and close
        // the browser only for closeView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/next"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
        Intent viewer = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("market://details?id=x"), viewer.getData());
        assertTrue(client.shouldOverrideUrlLoading(webView, "unity:other"));
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertFalse(browser.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(webView, "unity:closeView"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void jsUnityCallCloseViewClosesBrowser() {
        WebViewPluginInterface unity = (WebViewPluginInterface) shadowOf(webView).getJavascriptInterface("Unity");
        unity.call("other");
        assertFalse(browser.isFinishing());
        // Only call("closeView") finishes the activity and any other name is ignored.
        unity.call("closeView");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void backGoesBackWhileWebViewCanElseCloses() {
        // Keys other than back leave the browser open.
        browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(browser.isFinishing());
        shadowOf(webView).setCanGoBack(true);
        // With history, back is consumed and goes back once, and without history it finishes the
        // activity and hides the WebView.
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
        assertEquals(View.GONE, webView.getVisibility());
    }
}
