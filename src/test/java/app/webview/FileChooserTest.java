/*
 * Feeds the page's file requests straight into MainActivity's chrome client and answers them as
 * the chooser activity would. Each chooser must carry the picker, with EXTRA_ALLOW_MULTIPLE
 * matching the mode, and a camera capture that writes to cameraImageUri. Each answer must reach
 * the page's callback and clear the pending request. The cases are one chosen file, several files
 * in ClipData, a camera photo returned without data, a cancel, and urlLauncher's URL result.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import kr.co.dreameut.monthfood.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class)
public class FileChooserTest {
    /**
     * The two content URIs that the picker results return.
     */
    private static final Uri PHOTO = Uri.parse("content://media/photo/1");
    private static final Uri OTHER = Uri.parse("content://media/photo/2");

    private MainActivity activity;
    /**
     * What the page's callback received, one entry per answer in order; a cancel adds null.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    /** The page asks for files: the WebView hands the request to the app's chrome client. */
    private Intent askForFiles(int mode) {
        WebView webView = activity.binding.getWebView();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return mode; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, params);
        // The chooser is the activity the chrome client started for a result; createChooser keeps
        // the picker under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE,
                pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The camera capture is the first initial intent, and its output URI must be the one the
        // activity recorded.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(activity.getCameraImageUri(), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        return chooser;
    }

    /**
     * Delivers the result to the launcher that made the request, then checks that no request is
     * left pending.
     */
    private void answer(Intent request, int resultCode, Intent result) {
        shadowOf(activity).receiveResult(request, resultCode, result);
        assertNull(activity.getFilePathCallback());
    }

    @Test
    public void chosenFilesCaptureAndCancelReachThePageAndAUrlResultLoadsIt() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A single pick returns its URI as the intent's data, which is answered as [PHOTO].
        answer(askForFiles(WebChromeClient.FileChooserParams.MODE_OPEN), Activity.RESULT_OK, new Intent().setData(PHOTO));
        // Several picks come back as ClipData items, answered in item order as [PHOTO, OTHER].
        ClipData several = ClipData.newRawUri("photos", PHOTO);
        several.addItem(new ClipData.Item(OTHER));
        Intent severalChosen = new Intent();
        severalChosen.setClipData(several);
        answer(askForFiles(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE), Activity.RESULT_OK, severalChosen);
        Intent capture = askForFiles(WebChromeClient.FileChooserParams.MODE_OPEN);
        // Read before the answer because it names this request's photo; an OK result with no
        // intent must yield that URI.
        Uri captured = activity.getCameraImageUri();
        answer(capture, Activity.RESULT_OK, null);
        answer(askForFiles(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE), Activity.RESULT_CANCELED, null);

        assertArrayEquals(new Uri[] {PHOTO}, answers.get(0));
        assertArrayEquals(new Uri[] {PHOTO, OTHER}, answers.get(1));
        assertArrayEquals(new Uri[] {captured}, answers.get(2));
        assertNull(answers.get(3));
        assertFalse(captured.toString().isEmpty());

        // A screen answering with a URL: it is loaded; an answer without one changes nothing.
        Intent open = new Intent("kr.co.dreameut.monthfood.OPEN_URL");
        // urlLauncher loads the "url" extra of an OK result into the WebView.
        activity.getUrlLauncher().launch(open);
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("url", "https://m.monthfood.example/event"));
        assertEquals("https://m.monthfood.example/event", shadowOf(activity.binding.getWebView()).getLastLoadedUrl());
        activity.getUrlLauncher().launch(open);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("https://m.monthfood.example/event", shadowOf(activity.binding.getWebView()).getLastLoadedUrl());
    }
}
