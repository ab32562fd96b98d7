package app.webview

import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import kr.co.dreameut.monthfood.R

/**
 * Mode 0 (banner pager): keeps currentPage one past the page shown, the next page to scroll to.
 * Mode 1 (list pager): marks the indicator dot of item position % size active, the others not.
 */
class BannerPageCallback(
    private val fragment: EndBannerDialogFragment,
    private val mode: Int,
) : ViewPager2.OnPageChangeCallback() {
    /**
     * Mode 0 only records the next page for BannerScrollTask; it leaves the indicator dots alone.
     */
    override fun onPageSelected(position: Int) {
        if (mode == 0) {
            fragment.currentPage = position + 1
            return
        }
        val size = fragment.bannerList.size
        val dots = fragment.binding.indicatorLayout
        // An empty list would make position % size divide by zero, so the dots keep their state.
        if (size == 0) return
        // Dot i stands for item i. With 3 items, position 17 makes dot 2 active.
        for (i in 0 until dots.childCount) {
            (dots.getChildAt(i) as ImageView).setImageResource(
                if (i == position % size) R.drawable.active else R.drawable.deact
            )
        }
    }
}
