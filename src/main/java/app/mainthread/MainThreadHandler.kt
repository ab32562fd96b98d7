/*
 * Builds a Handler bound to a given Looper whose messages are marked asynchronous where the
 * platform allows, picking the construction route by API level; the object's initializer runs this
 * once for the main looper.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.android.asCoroutineDispatcher

import java.lang.reflect.InvocationTargetException

object MainThreadHandler {
    init {
        // 실패하면 결과를 버리고 계속 진행
        runCatching {
            // The dispatcher is not kept, so this call only exercises createMainHandler when the
            // object is first accessed.
            createMainHandler(Looper.getMainLooper()).asCoroutineDispatcher()
        }.getOrNull()
    }

    @JvmStatic
    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    /**
     * API 28 and up call createAsync by reflection; older levels try the (Looper, Callback,
     * Boolean) constructor with the flag true. Only a missing constructor falls back to a plain
     * Handler, and other reflection exceptions reach the caller.
     */
    fun createMainHandler(looper: Looper): Handler =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            try {
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType,
                )
                constructor.newInstance(looper, null, true)
            } catch (_: NoSuchMethodException) {
                Handler(looper)
            }
        }
}
