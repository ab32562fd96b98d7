/*
 * Robolectric test that builds MainActivity, checks that its WebView loaded the start_url
 * resource, then fires the page-start callback and checks the loading dialog and a permission
 * dialog.
 */
package kr.co.dreameut.monthfood;

import static com.kakao.ad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import app.webview.AppRequestManager;
import app.webview.LoadingDialogFragment;
import app.webview.PermissionDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startLoadsTheStartUrlUnderTheLoadingOverlayAndAsksForTheCamera() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.binding.getWebView();
        ShadowWebView page = shadowOf(webView);
        assertEquals(activity.getString(R.string.start_url), page.getLastLoadedUrl());

        // The shadow WebView only records loadUrl, so the client's page-start callback is invoked
        // by hand to drive the loading overlay.
        page.getWebViewClient().onPageStarted(webView, page.getLastLoadedUrl(), null);
        LoadingDialogFragment loading = LoadingDialogFragment.companion.getInstance();
        // The binding stays null until the fragment's view exists, and Glide loads the GIF
        // asynchronously, so the test polls instead of asserting at once.
        waitUntil("the loading GIF", () -> loading.binding != null
                && loading.binding.image.getDrawable() instanceof GifDrawable);
        assertTrue(loading.isAdded());
        // Confirms that Glide hands out AppRequestManager for this fragment.
        assertEquals(AppRequestManager.class, Glide.with(loading).getClass());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof PermissionDialogFragment));
    }
}
