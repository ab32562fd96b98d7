package kr.co.dreameut.monthfood.model

/** The exit dialog's banners as the page hands them over. */
class EndBannerData(val data: EndBanner?)

/** viewYn "Y" shows the banner pager with endBanner's banners. */
class EndBanner(val viewYn: String?, val endBanner: ArrayList<EndBannerInfo>?)

/** One banner: its image, and the link a click on it opens. */
class EndBannerInfo(val image: String, val link: String)
