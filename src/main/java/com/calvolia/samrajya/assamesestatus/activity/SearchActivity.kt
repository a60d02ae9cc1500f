/*
 * Runs a video search screen. Submitting a query, or typing more than three characters, posts the
 * query with the language name and token through Volley. Each answer becomes a VideoItem list with
 * a type 2 entry after every six results, shown in a two-column grid. Clicking a result stores its
 * position, then either opens DetailActivity at once or first shows an interstitial whose close or
 * failure callbacks open it. The Facebook interstitial starts loading in onCreate, and an AdMob
 * one is loaded only if that load reports an error.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.ApiRequest
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.MyApplication
import com.calvolia.samrajya.assamesestatus.utilsfile.VideoItem
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import app.feed.adapter.SearchResultsAdapter

import org.json.JSONException
import org.json.JSONObject

class SearchActivity : AppCompatActivity() {

    private var searchView: SearchView? = null
    var recyclerView: RecyclerView? = null
    /**
     * Shown only when no network is found at search time; every search first hides the no-record
     * and search layouts and shows this one only on that branch.
     */
    private var connectionLayout: RelativeLayout? = null
    var noRecordLayout: RelativeLayout? = null
    private var searchLayout: RelativeLayout? = null
    /**
     * Created in onCreate as not cancelable, so each search path must dismiss it: success, JSON
     * failure and Volley error all do.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Holds results and type 2 placeholder entries together, so a clicked position indexes this
     * list directly. Each answer replaces it, so a new search shows only its own results.
     */
    var videoList = java.util.ArrayList<VideoItem>()
    /**
     * Counts results since the last placeholder. Each answer restarts it, so a placeholder
     * follows every six results of a query.
     */
    var itemsSinceAd = 0
    /**
     * Written by onItemClick before any ad is shown and read later by openDetail from the ad
     * callbacks, so the detail opened after an ad is for the most recent click.
     */
    private var clickedPosition = 0

    private var interstitialAd: InterstitialAd? = null
    private var gmsInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    /**
     * Built once in onCreate and reused by every AdMob interstitial load.
     */
    private lateinit var adRequest: AdRequest

    /**
     * Called with the full current text on submit and on each change over three characters, so the
     * same query may be sent more than once.
     */
    private fun searchVideos(query: String) {
        noRecordLayout?.visibility = View.GONE
        searchLayout?.visibility = View.GONE

        if (AppConfig.isNetworkAvailable(this)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val apiUrl = AppConfig.apiBaseUrl + AppConfig.searchEndpoint

            val params = hashMapOf(
                "category_name" to AppConfig.languageName,
                "search_name" to query,
                "secure_token_key" to AppConfig.secureToken
            )

            // The success listener rebuilds the list and adapter. The error listener only
            // dismisses the dialog, so a failed request leaves the previous results on screen.
            val tokenRequest = object : ApiRequest(Request.Method.POST, apiUrl, params, Response.Listener<JSONObject> { response ->
                try {
                    val data = response.getJSONArray("data")
                    // Each answer replaces the results of the one before.
                    videoList = java.util.ArrayList()
                    itemsSinceAd = 0
                    for (i in 0 until data.length()) {
                        val jsonData = data.getJSONObject(i)
                        val videoItem = VideoItem()
                        // These setters pair JSON keys with VideoItem fields under the names used
                        // here. openDetail reads them back through the matching getters, so a
                        // change to one side must be made on the other.
                        videoItem.setThumbnail(jsonData.getString("video_id"))
                        videoItem.setAuthor(jsonData.getString("video_disp_name"))
                        videoItem.setTitle(jsonData.getString("video_thumbnail"))
                        videoItem.setDescription(jsonData.getString("video_name"))
                        videoItem.setDate(jsonData.getString("user_view"))
                        videoItem.setUrl(jsonData.getString("user_download"))
                        videoItem.setViews(1)
                        videoList.add(videoItem)
                        itemsSinceAd++
                        // a type 2 entry follows every six results
                        if (itemsSinceAd == 6) {
                            val adItem = VideoItem()
                            adItem.setViews(2)
                            videoList.add(adItem)
                            itemsSinceAd = 0
                        }
                    }
                    // Each answer's list is attached, and an answer with no results shows the no-record layout.
                    recyclerView?.adapter = SearchResultsAdapter(this@SearchActivity, videoList)
                    if (videoList.size == 0) {
                        noRecordLayout?.visibility = View.VISIBLE
                    }
                    progressDialog?.dismiss()
                } catch (e: JSONException) {
                    progressDialog?.dismiss()
                }
            }, Response.ErrorListener { progressDialog?.dismiss() }) {}

            // Turns caching off on the request before queueing it.
            tokenRequest.setShouldCache(false)
            // A new queue is made for each search and nothing cancels earlier requests, so with
            // several in flight the answer that arrives last is the one shown.
            Volley.newRequestQueue(this).add(tokenRequest)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Called once from onCreate after interstitialAd is built. Closing the shown ad opens the
     * detail, and a Facebook load error starts the AdMob load instead.
     */
    private fun loadInterstitial() {
        val fbListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {}
            override fun onInterstitialDismissed(ad: Ad) {
                openDetail()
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
     * Reached only through the Facebook onError callback, so AdMob is tried only after Facebook
     * fails. Closing its ad opens the detail for clickedPosition.
     */
    private fun loadGmsAd() {
        gmsInterstitial?.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {}
            override fun onAdClosed() { openDetail() }
        })
        gmsInterstitial?.loadAd(adRequest)
    }

    /**
     * Publishes the position through AppConfig.selectedPosition and passes the item fields as
     * extras. For example, "VideoLink" carries the value stored from "video_name" via
     * setDescription.
     */
    private fun openDetail() {
        AppConfig.selectedPosition = clickedPosition
        val intent = Intent(this@SearchActivity, DetailActivity::class.java)
        intent.putExtra("VideoLink", videoList[clickedPosition].getDescription())
        intent.putExtra("VideoName", videoList[clickedPosition].getAuthor())
        intent.putExtra("view", videoList[clickedPosition].getDate())
        intent.putExtra("download", videoList[clickedPosition].getUrl())
        intent.putExtra("videoId", videoList[clickedPosition].getThumbnail())
        startActivity(intent)
    }

    /**
     * AppConfig.clickCounter is shared across screens. Every click it reaches 2 resets it to 1 and
     * shows an ad, so a click while it is 1 opens directly. It tries Facebook, then AdMob, then
     * StartApp. Each path ends in openDetail, including when StartApp shows nothing.
     */
    fun onItemClick(position: Int) {
        clickedPosition = position
        if (AppConfig.clickCounter == 2) {
            AppConfig.clickCounter = 1
            // Whichever ad is shown hands off to openDetail through its listener, so the detail
            // opens only after the ad closes. The !! calls need both ad objects created in
            // onCreate.
            if (interstitialAd!!.isAdLoaded) {
                interstitialAd?.show()
            } else if (gmsInterstitial!!.isLoaded()) {
                gmsInterstitial?.show()
            } else {
                val startAppAd = StartAppAd(this)
                startAppAd.showAd(object : AdDisplayListener {
                    override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad) { openDetail() }
                    override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) {}
                    override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad) {}
                    override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) { openDetail() }
                })
            }
        } else {
            // For example, a counter of 1 becomes 2 and opens directly; the next click sees 2,
            // resets to 1 and goes through the ad path.
            AppConfig.clickCounter++
            openDetail()
        }
    }

    fun backClick(v: View) {
        finish()
    }

    /**
     * The ad objects are built before loadInterstitial runs, since it reads interstitialAd.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        gmsInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.instance)
        gmsInterstitial?.setAdUnitId(AppConfig.admobInterstitialId)
        adRequest = AdRequest.Builder().build()
        interstitialAd = InterstitialAd(this, AppConfig.fbInterstitialId)
        loadInterstitial()

        connectionLayout = findViewById(R.id.layoutConnection)
        noRecordLayout = findViewById(R.id.layoutNorecord)
        searchLayout = findViewById(R.id.searchVideo)
        recyclerView = findViewById(R.id.listLatest)
        val retryText = findViewById<TextView>(R.id.txtRetry)

        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage(getResources().getString(R.string.loading_data))
        progressDialog?.setCancelable(false)

        // Two columns, with GridSpanLookup widening every seventh cell.
        val gridLayout = GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)
        gridLayout.setSpanSizeLookup(GridSpanLookup())
        recyclerView?.layoutManager = gridLayout
        recyclerView?.itemAnimator = DefaultItemAnimator()

        searchView = findViewById(R.id.searchView)
        // Opens the search field expanded, so the user can type without tapping it first.
        searchView?.onActionViewExpanded()

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchVideos(query)
                // Returning false lets the SearchView also carry out its default submit handling.
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                // Searches on every change longer than three characters, so typing sends one
                // request per keystroke.
                if (newText.length > 3) { searchVideos(newText) }
                return false
            }
        })
    }

    /**
     * Dismissing the dialog here keeps it from outliving the finished activity's window.
     */
    override fun onDestroy() {
        interstitialAd?.destroy()
        progressDialog?.dismiss()
        super.onDestroy()
    }

    // every seventh cell spans both grid columns
    private class GridSpanLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Positions 6, 13, 20 give (position + 1) % 7 == 0 and span 2. These are the type 2
         * entries, because each group is six results followed by one entry.
         */
        override fun getSpanSize(position: Int): Int {
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }
}
