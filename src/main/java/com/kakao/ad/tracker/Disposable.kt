package com.kakao.ad.tracker

/**
 * A subscription that can be cancelled; after dispose it delivers nothing more.
 */
interface Disposable {
    fun dispose()

    /**
     * Tells whether dispose has been called on this subscription.
     */
    fun isDisposed(): Boolean
}
