// Stand-in for StartApp's com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener. Parameters carry no nullness, so Kotlin may override with Ad or Ad?.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
