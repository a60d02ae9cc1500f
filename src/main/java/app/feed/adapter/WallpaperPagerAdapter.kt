/*
 * Feeds a ViewPager with one page per WallpaperItem. Ordinary items show their image loaded by
 * Glide, and items whose downloads value is 2 show a native ad taken from the shared
 * AppConfig.nativeAds cache. Ads are handed out in turn through nextAdIndex, so which ad a page
 * gets depends on the order pages are instantiated, not on its position. Each page is a view
 * inflated from row_pager and returned as its own key, which isViewFromObject and destroyItem both
 * rely on.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.WallpaperItem

class WallpaperPagerAdapter(private val context: Context, private val wallpapers: ArrayList<WallpaperItem>) : PagerAdapter() {

    // Index of the next cached native ad to show
    private var nextAdIndex = 0

    override fun getCount(): Int {
        return wallpapers.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view === `object`
    }
    override fun instantiateItem(container: View, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.row_pager, container as ViewGroup, false)

        // Every asset view is registered with the native ad view on each page, even pages that end
        // up showing a wallpaper.
        val nativeAdLayout: UnifiedNativeAdView = view.findViewById(R.id.ad_view)
        val mediaView: MediaView = nativeAdLayout.findViewById(R.id.ad_media)
        nativeAdLayout.setMediaView(mediaView)
        nativeAdLayout.setHeadlineView(nativeAdLayout.findViewById(R.id.ad_headline))
        nativeAdLayout.setBodyView(nativeAdLayout.findViewById(R.id.ad_body))
        nativeAdLayout.setCallToActionView(nativeAdLayout.findViewById(R.id.ad_call_to_action))
        nativeAdLayout.setIconView(nativeAdLayout.findViewById(R.id.ad_icon))
        nativeAdLayout.setPriceView(nativeAdLayout.findViewById(R.id.ad_price))
        nativeAdLayout.setStarRatingView(nativeAdLayout.findViewById(R.id.ad_stars))
        nativeAdLayout.setStoreView(nativeAdLayout.findViewById(R.id.ad_store))
        nativeAdLayout.setAdvertiserView(nativeAdLayout.findViewById(R.id.ad_advertiser))

        val imgWallpaper = view.findViewById<ImageView>(R.id.imgviewphotos)
        val layAd = view.findViewById<RelativeLayout>(R.id.layoutAdv)
        val layData = view.findViewById<RelativeLayout>(R.id.layoutData)

        // A downloads value of 2 marks an ad slot rather than a wallpaper.
        if (wallpapers[position].downloads == 2) {
            layAd.setVisibility(View.VISIBLE)
            layData.setVisibility(View.GONE)

            // When the index has run past the cache, this page's ad view is left unfilled and the
            // index returns to 0. Example: with two cached ads, successive ad pages get ad 0, ad
            // 1, nothing, then ad 0 again.
            if (nextAdIndex < AppConfig.nativeAds.size) {
                val nativeAd = AppConfig.nativeAds[nextAdIndex]
                populateAdView(nativeAd, nativeAdLayout)
                nextAdIndex++
            } else {
                nextAdIndex = 0
            }

        } else {
            layAd.setVisibility(View.GONE)
            layData.setVisibility(View.VISIBLE)
            Glide.with(context).load(wallpapers[position].url).into(imgWallpaper)
        }

        (container as ViewPager).addView(view)

        return view
    }

    /**
     * The key is cast to RelativeLayout, so the root of row_pager must be a RelativeLayout.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }

    /**
     * Fills the registered asset views from one cached ad. Headline, body and call to action are
     * set without checks, while each optional asset that the ad lacks is hidden with INVISIBLE,
     * which keeps its space in the layout.
     */
    private fun populateAdView(nativeAd: UnifiedNativeAd, nativeAdView: UnifiedNativeAdView) {
        (nativeAdView.headlineView as TextView).text = nativeAd.getHeadline()

        (nativeAdView.bodyView as TextView).text = nativeAd.getBody()
        (nativeAdView.callToActionView as Button).text = nativeAd.getCallToAction()

        // Set the icon (app icon)
        val icon = nativeAd.getIcon()

        if (icon == null) {
            nativeAdView.iconView.setVisibility(View.INVISIBLE)
        } else {
            (nativeAdView.iconView as ImageView).setImageDrawable(icon.getDrawable())
            nativeAdView.iconView.setVisibility(View.VISIBLE)
        }

        if (nativeAd.getPrice() == null) {
            nativeAdView.priceView.setVisibility(View.INVISIBLE)
        } else {
            nativeAdView.priceView.setVisibility(View.VISIBLE)
            (nativeAdView.priceView as TextView).text = nativeAd.getPrice()
        }

        if (nativeAd.getStore() == null) {
            nativeAdView.storeView.setVisibility(View.INVISIBLE)
        } else {
            nativeAdView.storeView.setVisibility(View.VISIBLE)
            (nativeAdView.storeView as TextView).text = nativeAd.getStore()
        }

        if (nativeAd.getStarRating() == null) {
            nativeAdView.starRatingView.setVisibility(View.INVISIBLE)
        } else {
            (nativeAdView.starRatingView as RatingBar).rating = nativeAd.getStarRating()!!.toFloat()
            nativeAdView.starRatingView.setVisibility(View.VISIBLE)
        }

        if (nativeAd.getAdvertiser() == null) {
            nativeAdView.advertiserView.setVisibility(View.INVISIBLE)
        } else {
            (nativeAdView.advertiserView as TextView).text = nativeAd.getAdvertiser()
            nativeAdView.advertiserView.setVisibility(View.VISIBLE)
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from `nativeAd`.
        nativeAdView.setNativeAd(nativeAd)
    }
}
