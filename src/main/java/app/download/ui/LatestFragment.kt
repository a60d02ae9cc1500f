/*
 * Shows a two-column grid of video entries, fetched page by page from a POST endpoint, with a
 * full-width ad placeholder after every six entries, and opens a detail screen when an entry is
 * tapped. Entries are appended to the shared AppConfig.videoList, and the companion object holds
 * the page number and ad counter, so the list, paging and ad spacing outlive a rebuilt view.
 * onResume either rebinds the existing list or fetches the first page, and the scroll listener
 * fetches later pages, with canLoadMore stopping it from queuing a second page while one is
 * pending. Depending on AppConfig.clickCounter, a tap either opens the detail screen at once or
 * first shows an interstitial from one of three ad sources, and the screen opens when that ad
 * closes or cannot be shown.
 */
package app.download.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.activity.DetailActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.ApiRequest
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.MyApplication
import com.calvolia.samrajya.assamesestatus.utilsfile.VideoItem
import app.feed.adapter.LatestAdapter
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley

import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The loaders and onResume use context!!, so they must run while the fragment is attached and
 * after onCreateView has set context.
 */
class LatestFragment : Fragment() {
    private var connectionLayout: RelativeLayout? = null
    private var retryText: TextView? = null
    var recyclerView: RecyclerView? = null
    /**
     * Holds the hosting activity from onCreateView and stays null before that.
     */
    private var context: Context? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Index into AppConfig.videoList of the last tapped cell. openDetailActivity reads it,
     * possibly later from an ad's close callback.
     */
    private var selectedPosition: Int = 0

    /**
     * onScrolled fills these three: firstVisibleIndex gets the attached child count, totalCount
     * the item count and visibleCount the first visible position.
     */
    private var visibleCount: Int = 0
    private var firstVisibleIndex: Int = 0
    private var totalCount: Int = 0
    companion object {
        // The paging state lives as long as the shared list it describes, so a recreated fragment
        // goes on from the next page and its ad slots.
        var pageNumber: Int = 1
        /**
         * Counts real entries since the last placeholder. Because it lives in the companion
         * object, it carries across pages: after a page of 10 it stands at 4, so the next page
         * gets a placeholder after its 2nd entry.
         */
        var itemCounter: Int = 0
    }
    /**
     * Gate for the scroll listener. loadNextPage sets it true again on success, on parse failure
     * and on a network error.
     */
    var canLoadMore: Boolean = true
    var adapter: LatestAdapter? = null

    /**
     * Primary interstitial source. It is created in onCreateView and released in onDestroy.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Fallback source. It is loaded only after the primary reports an error.
     */
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    /**
     * Built once in onCreateView and reused for every load of the fallback ad.
     */
    private var adRequest: AdRequest? = null

    // Every seventh cell (the ad placeholder) spans both columns
    private class LatestSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Positions are 0-based, so 6, 13 and 20 return 2. This matches the loaders: entries at
         * 0..5, placeholder at 6, entries at 7..12, placeholder at 13. It holds only while the
         * list was filled from empty with itemCounter at 0.
         */
        override fun getSpanSize(position: Int): Int {
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }

    /**
     * Requests page pageNumber, appends its entries to the shared list without clearing it first,
     * and installs a new adapter over the whole list. onResume calls it when the list has at most
     * one element, and the retry text calls it too.
     */
    private fun loadInitialPage() {
        AppConfig.let { config ->
            // Check network connectivity first
            if (config.isNetworkAvailable(context!!)) {
                // Hide connection layout and show progress
                connectionLayout?.setVisibility(View.GONE)
                progressDialog?.show()
                // pageNumber is read when the body is built, so it stays 1 until a page has been
                // parsed in full.
                val url: String = config.apiBaseUrl + config.videoEndpoint
                val params: MutableMap<String?, String?> = HashMap<String?, String?>()
                params["category_name"] = config.languageName
                params["secure_token_key"] = config.secureToken
                params["pagination"] = "yes"
                params["page_no"] = "$pageNumber"
                object : ApiRequest(
                    Request.Method.POST, url, params,
                    Response.Listener<JSONObject> { response -> // Success listener
                        try {
                            // A missing "data" key throws JSONException. It is caught below, and
                            // the page number is left unchanged.
                            val jsonArray: JSONArray? = response.getJSONArray("data")
                            for (i in 0..<jsonArray!!.length()) {
                                val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                                val item = VideoItem()
                                // Fields are stored crosswise: video_id goes to thumbnail,
                                // video_thumbnail to title, video_name to description, user_view
                                // to date and user_download to url. openDetailActivity reads them
                                // back through the same getters.
                                item.setThumbnail(jsonObject.getString("video_id"))
                                item.setAuthor(jsonObject.getString("video_disp_name"))
                                item.setTitle(jsonObject.getString("video_thumbnail"))
                                item.setDescription(jsonObject.getString("video_name"))
                                item.setDate(jsonObject.getString("user_view"))
                                item.setUrl(jsonObject.getString("user_download"))
                                // Real entries get views 1 and placeholders get views 2.
                                // Placeholders get no other field.
                                item.setViews(1)

                                AppConfig.videoList.add(item)

                                // Insert ad placeholder after every 6 items
                                itemCounter++
                                if (itemCounter == 6) {
                                    // Example: 13 entries added to an empty list with the counter
                                    // at 0 get placeholders after the 6th and 12th entries, giving
                                    // 15 elements and leaving the counter at 1.
                                    val adItem = VideoItem()
                                    adItem.setViews(2)
                                    AppConfig.videoList.add(adItem)
                                    itemCounter = 0
                                }
                            }
                            // The adapter receives the whole shared list, including entries from
                            // earlier pages, along with this fragment.
                            adapter = LatestAdapter(context!!, AppConfig.videoList, this@LatestFragment)
                            recyclerView?.setAdapter(adapter)
                            // Advanced only after the whole array has been parsed. If getString
                            // fails midway, the entries already appended stay in the list, and the
                            // same page is requested next time.
                            pageNumber++
                            canLoadMore = true
                            progressDialog?.dismiss()
                        } catch (e: JSONException) {
                            progressDialog?.dismiss()
                        }
                    },
                    Response.ErrorListener { // Error listener
                        progressDialog?.dismiss()
                    }) {
                }.let { apiRequest ->
                    apiRequest.setShouldCache(false)
                    // Each call creates a new request queue. With caching off, every page is
                    // fetched from the network.
                    Volley.newRequestQueue(context!!).add(apiRequest)
                }
            } else {
                // Show connection layout if no network
                connectionLayout?.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Sends the same request as loadInitialPage, but keeps the current adapter and notifies it
     * instead of replacing it.
     */
    private fun loadNextPage() {
        AppConfig.let { config ->
            if (config.isNetworkAvailable(context!!)) {
                connectionLayout?.setVisibility(View.GONE)
                progressDialog?.show()
                val url: String = config.apiBaseUrl + config.videoEndpoint
                val params: MutableMap<String?, String?> = HashMap<String?, String?>()
                params["category_name"] = config.languageName
                params["secure_token_key"] = config.secureToken
                params["pagination"] = "yes"
                params["page_no"] = pageNumber.toString()
                object : ApiRequest(
                    Request.Method.POST,
                    url,
                    params,
                    Response.Listener<JSONObject> { response -> // Success listener
                        try {
                            val jsonArray: JSONArray? = response!!.getJSONArray("data")
                            for (i in 0..<jsonArray!!.length()) {
                                val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                                val item = VideoItem()
                                item.setThumbnail(jsonObject.getString("video_id"))
                                item.setAuthor(jsonObject.getString("video_disp_name"))
                                item.setTitle(jsonObject.getString("video_thumbnail"))
                                item.setDescription(jsonObject.getString("video_name"))
                                item.setDate(jsonObject.getString("user_view"))
                                item.setUrl(jsonObject.getString("user_download"))
                                item.setViews(1)

                                AppConfig.videoList.add(item)


                                itemCounter++
                                if (itemCounter == 6) {
                                    val adItem = VideoItem()
                                    adItem.setViews(2)
                                    AppConfig.videoList.add(adItem)
                                    itemCounter = 0
                                }
                            }

                            // notifyDataSetChanged rebinds the whole list. If no adapter exists
                            // yet, the appended entries appear when onResume or loadInitialPage
                            // next sets one.
                            if (adapter != null) {
                                adapter!!.notifyDataSetChanged()
                            }
                            pageNumber++
                            canLoadMore = true
                            if (progressDialog != null) {
                                progressDialog!!.dismiss()
                            }
                        } catch (e: JSONException) {
                            canLoadMore = true
                            if (progressDialog != null) {
                                progressDialog!!.dismiss()
                            }
                        }
                    },
                    Response.ErrorListener { // Error listener
                        canLoadMore = true
                        if (progressDialog != null) {
                            progressDialog!!.dismiss()
                        }
                    }) {
                }.let { apiRequest->
                    apiRequest.setShouldCache(false)
                    Volley.newRequestQueue(context!!).add(apiRequest)
                }
            } else {
                // Shows the connection layout, whose retry text calls loadInitialPage.
                connectionLayout?.setVisibility(View.VISIBLE)
            }
        }
    }
    /**
     * Loads the primary interstitial. Its error callback starts the fallback load, and its
     * dismissal opens the detail screen for selectedPosition.
     */
    private fun loadInterstitialAd() {
        val listener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onAdClicked(ad: Ad) {
            }

            override fun onAdLoaded(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
                loadAdMobInterstitial()
            }

            override fun onInterstitialDismissed(ad: Ad) {
                openDetailActivity()
            }

            override fun onInterstitialDisplayed(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        }
        // interstitialAd is assigned in onCreateView just before this method runs, so the block
        // executes.
        interstitialAd?.let { ad ->
            val loadAdConfig = ad.buildLoadAdConfig()
                ?.withAdListener(listener)
                ?.build()
            ad.loadAd(loadAdConfig)
        }
    }

    /**
     * Registers the close callback before loading. If this ad never loads, onVideoClicked falls
     * through to a StartAppAd.
     */
    private fun loadAdMobInterstitial() {
        adMobInterstitial?.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdClosed() {
                this@LatestFragment.openDetailActivity()
            }

            override fun onAdLoaded() {
            }
        })
        adMobInterstitial?.loadAd(adRequest)
    }

    /**
     * All extras come from the entry at selectedPosition, so that index must still be valid in
     * AppConfig.videoList when an ad closes.
     */
    private fun openDetailActivity() {
        AppConfig.apply {
            // lastClickedPosition keeps the clicked position so onResume can scroll back to it when this
            // fragment resumes.
            this.lastClickedPosition = this@LatestFragment.selectedPosition
            val intent: Intent = Intent(context, DetailActivity::class.java).apply {
                // The extras map back from the crosswise fields: VideoLink is video_name,
                // VideoName is video_disp_name, view is user_view, download is user_download and
                // videoId is video_id.
                this.putExtra("VideoLink", videoList[this@LatestFragment.selectedPosition].getDescription())
                this.putExtra("VideoName", videoList[this@LatestFragment.selectedPosition].getAuthor())
                this.putExtra("view", videoList[this@LatestFragment.selectedPosition].getDate())
                this.putExtra("download", videoList[this@LatestFragment.selectedPosition].getUrl())
                this.putExtra("videoId", videoList[this@LatestFragment.selectedPosition].getThumbnail())
            }
            // context is the hosting activity, so the detail screen starts in the current task.
            context?.startActivity(intent)
        }
    }

    /**
     * position indexes AppConfig.videoList. The detail screen opens now or after an ad, depending
     * on clickCounter.
     */
    fun onVideoClicked(position: Int) {
        selectedPosition = position

        AppConfig.apply {
            // clickCounter alternates between counting and showing. Values below 2 increment and
            // open directly, and at 2 it resets to 1 and an ad is shown first. The first click
            // from 1 opens directly, the next one shows an ad.
            if (clickCounter == 2) {
                clickCounter = 1
                // The `!!` throws if interstitialAd or adMobInterstitial is null at this point.
                // Both are created in onCreateView before any click can arrive.
                if (interstitialAd?.isAdLoaded()!!) {
                    interstitialAd?.show()
                } else if (adMobInterstitial?.isLoaded()!!) {
                    adMobInterstitial?.show()
                } else {
                    StartAppAd(context).showAd(object : AdDisplayListener {
                        override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad) {
                        }

                        override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) {
                        }

                        override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad) {
                            this@LatestFragment.openDetailActivity()
                        }

                        // This callback also opens the detail screen, so the tap still goes
                        // through when StartAppAd has nothing to show.
                        override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) {
                            this@LatestFragment.openDetailActivity()
                        }
                    })
                }
            } else {
                clickCounter++
                openDetailActivity()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_latest, container, false)
        // Set here, before ProgressDialog below and any click or scroll handler uses it.
        context = this.activity
        val config = AppConfig
        // lastClickedPosition is reset to 0 on each view creation, so a restore in onResume before any
        // click scrolls to the top.
        config.lastClickedPosition = 0
        // The fallback interstitial is built on the application object, while the primary one uses
        // the fragment's context.
        val myApplicationInstance = MyApplication.instance
        val googleInterstitial = com.google.android.gms.ads.InterstitialAd(myApplicationInstance)
        adMobInterstitial = googleInterstitial
        googleInterstitial.setAdUnitId(config.admobInterstitialId)
        adRequest = AdRequest.Builder().build()
        interstitialAd = InterstitialAd(requireContext(), config.fbInterstitialId)
        // Starts loading the primary ad as soon as the view is created, so it has time to be ready
        // before the counted tap that shows it.
        loadInterstitialAd()
        connectionLayout = view.findViewById(R.id.layoutConnection)
        recyclerView = view.findViewById(R.id.listLatest)
        retryText = view.findViewById(R.id.txtRetry)

        // Two spans, orientation 1 (vertical), not reversed.
        val layoutManager = GridLayoutManager(requireContext(), 2, 1, false)
        layoutManager.setSpanSizeLookup(LatestSpanSizeLookup())

        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.setItemAnimator(androidx.recyclerview.widget.DefaultItemAnimator())
        recyclerView?.let { recycler ->
            recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 0) {
                        // The bottom test adds the attached children to the first visible
                        // position. For example, 8 children, first visible position 13 and 21
                        // items give 8+13=21 >= 21, so the next page is requested. Only downward
                        // scrolls (dy > 0) are checked.
                        firstVisibleIndex = layoutManager.childCount
                        totalCount = layoutManager.itemCount
                        visibleCount = layoutManager.findFirstVisibleItemPosition()
                        val isScrolledToBottom = canLoadMore && (firstVisibleIndex + visibleCount >= totalCount)
                        if (isScrolledToBottom) {
                            // Cleared before the request so further scroll events cannot queue the
                            // same page twice. Every answer sets it back to true, so a failed page
                            // is asked for again on the next scroll.
                            canLoadMore = false
                            loadNextPage()
                        }
                    }
                }
            })
        }

        // The user cannot dismiss it; only the loaders' listeners close it.
        progressDialog = ProgressDialog(context).apply {
            setMessage(resources.getString(R.string.loading_data))
            setCancelable(false)
        }

        // Retry goes through loadInitialPage. That replaces the adapter and requests the current
        // pageNumber.
        retryText?.setOnClickListener {
            loadInitialPage()
        }

        return view
    }

    /**
     * Only the primary interstitial is released here.
     */
    override fun onDestroy() {
        interstitialAd?.let { ad ->
            if (ad != null) {
                ad.destroy()
            }
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val config = AppConfig
        // More than one element means a list is already loaded. With 0 or 1 elements, the first
        // page is fetched.
        if (config.videoList.size > 1) {
            // A fresh adapter over the existing list replaces the one from before the pause, and
            // the assignment keeps the adapter field in step for loadNextPage.
            recyclerView?.setAdapter(LatestAdapter(context!!, config.videoList, this).also { adapter = it })
            recyclerView?.getLayoutManager()?.scrollToPosition(config.lastClickedPosition)
        } else {
            loadInitialPage()
        }
    }
}
