/*
 * Receives AdMob native ad load failures and does nothing with them.
 */
package com.calvolia.samrajya.assamesestatus.activity

import com.google.android.gms.ads.AdListener

internal class AdLoadFailureListener : AdListener() {

    override fun onAdFailedToLoad(errorCode: Int) {
    }
}
