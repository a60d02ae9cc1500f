/*
 * Shows a list of text status messages for the configured language. loadTexts posts the language
 * and token through Volley and refills the shared AppConfig.categories with messages, adding a
 * type 2 entry after every six. The list is shown in a single column through TextStatusAdapter.
 * Clicking an item follows the same shared click counter as the search screen, opening
 * TextDetailsActivity directly or after an interstitial. A Facebook banner goes into advLayout,
 * replaced by an AdMob banner if it reports an error.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.calvolia.samrajya.assamesestatus.utilsfile.CategoryItem
import com.calvolia.samrajya.assamesestatus.utilsfile.MyApplication
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import app.feed.adapter.TextStatusAdapter

import org.json.JSONException
import org.json.JSONObject

class TextActivity : AppCompatActivity() {

    /**
     * Built in onCreate; onItemClick dereferences it with !!, so it must exist before any click.
     */
    private var interstitialAd: InterstitialAd? = null
    private var clickedPosition = 0
    /**
     * Created in onCreate with a 50 height and destroyed in onDestroy.
     */
    private var bannerAdView: AdView? = null

    private var gmsInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private lateinit var adRequest: AdRequest
    /**
     * Set in onCreate before loadTexts runs, since loadTexts and the adapter read it and an unset
     * lateinit throws.
     */
    lateinit var context: Context
    var recyclerView: RecyclerView? = null
    private var connectionLayout: RelativeLayout? = null
    var progressDialog: ProgressDialog? = null
    var advLayout: RelativeLayout? = null
    private var retryText: TextView? = null
    /**
     * Counts messages since the last type 2 entry. Each answer restarts it.
     */
    var itemsSinceAd = 0

    /**
     * Each answer replaces the shared AppConfig.categories, so reopening the screen, also
     * before an earlier answer has come, adds no duplicates to that list.
     */
    private fun loadTexts() {
        // With no network, only the connection layout is shown and the list is left as it was; the
        // retry text calls this again.
        if (AppConfig.isNetworkAvailable(context)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val apiUrl = AppConfig.apiBaseUrl + AppConfig.textStatusEndpoint
            val params = hashMapOf(
                "category_name" to AppConfig.languageName,
                "secure_token_key" to AppConfig.secureToken
            )

            val tokenRequest = object : ApiRequest(Request.Method.POST, apiUrl, params, Response.Listener<JSONObject> { response ->
                try {
                    val data = response.getJSONArray("data")
                    // The shared list is emptied before parsing, so a JSON failure partway leaves
                    // it holding only the entries parsed so far.
                    AppConfig.categories.clear()
                    itemsSinceAd = 0
                    for (i in 0 until data.length()) {
                        val itemData = data.getJSONObject(i)
                        val categoryItem = CategoryItem()
                        categoryItem.label = itemData.getString("text_message")
                        categoryItem.position = 1
                        AppConfig.categories.add(categoryItem)
                        itemsSinceAd++
                        // a type 2 entry follows every six messages
                        if (itemsSinceAd == 6) {
                            val adItem = CategoryItem()
                            adItem.position = 2
                            AppConfig.categories.add(adItem)
                            itemsSinceAd = 0
                        }
                    }
                    // The adapter is given AppConfig.categories itself, so a clicked position
                    // indexes that same shared list.
                    recyclerView?.adapter = TextStatusAdapter(context, AppConfig.categories)
                    progressDialog?.dismiss()
                } catch (e: JSONException) {
                    progressDialog?.dismiss()
                }
            }, Response.ErrorListener { progressDialog?.dismiss() }) {}

            // Caching is turned off and a new queue is made for each load.
            tokenRequest.setShouldCache(false)
            Volley.newRequestQueue(context).add(tokenRequest)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Called once from onCreate. A dismissed Facebook ad opens the text detail, and a load error
     * switches to loading the AdMob interstitial.
     */
    private fun loadInterstitial() {
        val fbListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {}
            override fun onInterstitialDismissed(ad: Ad) {
                openTextDetail()
            }
            override fun onError(ad: Ad, error: AdError) {
                loadGmsAd()
            }
            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        }
        val loadConfig = interstitialAd?.buildLoadAdConfig()?.withAdListener(fbListener)?.build()
        interstitialAd?.loadAd(loadConfig)
    }

    /**
     * Reached only from the Facebook onError callback; closing the AdMob ad opens the detail for
     * clickedPosition.
     */
    private fun loadGmsAd() {
        gmsInterstitial?.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {}
            override fun onAdClosed() { openTextDetail() }
        })
        gmsInterstitial?.loadAd(adRequest)
    }

    /**
     * The position goes both into AppConfig.selectedPosition and the "pos" extra, so both carry
     * the same index into AppConfig.categories.
     */
    private fun openTextDetail() {
        AppConfig.selectedPosition = clickedPosition
        val intent = Intent(this@TextActivity, TextDetailsActivity::class.java)
        intent.putExtra("pos", clickedPosition)
        startActivity(intent)
    }

    /**
     * The shared clickCounter means this screen and SearchActivity together alternate
     * between opening directly and showing an ad first.
     */
    fun onItemClick(position: Int) {
        clickedPosition = position
        if (AppConfig.clickCounter == 2) {
            AppConfig.clickCounter = 1
            // Facebook is tried first, then AdMob, then StartApp. Each listener, including
            // StartApp's not-displayed case, ends in openTextDetail.
            if (interstitialAd!!.isAdLoaded) {
                interstitialAd?.show()
            } else if (gmsInterstitial!!.isLoaded()) {
                gmsInterstitial?.show()
            } else {
                val startAppAd = StartAppAd(this)
                startAppAd.showAd(object : AdDisplayListener {
                    override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad) { openTextDetail() }
                    override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) {}
                    override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad) {}
                    override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) { openTextDetail() }
                })
            }
        } else {
            // A counter of 1 becomes 2 and opens directly; the next click, here or in
            // SearchActivity, takes the ad path.
            AppConfig.clickCounter++
            openTextDetail()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)

        context = this@TextActivity

        gmsInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.instance)
        gmsInterstitial?.setAdUnitId(AppConfig.admobInterstitialId)
        adRequest = AdRequest.Builder().build()
        interstitialAd = InterstitialAd(this, AppConfig.fbInterstitialId)
        bannerAdView = AdView(this, AppConfig.fbBannerId, AdSize.BANNER_HEIGHT_50)
        loadInterstitial()

        advLayout = findViewById(R.id.layoutAdv)
        connectionLayout = findViewById(R.id.layoutConnection)
        recyclerView = findViewById(R.id.listLatest)
        retryText = findViewById(R.id.txtRetry)

        // One span makes the grid a single-column list.
        val statusLayoutManager = GridLayoutManager(context, 1)
        recyclerView?.layoutManager = statusLayoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()

        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage(getString(R.string.loading_data))
        progressDialog?.setCancelable(false)

        // Retry re-runs the same load, whose answer replaces the list.
        retryText?.setOnClickListener { loadTexts() }
        // Runs after the views and dialog exist, because loadTexts shows the dialog and toggles
        // connectionLayout.
        loadTexts()

        // The banner is set up only if the network is available when the screen is created; it is
        // not retried later.
        if (AppConfig.isNetworkAvailable(context)) {
            // Clearing first leaves exactly one banner in the layout.
            advLayout?.removeAllViews()
            advLayout?.addView(bannerAdView)
            val bannerListener = object : AdListener {
                override fun onLoggingImpression(ad: Ad) {}
                override fun onError(ad: Ad, adError: AdError) {
                    // fall back to an AdMob banner when the Facebook banner fails
                    advLayout?.removeAllViews()
                    val mAdView = com.google.android.gms.ads.AdView(this@TextActivity)
                    mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
                    mAdView.setAdUnitId(AppConfig.admobBannerId)
                    advLayout?.addView(mAdView)
                    val adRequest = AdRequest.Builder().build()
                    mAdView.loadAd(adRequest)
                }
                override fun onAdLoaded(ad: Ad) {}
                override fun onAdClicked(ad: Ad) {}
            }
            // Starts the Facebook banner load with the fallback listener attached.
            bannerAdView?.loadAd(bannerAdView?.buildLoadAdConfig()?.withAdListener(bannerListener)?.build())
        }
    }

    /**
     * Releases both Facebook ad objects held by this screen.
     */
    override fun onDestroy() {
        interstitialAd?.destroy()
        bannerAdView?.destroy()
        super.onDestroy()
    }

    /**
     * Leaves this screen the same way the back key does.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }
}
