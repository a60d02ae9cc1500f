/*
 * Shows an exit screen offering to rate the app, quit, or go back to MainHomeActivity, above a
 * three-column grid of promoted apps and a banner ad. onCreate binds the views and routes all four
 * clickable views to the single onClick handler. Only when AppConfig reports a network does it
 * place a Facebook banner in the ad container, and a load error swaps that banner for an AdMob
 * one. The Facebook banner is created on every launch and released in onDestroy.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.adapter.AppAdsAdapter
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.AppPrefs

class ExitActivity : AppCompatActivity(), View.OnClickListener {

    private var backButton: RelativeLayout? = null
    private var advLayout: RelativeLayout? = null

    private var rateLabel: TextView? = null
    private var exitLabel: TextView? = null
    private var cancelLabel: TextView? = null

    private var advList: RecyclerView? = null

    private var adView: AdView? = null

    private var context: Context? = null
    private var prefHelper: AppPrefs? = null

    /**
     * Dispatches on the clicked view's id; a null view gives a null id that matches no branch, so
     * nothing happens. Cancel and back behave the same way: they open MainHomeActivity and finish
     * this screen so it does not stay on the back stack.
     */
    public override fun onClick(view: View?) {

        val id = view?.id

        when {
            // Builds a market: URI from this app's package name and hands the intent to
            // AppConfig.openStore.
            id == R.id.lblRate -> AppConfig.openStore(this, Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context?.packageName)))
            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity, which ends the app's visible screens.
            id == R.id.lblExit -> finishAffinity()
            id == R.id.lblCancel -> {
                startActivity(Intent(context, MainHomeActivity::class.java))
                finish()
            }
            id == R.id.btnBack -> {
                startActivity(Intent(context, MainHomeActivity::class.java))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)

        context = this
        prefHelper = AppPrefs.initialize(this)
        prefHelper?.loadPreferences()

        backButton = findViewById<RelativeLayout>(R.id.btnBack)
        advLayout = findViewById<RelativeLayout>(R.id.layoutAdv)

        rateLabel = findViewById<TextView>(R.id.lblRate)
        exitLabel = findViewById<TextView>(R.id.lblExit)
        cancelLabel = findViewById<TextView>(R.id.lblCancel)

        advList = findViewById<RecyclerView>(R.id.listAdv)

        val manager = GridLayoutManager(context, 3)
        advList?.setLayoutManager(manager)
        advList?.setItemAnimator(DefaultItemAnimator())
        // The grid shows three items per row from AppConfig.promotedApps; context is set just above,
        // so the non-null assertion holds here.
        advList?.setAdapter(AppAdsAdapter(context!!, AppConfig.promotedApps))

        backButton?.setOnClickListener(this)
        rateLabel?.setOnClickListener(this)
        exitLabel?.setOnClickListener(this)
        cancelLabel?.setOnClickListener(this)

        // The banner is built before the network check, so onDestroy has an instance to destroy
        // even when offline and nothing was loaded.
        adView = AdView(this,
                AppConfig.fbBannerId, AdSize.BANNER_HEIGHT_50)

        if (AppConfig.isNetworkAvailable(this)) {

            // Clearing the container first makes the banner its only child.
            advLayout?.removeAllViews()
            advLayout?.addView(adView)

            val adListener = object : AdListener {

                // The AdMob view gets BANNER size and AppConfig.admobBannerId before it is loaded
                // with a default request. It has no listener of its own, so if it also fails to
                // load, it simply stays in the container.
                override fun onError(ad: Ad, adError: AdError) {

                    // Fall back to an AdMob banner when the Facebook banner fails
                    advLayout?.removeAllViews()
                    val mAdView = com.google.android.gms.ads.AdView(this@ExitActivity)
                    mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
                    mAdView.setAdUnitId(AppConfig.admobBannerId)
                    advLayout?.addView(mAdView)
                    val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
                    mAdView.loadAd(adRequest)
                }

                // Success, clicks and impressions need no handling, because the Facebook view is
                // already in the layout.
                override fun onAdLoaded(ad: Ad) {}

                override fun onAdClicked(ad: Ad) {}

                override fun onLoggingImpression(ad: Ad) {}
            }

            // Request an ad
            val loadAdConfig = adView?.buildLoadAdConfig()?.withAdListener(adListener)?.build();
            adView?.loadAd(loadAdConfig)
        }
    }

    override fun onDestroy() {
        // The Facebook banner is released before super.onDestroy, while the activity still exists.
        adView?.destroy()
        super.onDestroy()
    }
}
