/*
 * Runs the home screen: it sets up Facebook and AdMob ads, shows the disclaimer and rate prompts,
 * and sends each navigation through an interstitial. Buttons and back store a code in
 * pendingAction and call showAdThenOpen, which shows a loaded Facebook interstitial, else a loaded
 * AdMob one, else a StartApp ad. The Facebook and AdMob dismissal callbacks read pendingAction,
 * while the StartApp path uses the code passed in. The AdMob interstitial gets its listener and
 * loads only after a Facebook interstitial error, and onResume restarts the Facebook load whenever
 * none is ready.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.toolbox.Volley
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.AppPrefs
import com.calvolia.samrajya.assamesestatus.utilsfile.MyApplication
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

class MainHomeActivity : AppCompatActivity() {
    /**
     * Set to this activity in onCreate; it is the Context for the network check, the request
     * queue, the StartApp ad and the ExitActivity intents.
     */
    var appContext: Context? = null
        private set
    private var prefs: AppPrefs? = null
    /**
     * Created on the application context in onCreate; it is loaded only from
     * loadAdmobInterstitial, after a Facebook interstitial error.
     */
    private var admobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    /**
     * Built once in onCreate and reused for every AdMob interstitial load.
     */
    private var adRequest: AdRequest? = null
    private var fbInterstitial: InterstitialAd? = null
    private var bannerAdView: AdView? = null
    /**
     * Holds the banner; cleared before the Facebook banner is added and cleared again when that
     * banner is swapped for an AdMob one.
     */
    var adContainer: LinearLayout? = null
        private set
    /**
     * Built in setupNativeAdLoader; each native ad it loads is added to
     * AppConfig.instance.nativeAds by NativeAdLoadedListener.
     */
    private var nativeAdLoader: AdLoader? = null
    // Screen to open after an interstitial: 1 home, 2 wallpaper, 3 text status, 4 exit
    var pendingAction: Int = 0
        private set

    /**
     * Opens the developer page of the store with an ACTION_VIEW intent.
     */
    fun moreApp(view: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")))
    }

    /**
     * Back does not finish this screen directly: it shows an interstitial and opens ExitActivity,
     * code 4, once the ad closes or, on the StartApp path, fails to show.
     */
    override fun onBackPressed() {
        // Must be set before showAdThenOpen, because the Facebook and AdMob dismissal callbacks
        // read this field rather than the argument.
        pendingAction = 4
        showAdThenOpen(4)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_home)
        appContext = this

        // Preferences are set up and loaded here, before the AppPrefs getters further down decide
        // on the disclaimer and rate dialogs.
        prefs = AppPrefs.initialize(this)
        prefs?.loadPreferences()

        // Uses the application context; its ad unit is set now, but it only starts loading after a
        // Facebook interstitial error.
        admobInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.instance)
        val config = AppConfig.instance
        admobInterstitial!!.setAdUnitId(config.admobInterstitialId)

        adRequest = AdRequest.Builder().build()
        fbInterstitial = InterstitialAd(this, config.fbInterstitialId)
        bannerAdView = AdView(this, config.fbBannerId, AdSize.BANNER_HEIGHT_50)

        // Starts the Facebook interstitial load at once so showAdThenOpen may find it ready; an
        // error here chains to the AdMob load.
        loadFbInterstitial()
        setupNativeAdLoader()

        adContainer = findViewById<LinearLayout>(R.id.layoutAdv)
        // When offline, no banner is added or loaded, and the container keeps its layout contents.
        if (config.isNetworkAvailable(this)) {
            adContainer?.removeAllViews()
            adContainer?.addView(bannerAdView)
            // Falls back to an AdMob banner when the Facebook banner fails
            val listener: AdListener = object : AdListener {
                // Swaps the views: the failed Facebook banner is removed, and a new AdMob banner
                // is added and loaded in its place.
                override fun onError(ad: Ad, adError: AdError) {
                    adContainer?.removeAllViews()
                    val admobBanner = com.google.android.gms.ads.AdView(this@MainHomeActivity)
                    admobBanner.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
                    admobBanner.setAdUnitId(AppConfig.instance.admobBannerId)
                    adContainer?.addView(admobBanner)
                    admobBanner.loadAd(AdRequest.Builder().build())
                }

                override fun onAdClicked(ad: Ad) {
                }

                override fun onAdLoaded(ad: Ad) {
                }

                override fun onLoggingImpression(ad: Ad) {
                }
            }
            // The listener is attached through the load config, so a Facebook load error reaches
            // the fallback above.
            bannerAdView?.loadAd(bannerAdView?.buildLoadAdConfig()?.withAdListener(listener)?.build())
        }

        // Fetches the promoted app list only while AppConfig holds at most one entry, e.g. 0 or 1
        // entries trigger a fetch and 2 do not.
        if (config.promotedApps.size <= 1) {
            fetchAppList()
        }

        // The disclaimer shows while firstLaunchCount is 0. Pressing Ok stores 1 under
        // the first-launch key, and a dismissal without Ok leaves it to show again.
        if (AppPrefs.getFirstLaunchCount() == 0) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Disclaimer")
            builder.setMessage("All videos/images are for entertainment purpose only. All videos/images are downloaded from internet and from social media, if you have any issue with any video/image then please contact us with video/image details. We will remove that video/image from this. Enjoy Watching Video/image. We will add more videos/images daily.")
            builder.setPositiveButton("Ok") { _, _ ->
                prefs?.putInt(AppPrefs.getFirstLaunchKey(), 1)
            }
            builder.show()
        }

        // Once RATE NOW stores true under the rate-us key, neither the counter nor the dialog runs
        // again.
        val isRated = AppPrefs.getRateusFlag()!!
        if (!isRated) {
            // The counter runs 0 to 5 and the dialog shows when it reaches 5, then resets to 0.
            // That is every sixth launch until RATE NOW sets the flag, e.g. 4 becomes 5 with no dialog,
            // and the next launch shows it.
            var count = AppPrefs.getRateusCount()
            if (count == 5) {
                count = 0
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Rate this app")
                builder.setMessage("If you are enjoying Assamese Video Status, Please take a moment to rate it.Thanks !")
                // Opens this app's store page through AppConfig.openStore, then marks the app as
                // rated.
                builder.setPositiveButton("RATE NOW") { _, _ ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=" + packageName)
                    AppConfig.openStore(this, intent)
                    prefs?.putBoolean(AppPrefs.getIsRateusKey(), true)
                }
                // LATER does nothing itself; the counter was already reset to 0, so the dialog
                // comes back after further launches.
                builder.setNegativeButton("LATER", LaterClickListener)
                builder.show()
            } else {
                count += 1
            }
            // Written on every launch while the app is unrated, whether the count was reset or
            // incremented.
            prefs?.putInt(AppPrefs.getRateusCountKey(), count)
        }
    }

    /**
     * Releases the Facebook interstitial and banner before the activity is destroyed.
     */
    override fun onDestroy() {
        if (fbInterstitial != null) {
            fbInterstitial?.destroy()
        }
        if (bannerAdView != null) {
            bannerAdView?.destroy()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        try {
            // A ready Facebook interstitial is kept and the method returns; otherwise a new load
            // starts. Any exception, including one from a null interstitial, is swallowed.
            val isAvailable = fbInterstitial!!.isAdLoaded()
            if (isAvailable) {
                return
            }
            loadFbInterstitial()
        } catch (e: Exception) {
        }
    }

    // Loads the list of promoted apps into AppConfig
    private fun fetchAppList() {
        val config = AppConfig.instance
        // Nothing is sent when offline; the next onCreate checks again while the list is still
        // short.
        if (config.isNetworkAvailable(appContext!!)) {
            val url = "" + config.apiBaseUrl + config.adsAppEndpoint
            val params = HashMap<String, String>()
            params.put("application_id", config.applicationId)
            params.put("secure_token_key", config.secureToken)

            val request = AppListRequest(
                    url,
                    params,
                    Request.Method.POST,
                    url,
                    params,
                    AppListResponseListener,
                    ErrorIgnoringListener)
            // Caching is off, so each fetch reaches the server instead of reusing a stored
            // response.
            request.setShouldCache(false)
            // A new request queue is built for each fetch; the reply goes to
            // AppListResponseListener, and errors go to ErrorIgnoringListener, which drops them.
            Volley.newRequestQueue(appContext!!).add(request)
        }
    }

    /**
     * Loads the Facebook interstitial with a listener that falls back to AdMob on error and opens
     * the screen named by pendingAction when the ad is dismissed.
     */
    private fun loadFbInterstitial() {
        val listener = object : InterstitialAdListener {
            override fun onError(ad: Ad, adError: AdError) {
                // On any Facebook error the AdMob interstitial is loaded instead, so a later
                // showAdThenOpen can use it.
                loadAdmobInterstitial()
            }

            override fun onInterstitialDismissed(ads: Ad) {
                // Reads the field, not a parameter: e.g. the wallpaper button sets 2, so dismissal
                // opens WallpaperActivity; any other value opens nothing.
                when (pendingAction) {
                    1 -> startActivity(Intent(this@MainHomeActivity, HomeActivity::class.java))
                    2 -> startActivity(Intent(this@MainHomeActivity, WallpaperActivity::class.java))
                    3 -> startActivity(Intent(this@MainHomeActivity, TextActivity::class.java))
                    4 -> startActivity(Intent(appContext, ExitActivity::class.java))
                }
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onAdLoaded(ad: Ad) {
            }

            override fun onInterstitialDisplayed(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        }
        fbInterstitial?.loadAd(fbInterstitial?.buildLoadAdConfig()?.withAdListener(listener)?.build())
    }

    // Shows the first ready interstitial (Facebook, then AdMob, else StartApp); the chosen screen opens when it closes
    private fun showAdThenOpen(action: Int) {
        // Both readiness checks end in !!, so they rely on the interstitials created in onCreate.
        val isLoaded = fbInterstitial?.isAdLoaded()!!
        if (isLoaded) {
            fbInterstitial?.show()
        } else if (admobInterstitial?.isLoaded()!!) {
            admobInterstitial?.show()
        } else {
            // Fallback when neither interstitial is ready; it uses the action argument and opens
            // the screen both when the ad is hidden and when it could not be shown, so navigation
            // still happens.
            val startApp = StartAppAd(appContext)
            startApp.showAd(object : AdDisplayListener {
                override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    when (action) {
                        1 -> startActivity(Intent(this@MainHomeActivity, HomeActivity::class.java))
                        2 -> startActivity(Intent(this@MainHomeActivity, WallpaperActivity::class.java))
                        3 -> startActivity(Intent(this@MainHomeActivity, TextActivity::class.java))
                        4 -> startActivity(Intent(appContext, ExitActivity::class.java))
                    }
                }

                override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    when (action) {
                        1 -> startActivity(Intent(this@MainHomeActivity, HomeActivity::class.java))
                        2 -> startActivity(Intent(this@MainHomeActivity, WallpaperActivity::class.java))
                        3 -> startActivity(Intent(this@MainHomeActivity, TextActivity::class.java))
                        4 -> startActivity(Intent(appContext, ExitActivity::class.java))
                    }
                }

                override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {
                }

                override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                }
            })
        }
    }

    /**
     * Sets the AdMob listener before loading, so closing the ad opens the screen for
     * pendingAction; the load reuses adRequest from onCreate.
     */
    private fun loadAdmobInterstitial() {
        admobInterstitial?.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdClosed() {
                when (pendingAction) {
                    1 -> startActivity(Intent(this@MainHomeActivity, HomeActivity::class.java))
                    2 -> startActivity(Intent(this@MainHomeActivity, WallpaperActivity::class.java))
                    3 -> startActivity(Intent(this@MainHomeActivity, TextActivity::class.java))
                    4 -> startActivity(Intent(appContext, ExitActivity::class.java))
                }
            }

            override fun onAdLoaded() {
            }
        })
        admobInterstitial?.loadAd(adRequest)
    }

    /**
     * Asks AdMob for up to 10 native ads on the application context; failures go to
     * AdLoadFailureListener, which ignores them.
     */
    private fun setupNativeAdLoader() {
        val builder = AdLoader.Builder(MyApplication.instance, AppConfig.instance.admobNativeId)
        nativeAdLoader = builder.forUnifiedNativeAd(NativeAdLoadedListener)
            .withAdListener(AdLoadFailureListener())
            .build()
        nativeAdLoader?.loadAds(AdRequest.Builder().build(), 10)
    }

    /**
     * Opens the same store page as the RATE NOW button, but does not set the rated flag.
     */
    fun rateUs(view: View) {
        AppConfig.openStore(this, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext?.packageName)))
    }

    /**
     * Shares a plain-text message naming the app through a chooser, with the app name as the
     * subject.
     */
    fun shareApp(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appContext?.resources?.getString(R.string.app_name))
        val body = "\nDownload " + appContext?.resources?.getString(R.string.app_name) + " App for Lattest Video Status\n\n" + "https://play.google.com/store/apps/details?id=com.example.armystatus \n\n"
        shareIntent.putExtra(Intent.EXTRA_TEXT, body)
        startActivity(Intent.createChooser(shareIntent, "choose one"))
    }

    /**
     * Each open handler stores its code in pendingAction and passes the same code to
     * showAdThenOpen, since the two ad paths read different sources.
     */
    fun openVideoStatus(view: View) {
        pendingAction = 1
        showAdThenOpen(1)
    }

    fun openWallpaper(view: View) {
        pendingAction = 2
        showAdThenOpen(2)
    }

    fun openTextStatus(view: View) {
        pendingAction = 3
        showAdThenOpen(3)
    }
}
