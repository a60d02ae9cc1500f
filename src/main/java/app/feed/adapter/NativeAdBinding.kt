package app.feed.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * Fills an ad cell from the ads cached in AppConfig.nativeAds, round robin by the cell's position
 * (ad cells sit at every seventh position). With no cached ad the cell is left empty.
 */
internal fun bindNativeAd(adView: UnifiedNativeAdView, position: Int) {
    // Returning here also keeps the modulo below from dividing by zero.
    if (AppConfig.nativeAds.isEmpty()) {
        return
    }
    // With 3 cached ads, positions 6, 13 and 20 get ads 0, 1 and 2, and position 27 gets ad 0
    // again (27 / 7 = 3, 3 % 3 = 0).
    val nativeAd = AppConfig.nativeAds[(position / 7) % AppConfig.nativeAds.size]
    (adView.headlineView as TextView).text = nativeAd.getHeadline()
    (adView.bodyView as TextView).text = nativeAd.getBody()
    (adView.callToActionView as Button).text = nativeAd.getCallToAction()
    val icon = nativeAd.getIcon()
    if (icon == null) {
        // INVISIBLE keeps the icon's space, so the text does not shift between ads.
        adView.iconView.setVisibility(View.INVISIBLE)
    } else {
        (adView.iconView as ImageView).setImageDrawable(icon.getDrawable())
        adView.iconView.setVisibility(View.VISIBLE)
    }
    // Called last, after every asset view is filled.
    adView.setNativeAd(nativeAd)
}
