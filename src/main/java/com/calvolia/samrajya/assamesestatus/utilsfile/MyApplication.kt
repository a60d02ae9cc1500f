/*
 * Application subclass that installs multidex before other setup and starts the Audience Network
 * ads SDK in onCreate. It also publishes itself through the companion instance, which is set in
 * attachBaseContext so it exists before onCreate.
 */
package com.calvolia.samrajya.assamesestatus.utilsfile

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.facebook.ads.AudienceNetworkAds

class MyApplication: Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)

        instance=this

    }

    override fun onCreate() {
        MultiDex.install(this)
        AudienceNetworkAds.initialize(this);
        super.onCreate()

    }
    companion object {
        lateinit   var instance: MyApplication
            private set
    }
}
