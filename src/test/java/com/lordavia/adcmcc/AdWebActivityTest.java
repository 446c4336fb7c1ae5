/*
 * Robolectric tests of the ad web page screen. Each test opens the screen through open, which adds
 * the url extra only when the value is non-null. The tests then call the WebView's shadow clients
 * directly to simulate progress, errors and history, and check the visible views and the shadow's
 * recorded calls. The pages used are local files or asset urls.
 */
package com.lordavia.adcmcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class AdWebActivityTest {

    private AdWebActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdWebActivity.class);
        if (url != null) intent.putExtra("url", url);
        // setup drives the activity through create, start and resume before any assertion.
        return Robolectric.buildActivity(AdWebActivity.class, intent).setup().get();
    }

    private ShadowWebView web(AdWebActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView1));
    }

    @Test
    public void loadsThePageOfTheUrlExtraAndClosesWithoutOne() throws Exception {
        // A real file in the cache directory gives the screen a url it can load.
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.html");
        try (FileWriter w = new FileWriter(page)) {
            w.write("<html><body>ad</body></html>");
        }
        String url = "file://" + page.getAbsolutePath();
        AdWebActivity activity = open(url);

        assertFalse(activity.isFinishing());
        assertEquals(url, web(activity).getLastLoadedUrl());
        // The title text is compared exactly as written.
        assertEquals("移动广告", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // Both a missing extra and an empty one are expected to finish the activity at once.
        assertTrue(open(null).isFinishing());
        assertTrue(open("").isFinishing());
    }

    @Test
    public void fullProgressHidesLoadingAndLoadsTheUrlOnceMore() {
        AdWebActivity activity = open("file:///android_asset/ad.html");
        WebView webView = activity.findViewById(R.id.webView1);
        View bar = activity.findViewById(R.id.progressBar1);

        // Loading a different url first shows whether reaching 100 loads the original url again.
        webView.loadUrl("about:blank");
        web(activity).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_loading).getVisibility());
        assertEquals("file:///android_asset/ad.html", web(activity).getLastLoadedUrl());

        // In the second round, 40 arrives before 100, and the blank page is expected to stay
        // loaded afterwards.
        webView.loadUrl("about:blank");
        web(activity).getWebChromeClient().onProgressChanged(webView, 40);
        web(activity).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals("about:blank", web(activity).getLastLoadedUrl());
        // A partial progress after a full one is expected to show the bar again.
        web(activity).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void failedPageShowsRetryWhichReloads() {
        AdWebActivity activity = open("file:///android_asset/missing.html");
        WebView webView = activity.findViewById(R.id.webView1);
        View retry = activity.findViewById(R.id.view_retry);

        // Calls the client's error callback directly, as the WebView would after a failed load.
        web(activity).getWebViewClient().onReceivedError(webView, -1, "failed", "file:///android_asset/missing.html");
        assertEquals(View.VISIBLE, retry.getVisibility());

        retry.performClick();
        // Retry is expected to reload the current page, and the retry view stays until the next
        // page start hides it.
        assertEquals(1, web(activity).getReloadInvocations());
        web(activity).getWebViewClient().onPageStarted(webView, "file:///android_asset/missing.html", null);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void backWalksPageHistoryBeforeLeavingAndCloseFinishes() {
        AdWebActivity activity = open("file:///android_asset/ad.html");

        // With history available, the back view and the back key are each expected to go back one
        // page, giving 2 goBack calls, and the activity stays open.
        web(activity).setCanGoBack(true);
        activity.findViewById(R.id.back).performClick();
        // A true return from onKeyDown means the key was consumed rather than left to close the
        // activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web(activity).setCanGoBack(false);
        activity.findViewById(R.id.back).performClick();
        // Without history, the back view adds no goBack call; only that count is checked here.
        assertEquals(2, web(activity).getGoBackInvocations());

        // The close view is expected to finish the activity whatever the history holds.
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }
}
