// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a real, empty banner view; the ad service is not rebuilt, so no ad ever fills it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // No ad fills; the code sets no listener on a banner, so there is no one to tell.
    public void loadAd(AdRequest adRequest) {
    }
}
