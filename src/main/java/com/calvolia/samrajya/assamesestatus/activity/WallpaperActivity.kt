/*
 * Shows a two-column grid of wallpapers fetched from a server and opens WallpaperDetailActivity on
 * a tap, with banner and interstitial ads around it. onCreate sets up the ads and views and then
 * calls loadWallpapers. loadWallpapers posts to the API, rebuilds the shared AppConfig.wallpapers
 * list with a type 2 entry after each six wallpapers, and sets a new WallpaperAdapter over it. A
 * tap arrives through onWallpaperClicked, which stores the index in position. It then either opens
 * the detail screen at once or first shows an interstitial whose close callback calls openDetail.
 * The Facebook banner and interstitial each fall back to AdMob when their load fails.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.ApiRequest
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.MyApplication
import com.calvolia.samrajya.assamesestatus.utilsfile.WallpaperItem
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

import app.feed.adapter.WallpaperAdapter

import org.json.JSONException
import org.json.JSONObject

class WallpaperActivity : AppCompatActivity() {

    /**
     * Facebook interstitial, loaded only from onCreate through loadFacebookInterstitial; its
     * dismiss callback is what opens the detail screen after this ad.
     */
    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null

    /**
     * AdMob interstitial kept as a fallback; it is loaded only after the Facebook interstitial
     * reports an error, using adMobRequest.
     */
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adMobRequest: AdRequest? = null

    var recyclerView: RecyclerView? = null
    private var retryText: TextView? = null
    private var connectionLayout: RelativeLayout? = null

    var advLayout: LinearLayout? = null
    var activityContext: Context? = null

    var progressDialog: ProgressDialog? = null

    /**
     * Counts wallpapers added since the last type 2 entry while a response is parsed; it is reset
     * to 0 before each parse and after each insert, so between items it stays from 0 to 5.
     */
    var page: Int = 0
    /**
     * Index of the last tapped cell, stored by onWallpaperClicked before any ad shows so that
     * openDetail, run later from an ad callback, still opens the tapped item.
     */
    private var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper)
        activityContext = this

        adMobInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.instance).also {
            it.setAdUnitId(AppConfig.admobInterstitialId)
        }
        adMobRequest = AdRequest.Builder().build()

        val config = AppConfig

        interstitialAd = InterstitialAd(this, config.fbInterstitialId)
        adView = AdView(this, config.fbBannerId, AdSize.BANNER_HEIGHT_50)
        loadFacebookInterstitial()

        connectionLayout = findViewById(R.id.layoutConnection)
        recyclerView = findViewById(R.id.listLatest)
        retryText = findViewById(R.id.txtRetry)
        advLayout = findViewById(R.id.layoutAdv)

        // Two columns; AdRowSpanLookup gives a full row to the cells at indices 6, 13, 20 and so
        // on, which is where the type 2 entries land.
        recyclerView?.layoutManager = GridLayoutManager(activityContext, 2, RecyclerView.VERTICAL, false).apply {
            setSpanSizeLookup(AdRowSpanLookup())
        }
        recyclerView?.itemAnimator = DefaultItemAnimator()

        progressDialog = ProgressDialog(activityContext).apply {
            setMessage("Loading Data")
            setCancelable(false)
        }

        retryText?.setOnClickListener { loadWallpapers() }

        // Without a network the banner is never added or loaded; the list fetch below still runs
        // and shows the offline layout instead.
        if (config.isNetworkAvailable(this)) {
            advLayout?.removeAllViews()
            advLayout?.addView(adView)

            adView?.let {
                val fbAdLoadConfig = it.buildLoadAdConfig()
                    ?.withAdListener(object : AdListener {
                        // When the Facebook banner fails, the slot is emptied and an AdMob banner
                        // is put in its place and loaded.
                        override fun onError(ad: Ad, adError: AdError) {
                            advLayout?.removeAllViews()
                            val bannerView = com.google.android.gms.ads.AdView(this@WallpaperActivity)
                            bannerView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
                            bannerView.setAdUnitId(AppConfig.admobBannerId)
                            advLayout?.addView(bannerView)
                            bannerView.loadAd(AdRequest.Builder().build())
                        }

                        override fun onAdLoaded(ad: Ad) {}
                        override fun onAdClicked(ad: Ad) {}
                        override fun onLoggingImpression(ad: Ad) {}
                    })
                    ?.build()

                it.loadAd(fbAdLoadConfig)
            }
        }

        loadWallpapers()
    }

    /**
     * The progress dialog shown here is dismissed on success, on a JSON error and on a network
     * error alike; the retry text calls this again, and the network is checked anew.
     */
    private fun loadWallpapers() {
        val config = AppConfig

        if (config.isNetworkAvailable(activityContext!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()

            val url = config.apiBaseUrl + config.wallpaperEndpoint
            // The body carries the language name as category_name and the token as
            // secure_token_key, both taken from AppConfig.
            val params = hashMapOf(
                "category_name" to config.languageName,
                "secure_token_key" to config.secureToken
            )

            val request = object : ApiRequest(Request.Method.POST, url, params,
                Response.Listener<JSONObject> { response ->
                    try {
                        val jsonArray = response.getJSONArray("data")
                        // Cleared only after "data" was read as an array, so a response without it
                        // keeps the old list. A JSONException later in the loop leaves the entries
                        // added so far and sets no adapter.
                        config.wallpapers.clear()
                        page = 0
                        for (i in 0 until jsonArray.length()) {
                            val obj = jsonArray.getJSONObject(i)
                            // Wallpapers get downloads = 1 and the inserted entries get 2;
                            // WallpaperDetailActivity checks that value to hide its menu.
                            val item = WallpaperItem().apply {
                                this.url = obj.getString("image")
                                downloads = 1
                            }
                            config.wallpapers.add(item)

                            // every sixth wallpaper is followed by an entry of type 2
                            page++
                            if (page == 6) {
                                // Example: with 13 images the list becomes 15 long, with type 2
                                // entries at indices 6 and 13 and the last image at 14.
                                config.wallpapers.add(WallpaperItem().apply { downloads = 2 })
                                page = 0
                            }
                        }
                        // A new adapter is built over the whole shared list, which each answer
                        // replaces, so reopening the screen shows each wallpaper once.
                        recyclerView?.adapter = WallpaperAdapter(activityContext!!, config.wallpapers)
                        progressDialog?.dismiss()
                    } catch (e: JSONException) {
                        progressDialog?.dismiss()
                    }
                },
                Response.ErrorListener { progressDialog?.dismiss() }
            ) {}

            // Caching is off, so each call reaches the server; each call also builds its own
            // Volley queue.
            request.setShouldCache(false)
            Volley.newRequestQueue(activityContext!!).add(request)

        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    private fun loadFacebookInterstitial() {
        val listener = object : InterstitialAdListener {
            override fun onError(ad: Ad, adError: AdError) {
                loadAdMobInterstitial()
            }

            override fun onInterstitialDismissed(ads: Ad) {
                openDetail()
            }

            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
            override fun onInterstitialDisplayed(ad: Ad) {}
        }

        interstitialAd?.let {
            val loadAdConfig = it.buildLoadAdConfig()?.withAdListener(listener)?.build()
            it.loadAd(loadAdConfig)
        }
    }

    /**
     * The listener is set before loading so that closing this ad also leads to openDetail.
     */
    private fun loadAdMobInterstitial() {
        adMobInterstitial?.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdClosed() = openDetail()
            override fun onAdLoaded() {}
        })
        adMobInterstitial?.loadAd(adMobRequest)
    }

    /**
     * Runs either directly on a click or from an ad's close callback; it reads position, so it
     * must follow onWallpaperClicked having stored the index.
     */
    private fun openDetail() {
        val config = AppConfig
        // lastClickedPosition and the "pos" extra both carry the same index into AppConfig.wallpapers. That
        // index includes the type 2 entries.
        config.lastClickedPosition = position
        startActivity(Intent(this, WallpaperDetailActivity::class.java).putExtra("pos", position))
    }

    /**
     * Takes the tapped index. On an ad click a loaded Facebook interstitial is preferred, then a
     * loaded AdMob one, and otherwise a StartApp ad; in those cases openDetail runs from the ad's
     * callback, not here.
     */
    fun onWallpaperClicked(pos: Int) {
        position = pos
        val config = AppConfig

        // clickCounter counts clicks. When it reaches 2 it goes back to 1 and an interstitial is
        // tried. Starting from 1, this means every second click goes through an ad.
        if (config.clickCounter == 2) {
            config.clickCounter = 1
            when {
                interstitialAd?.isAdLoaded!! -> interstitialAd?.show()
                adMobInterstitial?.isLoaded()!! -> adMobInterstitial?.show()
                else -> {
                    // StartApp is shown without a loaded check; both adHidden and adNotDisplayed
                    // call openDetail, so the detail screen still opens if nothing is displayed.
                    val startApp = StartAppAd(this)
                    startApp.showAd(object : AdDisplayListener {
                        override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad) = openDetail()
                        override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) {}
                        override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad) {}
                        override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) = openDetail()
                    })
                }
            }
        } else {
            config.clickCounter += 1
            openDetail()
        }
    }

    override fun onDestroy() {
        interstitialAd?.destroy()
        adView?.destroy()
        super.onDestroy()
    }

    fun openSearch(v: android.view.View) {
        onBackPressed()
    }

    // every seventh cell spans both grid columns
    class AdRowSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Example: positions 6 and 13 give (6+1)%7 = 0 and (13+1)%7 = 0, so span 2; position 5
            // gives 6 and span 1.
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }
}
