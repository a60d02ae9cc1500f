// Stand-in for StartApp's com.startapp.android.publish.adsCommon.StartAppSDK: the ad service is not rebuilt, so start-up does nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
