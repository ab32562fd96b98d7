/*
 * Drives MainActivity's WebView through one page load by calling its WebViewClient callbacks by
 * hand, then checks what each callback does. onPageStarted must show the loading dialog with an
 * animated GIF loaded through Glide, a dialog that cannot be cancelled and does not dim the page.
 * onPageFinished must dismiss that dialog and evaluate the bundled script_post.js asset wrapped in
 * a function that runs at once. The dialog instance is taken from the companion after the page
 * starts, and the same object is checked again after the page finishes.
 */
package app.webview;

import static com.kakao.ad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import kr.co.dreameut.monthfood.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PageLoadTest {
    @Test
    public void overlayShowsWhileThePageLoadsThenTheBundledScriptRuns() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.binding.getWebView();
        ShadowWebView page = shadowOf(webView);

        page.getWebViewClient().onPageStarted(webView, page.getLastLoadedUrl(), null);
        LoadingDialogFragment loading = LoadingDialogFragment.companion.getInstance();
        // The Glide load completes asynchronously, so waitUntil keeps idling the main looper until
        // the drawable arrives; binding is tested first because it stays null until the dialog's
        // view exists.
        waitUntil("the loading GIF", () -> loading.binding != null
                && loading.binding.image.getDrawable() instanceof GifDrawable);
        assertFalse(loading.isCancelable());
        // A dimAmount of 0 means the window behind the dialog is not darkened.
        assertEquals(0f, loading.getDialog().getWindow().getAttributes().dimAmount, 0f);
        RequestManager glide = Glide.with(loading);
        // Glide requests for this fragment must go through the app's own builder and
        // default-options classes; requestOptions is read by reflection because RequestManager
        // does not expose it.
        assertEquals(AppRequestBuilder.class, glide.asGif().getClass());
        assertEquals(AppRequestOptions.class, ReflectionHelpers.getField(glide, "requestOptions").getClass());

        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        // The script is evaluated only in response to onPageFinished, so waiting for it also gives
        // the dialog's dismissal time to run before isAdded is checked.
        waitUntil("the script to run", () -> page.getLastEvaluatedJavascript() != null);
        assertFalse(loading.isAdded());
        try (InputStream asset = activity.getAssets().open("script_post.js")) {
            String script = new String(asset.readAllBytes(), StandardCharsets.UTF_8);
            // The match is exact: the asset text must sit between "(function() {\n" and "\n})();",
            // so any change to the wrapping whitespace fails here.
            assertEquals("(function() {\n" + script + "\n})();", page.getLastEvaluatedJavascript());
        }
    }
}
