package app.webview

import kr.co.dreameut.monthfood.MainActivity

/** The bundled script asset that scriptPost runs in each loaded page. */
private const val SCRIPT_ASSET = "script_post.js"

/** The script as loadScript last read it; buildScript runs after it. */
@Volatile
private var loadedScript = ""

internal fun loadScript(activity: MainActivity) {
    loadedScript = activity.assets.open(SCRIPT_ASSET).bufferedReader().use { it.readText() }
}

/** Wraps the script in a function, so that its names stay out of the page's global scope. */
internal fun buildScript(activity: MainActivity): String = "(function() {\n$loadedScript\n})();"

/** Runs the script in the activity's WebView; post it to the WebView, so that it runs on the UI thread. */
internal class PostRunnable(
    private val tag: Int,
    private val activity: MainActivity,
    private val script: String,
) : Runnable {
    /**
     * evaluateJavascript must run on the UI thread. The null callback drops the script's result.
     */
    override fun run() {
        activity.binding.webView.evaluateJavascript(script, null)
    }
}
