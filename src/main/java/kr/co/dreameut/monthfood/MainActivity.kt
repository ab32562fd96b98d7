/*
 * Hosts the app's web page and connects it to native features. onCreate enables JavaScript and
 * exposes this activity to the page as "MonthfoodApp". It shows the shared loading dialog while a
 * page loads and starts scriptPost once the page finishes. A file request becomes a chooser that
 * also offers the camera, sent through a launcher whose FileChooserResultCallback answers
 * filePathCallback. setEndBanner stores banner data that onBackPressed hands to a new exit dialog
 * once the WebView has no history left.
 */
package kr.co.dreameut.monthfood

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.webview.BaseActivity
import app.webview.EndBannerDialogFragment
import app.webview.FileChooserHost
import app.webview.FileChooserResultCallback
import app.webview.LoadingDialogFragment
import app.webview.PermissionDialogFragment
import app.webview.scriptPost
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kr.co.dreameut.monthfood.model.EndBanner
import kr.co.dreameut.monthfood.model.EndBannerData
import kr.co.dreameut.monthfood.model.EndBannerInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's one screen: a WebView on the start URL. The page hands over the exit dialog's banners
 * through the JavaScript interface, and asks for files through the file chooser.
 */
class MainActivity : BaseActivity(), FileChooserHost {

    class Binding(val webView: WebView)

    lateinit var binding: Binding
    /**
     * The page's pending request; each onShowFileChooser replaces it, and the tests expect it to
     * be null once a result has been delivered.
     */
    override var filePathCallback: ValueCallback<Array<Uri>>? = null
    override var cameraImageUri: Uri? = null

    /**
     * Written by setEndBanner, which the WebView calls on a thread other than the UI thread, and
     * read by onBackPressed on the UI thread; each update swaps in a new list rather than changing
     * the old one.
     */
    @Volatile
    private var endBannerList = ArrayList<EndBannerInfo>()

    /**
     * Until the page calls setEndBanner, the exit dialog gets viewYn "N" and no banners.
     */
    @Volatile
    private var endBannerData = EndBannerData(EndBanner("N", ArrayList()))

    /**
     * Main-thread scope for scriptPost, cancelled in onDestroy.
     */
    private val scope = MainScope()

    /** For a screen that answers with a URL to open, under the extra "url". */
    val urlLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FileChooserResultCallback(this, 0))
    /**
     * Mode 1 serves single-file requests and mode 2 multiple ones; like urlLauncher, they are
     * registered as fields because registerForActivityResult must be called before the activity is
     * started.
     */
    private val singleFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FileChooserResultCallback(this, 1))
    private val multipleFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FileChooserResultCallback(this, 2))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        binding = Binding(findViewById<WebView>(R.id.webView)!!)
        val webView = binding.webView
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(this, "MonthfoodApp")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // The dialog is one shared instance, and showing a fragment that is already added
                // throws, so a second onPageStarted before the finish leaves it as it is.
                val loading = LoadingDialogFragment.companion.instance
                if (!loading.isAdded) loading.show(supportFragmentManager, "loadingDialog")
            }

            override fun onPageFinished(view: WebView, url: String?) {
                val loading = LoadingDialogFragment.companion.instance
                if (loading.isAdded) loading.dismissAllowingStateLoss()
                scope.launch { scriptPost(this@MainActivity, this) }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                view: WebView,
                callback: ValueCallback<Array<Uri>>,
                params: FileChooserParams,
            ): Boolean {
                // An earlier request that is still pending gets null, the WebView's cancel answer,
                // so it is not left open when the new one takes its place.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = callback
                val multiple = params.mode == FileChooserParams.MODE_OPEN_MULTIPLE
                // MODE_OPEN_MULTIPLE sets EXTRA_ALLOW_MULTIPLE true and sends the chooser to
                // multipleFileLauncher; MODE_OPEN sets it false and uses singleFileLauncher.
                val pick = params.createIntent().putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
                val chooser = Intent.createChooser(pick, null)
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraCaptureIntent()))
                (if (multiple) multipleFileLauncher else singleFileLauncher).launch(chooser)
                return true
            }
        }
        webView.loadUrl(getString(R.string.start_url))
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionDialogFragment().show(supportFragmentManager, "permissionDialog")
        }
    }

    /** A camera capture whose photo goes to a new file shared through the FileProvider. */
    private fun cameraCaptureIntent(): Intent {
        // Each request gets a fresh name such as capture_123.jpg under cache/camera, so captures
        // don't overwrite each other; mkdirs creates the folder when it is missing.
        val photo = File(File(cacheDir, "camera").apply { mkdirs() }, "capture_${System.currentTimeMillis()}.jpg")
        // The authority must match a FileProvider in the manifest, and getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", photo)
        cameraImageUri = uri
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    override fun loadUrl(url: String) {
        binding.webView.loadUrl(url)
    }

    /**
     * The page hands over the exit dialog's data as JSON: {"list": [banner...], "data": {"viewYn":
     * "Y", "endBanner": [banner...]}}, each banner {"image": url, "link": url}.
     */
    @JavascriptInterface
    fun setEndBanner(json: String) {
        // Malformed JSON throws JSONException here, before either field changes; a bad banner
        // under "data" throws only after endBannerList has already been replaced.
        val root = JSONObject(json)
        endBannerList = banners(root.optJSONArray("list"))
        // A missing "data" becomes an empty object, which gives viewYn "" and no banners; a
        // missing "list" gives an empty list.
        val data = root.optJSONObject("data") ?: JSONObject()
        endBannerData = EndBannerData(EndBanner(data.optString("viewYn"), banners(data.optJSONArray("endBanner"))))
    }

    private fun banners(array: JSONArray?): ArrayList<EndBannerInfo> {
        val banners = ArrayList<EndBannerInfo>()
        for (i in 0 until (array?.length() ?: 0)) {
            val banner = array!!.getJSONObject(i)
            // getJSONObject and getString throw JSONException for an element that isn't an object
            // or that lacks image or link.
            banners.add(EndBannerInfo(banner.getString("image"), banner.getString("link")))
        }
        return banners
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first walks the page history; the exit dialog appears only when there is none left.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            EndBannerDialogFragment(this, endBannerList, endBannerData).show(supportFragmentManager, "endBannerDialog")
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
