// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds: the ad service is not rebuilt, so start-up does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
