package app.webview

import java.util.TimerTask

/** Timer step of the banner pager: shows page currentPage, wrapping at the end, on the main thread. */
class BannerScrollTask(private val fragment: EndBannerDialogFragment) : TimerTask() {
    override fun run() {
        // Timer ticks run off the main thread, and pager views may only be moved on it.
        fragment.activity.runOnUiThread {
            // A null binding or an empty pager turns the tick into a no-op.
            val pager = fragment.binding?.bannerPager ?: return@runOnUiThread
            val count = pager.adapter?.itemCount ?: 0
            if (count > 0) {
                pager.setCurrentItem(fragment.currentPage % count, true)
            }
        }
    }
}
