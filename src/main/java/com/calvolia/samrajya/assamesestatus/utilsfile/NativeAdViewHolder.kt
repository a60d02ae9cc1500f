/*
 * Holds one native ad row for a RecyclerView. It finds the UnifiedNativeAdView in the row layout
 * and, while being built, registers that view's asset child views with it. Code that later binds
 * an ad then only has to fill in the content.
 */
package com.calvolia.samrajya.assamesestatus.utilsfile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.calvolia.samrajya.assamesestatus.R

class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val adView: UnifiedNativeAdView = view.findViewById<UnifiedNativeAdView>(R.id.ad_view)
    
    /**
     * Registration tells the ad view which child shows each asset; findViewById returns null for
     * any id missing from the layout.
     */
    init {
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
    }
}
