/*
 * Turns an ActivityResult into either a URL load or a file-chooser answer for WebView, with the
 * branch chosen by mode. The file branches share state with host: they read its pending
 * filePathCallback and cameraImageUri, deliver URIs or null to that callback, and then set it to
 * null. Because of this, a result arriving with no pending callback sends nothing on success, and
 * the null sent on failure is absorbed by the catch.
 */
package app.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class FileChooserResultCallback(
    val host: FileChooserHost,
    val mode: Int,
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            // 결과 인텐트의 "url" 값을 로드
            0 -> {
                // resultCode is not checked here, so any returned intent carrying a url extra is
                // loaded; a missing intent or extra does nothing.
                val data = result.data
                if (data != null) {
                    val url = data.getStringExtra("url")
                    if (url != null) {
                        host.loadUrl(url)
                    }
                }
            }
            // 단일 파일 선택 결과
            1 -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    if (host.filePathCallback != null) {
                        var data = result.data
                        if (data == null) {
                            data = Intent()
                        }
                        // When the returned intent has no URI, the host's cameraImageUri is put in
                        // its place so that parseResult has a URI to read.
                        if (data.data == null) {
                            data.data = host.cameraImageUri
                        }
                        host.filePathCallback!!.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(result.resultCode, data)
                        )
                        // Setting the callback to null means this callback gets at most one value
                        // from this result.
                        host.filePathCallback = null
                    }
                } else {
                    // A cancelled or failed result sends null to end the chooser; when no callback
                    // is pending, the NullPointerException from !! is caught and ignored.
                    try {
                        host.filePathCallback!!.onReceiveValue(null)
                        host.filePathCallback = null
                    } catch (e: Exception) {
                    }
                }
            }
            // 다중 파일 선택 결과
            else -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    if (host.filePathCallback != null) {
                        val data = result.data
                        if (data != null) {
                            val clipData = data.clipData
                            if (clipData != null) {
                                // For example, two clip items make a two-slot array; if one item's
                                // uri is null, filterNotNull drops it and the callback receives
                                // one Uri.
                                val uris = arrayOfNulls<Uri>(clipData.itemCount)
                                for (i in 0 until clipData.itemCount) {
                                    uris[i] = clipData.getItemAt(i).uri
                                }
                                host.filePathCallback!!.onReceiveValue(uris.filterNotNull().toTypedArray())
                            } else {
                                // Without clipData a lone URI is wrapped, and a null data URI
                                // gives an empty array rather than null.
                                host.filePathCallback!!.onReceiveValue(
                                    arrayOf(data.data).filterNotNull().toTypedArray()
                                )
                            }
                        } else {
                            // With no result data, the camera URI is what gets parsed.
                            val intent = Intent()
                            intent.data = host.cameraImageUri
                            host.filePathCallback!!.onReceiveValue(
                                WebChromeClient.FileChooserParams.parseResult(result.resultCode, intent)
                            )
                        }
                        // Cleared after any of the three delivery paths above.
                        host.filePathCallback = null
                    }
                } else {
                    try {
                        host.filePathCallback!!.onReceiveValue(null)
                        host.filePathCallback = null
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
