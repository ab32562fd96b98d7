package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the WebView engine's part of FileChooserParams.parseResult, which Robolectric's device
 * has no engine for: a chosen result's data URI as a one-element array, anything else null.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {
    @Implementation
    public static Uri[] parseResult(int resultCode, Intent data) {
        // A cancelled result, a null intent and an intent with no data URI all give null, never an
        // empty array.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        return uri == null ? null : new Uri[] {uri};
    }
}
