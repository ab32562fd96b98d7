package com.kakao.ad.log

import android.util.Log

/**
 * The tracker library's one logger, writing to the Android log under one tag.
 */
object AdLogger {
    private const val TAG = "KakaoAdTracker"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    /**
     * A null error logs the message alone. All levels share TAG, so one log filter shows them.
     */
    fun warn(message: String, error: Throwable? = null) {
        Log.w(TAG, message, error)
    }

    fun error(message: String, error: Throwable? = null) {
        Log.e(TAG, message, error)
    }
}
