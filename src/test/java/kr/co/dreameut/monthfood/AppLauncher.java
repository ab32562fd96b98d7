/*
 * Runs MainActivity through one scripted pass and prints what happens instead of asserting. The
 * pass calls the WebView's page-start and page-finish callbacks, sets an end banner from JSON, and
 * presses Back. Between steps, TestSupport.settle lets background and main-thread work run, so the
 * dialog lists and screenshots show the settled state. Native graphics mode makes drawing views
 * into a Bitmap produce real pixels for the PNGs. The collector runs the whole time, and the event
 * bodies it received are printed at the end.
 */
package kr.co.dreameut.monthfood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.kakao.ad.TestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import standin.EventCollector;

/**
 * Starts the app with Robolectric as the Android host (see README): launches MainActivity, plays the
 * page's part (the WebView engine's load callbacks, the page's JavaScript call), prints what the app
 * did and the events the collector stand-in received, and writes screenshots to target/. Not part of the test run: run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // The collector is started before the activity, so launch events sent during setup are
        // received.
        EventCollector collector = EventCollector.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.binding.getWebView();
        ShadowWebView page = shadowOf(webView);
        // The last loaded URL is the one the activity loaded during setup.
        System.out.println("[app] WebView loaded " + page.getLastLoadedUrl());

        // Calling the registered client's onPageStarted brings up the loading dialog; the 2 s
        // settle gives its image time to load.
        page.getWebViewClient().onPageStarted(webView, page.getLastLoadedUrl(), null);
        TestSupport.settle(2000);
        printDialogs(activity, "while the page loads");
        screenshot(activity, "target/screenshot-start.png");

        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        TestSupport.settle(1000);
        printDialogs(activity, "once the page has loaded");
        // Newlines are replaced so the script prints on one line; if no script had been evaluated,
        // this call would fail on null.
        System.out.println("[app] script run in the page: " + page.getLastEvaluatedJavascript().replace('\n', ' '));

        // The banner JSON holds a list of image/link pairs and a data object whose viewYn is "N".
        activity.setEndBanner("{\"list\": [{\"image\": \"https://m.monthfood.example/a.png\", \"link\": \"https://m.monthfood.example/a\"},"
                + " {\"image\": \"https://m.monthfood.example/b.png\", \"link\": \"https://m.monthfood.example/b\"}],"
                + " \"data\": {\"viewYn\": \"N\"}}");
        // Nothing has been navigated, so the WebView has no history when Back is pressed.
        activity.onBackPressed();
        TestSupport.settle(1000);
        printDialogs(activity, "after back with no history");
        screenshot(activity, "target/screenshot-exit.png");

        // Waits for at least the two bodies the first foreground produces before printing them.
        TestSupport.waitUntil("the tracker's events", () -> collector.bodies().size() >= 2);
        for (String body : collector.bodies()) {
            JSONObject event = new JSONObject(body);
            System.out.println("[collector] received " + event.getString("event_code") + " for track id "
                    + event.getString("track_id") + ": " + body);
        }
        collector.stop();
    }

    /**
     * Lists the simple class names of dialog fragments whose dialog exists and is showing; other
     * fragments are skipped, and " none" is printed when nothing is shown.
     */
    private static void printDialogs(MainActivity activity, String when) {
        StringBuilder shown = new StringBuilder();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                shown.append(' ').append(fragment.getClass().getSimpleName());
            }
        }
        System.out.println("[app] dialogs shown " + when + ":" + (shown.length() == 0 ? " none" : shown));
    }

    /** Draws the activity's window, then each dialog's window centred over it, into a PNG. */
    private static void screenshot(MainActivity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because Bitmap.createBitmap throws on a width
        // or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // save and restoreToCount keep each dialog's translation from carrying over to the
                // next dialog.
                int save = canvas.save();
                // Centres the dialog: for example, a 1080-wide decor and a 900-wide dialog give an
                // x offset of (1080 - 900) / 2 = 90.
                canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restoreToCount(save);
            }
        }
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[app] screenshot written to " + path);
    }
}
