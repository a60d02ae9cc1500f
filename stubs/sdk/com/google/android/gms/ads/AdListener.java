// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: the callbacks the code overrides, each doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
