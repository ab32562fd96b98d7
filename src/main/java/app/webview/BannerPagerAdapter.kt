package app.webview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kr.co.dreameut.monthfood.R
import kr.co.dreameut.monthfood.model.EndBannerInfo

/**
 * Pages of the exit dialog. Mode 1: the banners of banner.data.endBanner. Mode 0: the items of
 * bannerList, endless, the page at a position showing item position % size. A click on a page opens
 * its link in the WebView.
 */
class BannerPagerAdapter(
    private val fragment: EndBannerDialogFragment,
    private val mode: Int,
) : RecyclerView.Adapter<BannerPagerAdapter.PageHolder>() {

    class PageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /**
     * Read afresh on every call, so the count and each bind follow the fragment's current lists.
     */
    @Suppress("UNCHECKED_CAST")
    private val items: List<EndBannerInfo>
        get() = if (mode == 1) fragment.banner.data?.endBanner.orEmpty() else fragment.bannerList as List<EndBannerInfo>

    /**
     * Int.MAX_VALUE pages make mode 0 endless. An empty list gives 0 pages, so onBindViewHolder
     * never sees items.size 0.
     */
    override fun getItemCount(): Int = if (mode == 0 && items.isNotEmpty()) Int.MAX_VALUE else items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false) as ImageView)

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // Maps the endless positions onto the list: with 3 items, position 17 shows item 2.
        val item = items[position % items.size]
        Glide.with(holder.image).load(item.image).into(holder.image)
        // The dialog's activity must implement FileChooserHost, or the cast throws. The link loads
        // before the dialog closes.
        holder.image.setOnClickListener {
            (fragment.activity as FileChooserHost).loadUrl(item.link)
            fragment.dismiss()
        }
    }
}
