package app.webview

import android.net.Uri
import android.webkit.ValueCallback

/** The activity whose WebView asks for files and takes the results of FileChooserResultCallback. */
interface FileChooserHost {
    /** The page's pending file request, answered once. */
    var filePathCallback: ValueCallback<Array<Uri>>?

    /** Where the camera writes a photo taken for the pending request. */
    val cameraImageUri: Uri?

    fun loadUrl(url: String)
}
