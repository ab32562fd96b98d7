/*
 * Runs loadScript and then buildScript on Dispatchers.Default, one after the other, and posts the
 * resulting script to the activity's WebView inside a PostRunnable.
 */
package app.webview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kr.co.dreameut.monthfood.MainActivity

/**
 * 백그라운드에서 두 작업을 차례로 실행한 뒤 결과 문자열을 WebView에 post
 */
internal suspend fun scriptPost(activity: MainActivity, scope: CoroutineScope){
    val read=scope.launch(Dispatchers.Default){
        loadScript(activity)
    }
    // join makes loadScript finish before buildScript starts, so the two never overlap.
    read.join()

    val script=scope.async(Dispatchers.Default) {
        buildScript(activity)
    }.await()
    activity.binding.webView.post(
        PostRunnable(
            9,activity,
            script
        )
    )
}
