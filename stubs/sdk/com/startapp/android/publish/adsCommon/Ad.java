// Stand-in for StartApp's com.startapp.android.publish.adsCommon.Ad: the ad type AdDisplayListener receives; StartAppAd is one.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
