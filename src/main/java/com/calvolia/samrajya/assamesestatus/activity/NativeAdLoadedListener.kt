package com.calvolia.samrajya.assamesestatus.activity

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig

/**
 * Loaded ads are kept in a shared list and are never destroyed here.
 */
internal object NativeAdLoadedListener : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
        AppConfig.instance.nativeAds.add(ad)
    }
}
