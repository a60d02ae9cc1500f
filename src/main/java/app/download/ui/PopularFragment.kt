/*
 * Shows a two-column grid of popular videos fetched page by page from a POST endpoint, and sends
 * clicks to a detail screen, sometimes through an interstitial ad first. Fetched rows are appended
 * to the shared AppConfig.popularVideos list, with an empty placeholder item after every six rows
 * that the span lookup widens to a full row. onCreateView builds the views, the ad objects and the
 * scroll listener. onResume then either reattaches the existing list or starts the first fetch,
 * and scrolling to the end fetches further pages. The paging counters live in the companion
 * object, while the clicked position is kept in AppConfig.lastClickedPosition so the grid can
 * scroll back to it.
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
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.activity.DetailActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.ApiRequest
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.MyApplication
import com.calvolia.samrajya.assamesestatus.utilsfile.VideoItem
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

import app.feed.adapter.LatestAdapter

import org.json.JSONException

class PopularFragment : Fragment() {

    var recyclerView: androidx.recyclerview.widget.RecyclerView? = null
    private var retryText: TextView? = null
    private var context: Context? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Set by onVideoClicked and read later by openDetail, which may run only after an ad closes,
     * so it must still hold the last click.
     */
    private var selectedPosition: Int = 0
    /**
     * These three hold the layout manager's last scroll-time snapshot, used to decide when the end
     * of the list is reached.
     */
    private var firstVisibleItem: Int = 0
    private var visibleCount: Int = 0
    private var totalCount: Int = 0
    private var connectionLayout: RelativeLayout? = null
    var adapter: LatestAdapter? = null

    private var interstitialAd: InterstitialAd? = null
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adRequest: AdRequest? = null

    companion object {
        // The paging state lives as long as the shared list it describes, so a recreated fragment
        // goes on from the next page and its ad slots.
        var pageNo: Int = 1
        var itemsSinceAd = 0
    }
    /**
     * True while no page request is outstanding; it starts true so the first downward scroll to
     * the end may fetch.
     */
    var isLoading = true

    /**
     * Fetches the next page and appends it to the list the current adapter already holds, then
     * only notifies the adapter; the scroll listener uses it once an adapter is attached.
     */
    private fun loadPopularVideos()
    {
        if(AppConfig.isNetworkAvailable(context!!))
        {
            connectionLayout?.visibility=View.GONE
            progressDialog?.show()
            // Same endpoint and parameters as loadAndShowVideos; page_no is read from the shared
            // counter, so both loaders continue one sequence.
            val postUrl = AppConfig.apiBaseUrl  + AppConfig.randomVideoEndpoint

            // POST parameters
            val params = HashMap<String, String>()
            params.put("category_name", AppConfig.languageName)
            params.put("most_download", "1")
            params.put("secure_token_key", AppConfig.secureToken)
            params.put("pagination", "yes")
            params.put("page_no", pageNo.toString())

            val req = object : ApiRequest(Request.Method.POST, postUrl,
                    params, Response.Listener{  response ->
                try {
                    // Any missing key in the response throws JSONException, which skips the page
                    // increment, so the same page is asked for next time.
                    val jsonArray = response.getJSONArray("data")

                    // Parsing json
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.getJSONObject(i)

                        val item = VideoItem()

                        item.setThumbnail(obj.getString("video_id"))
                        item.setAuthor(obj.getString("video_disp_name"))
                        item.setTitle(obj.getString("video_thumbnail"))
                        item.setDescription(obj.getString("video_name"))
                        item.setDate(obj.getString("user_view"))
                        item.setUrl(obj.getString("user_download"))
                        item.setViews(1)
                        AppConfig.popularVideos.add(item)
                        // The counter carries across pages, so placeholders keep a fixed spacing.
                        // Example: a first page of 10 rows adds a placeholder after row 6 and
                        // leaves the counter at 4, so the next page's placeholder follows its
                        // second row.
                        itemsSinceAd++
                        if(itemsSinceAd==6)
                        {
                            val ads=VideoItem()
                            // The placeholder has no text fields set; views 2 marks it apart from
                            // the real rows, which carry 1.
                            ads.setViews(2)
                            AppConfig.popularVideos.add(ads)
                            itemsSinceAd=0
                        }

                    }
                    adapter?.notifyDataSetChanged()
                    // Advanced only after a page parses fully; on a JSON or network failure it
                    // stays, and setting isLoading back to true lets the next scroll to the end
                    // retry that page.
                    pageNo++
                    isLoading = true
                    progressDialog?.dismiss()
                } catch (e: JSONException) {
                    isLoading = true
                    progressDialog?.dismiss()

                }


            }, Response.ErrorListener { error ->

                isLoading = true
                progressDialog?.dismiss()

            })
            {

            }

            // Turns off Volley's response cache so repeated requests for a page number are not
            // answered from an earlier stored response.
            req.setShouldCache(false)

            // Adding request to request queue
            Volley.newRequestQueue(context!!).add(req)
        }
        else{
            connectionLayout?.visibility=View.VISIBLE

        }


    }

    /**
     * Fetches the current page like loadPopularVideos but then builds a fresh LatestAdapter over
     * the whole shared list and attaches it; onResume uses it for the first load and the retry
     * text calls it again.
     */
    private fun loadAndShowVideos() {
        if (AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility=View.GONE
            progressDialog?.show()
            val postUrl = AppConfig.apiBaseUrl + AppConfig.randomVideoEndpoint

            // POST parameters
            val params = HashMap<String, String>()
            params.put("category_name", AppConfig.languageName)
            params.put("most_download", "1")
            params.put("secure_token_key", AppConfig.secureToken)
            params.put("pagination", "yes")
            params.put("page_no", pageNo.toString())

            val req = object : ApiRequest(Request.Method.POST, postUrl,
                    params, Response.Listener{  response ->
                try {
                    val jsonArray = response.getJSONArray("data")

                    // Parsing json
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.getJSONObject(i)

                        val item = VideoItem()

                        item.setThumbnail(obj.getString("video_id"))
                        item.setAuthor(obj.getString("video_disp_name"))
                        item.setTitle(obj.getString("video_thumbnail"))
                        item.setDescription(obj.getString("video_name"))
                        item.setDate(obj.getString("user_view"))
                        item.setUrl(obj.getString("user_download"))
                        item.setViews(1)
                        AppConfig.popularVideos.add(item)
                        itemsSinceAd++
                        if(itemsSinceAd==6)
                        {
                            val ads=VideoItem()
                            ads.setViews(2)
                            AppConfig.popularVideos.add(ads)
                            itemsSinceAd=0
                        }

                    }
                    // The new adapter receives the whole shared list, including rows from earlier
                    // pages, together with this fragment.
                    adapter = LatestAdapter(context!!, AppConfig.popularVideos,this)
                    recyclerView?.adapter = adapter
                    pageNo++
                    isLoading = true
                    progressDialog?.dismiss()
                } catch (e: JSONException) {
                    // Unlike loadPopularVideos, the failure paths here leave isLoading unchanged.
                    progressDialog?.dismiss()
                }
            }, Response.ErrorListener { error ->
                progressDialog?.dismiss()

            })
            {

            }

            req.setShouldCache(false)

            // Adding request to request queue
            Volley.newRequestQueue(context!!).add(req)
        } else {
            // Without a network only the connection layout is shown and nothing is queued; its
            // retry text calls loadAndShowVideos again.
            connectionLayout?.visibility = View.VISIBLE
        }


    }

    /**
     * Loads the Facebook interstitial once. Dismissing it opens the detail screen for the clicked
     * item, and a load error falls through to loading the AdMob interstitial instead.
     */
    private fun loadInterstitialAd() {
        if (interstitialAd != null) {
            val interstitialAdConfig = interstitialAd!!.buildLoadAdConfig()
                    .withAdListener(object : InterstitialAdListener {
                        override fun onInterstitialDisplayed(ad: Ad) {}

                        override fun onInterstitialDismissed(ads: Ad) {

                            openDetail()

                        }

                        override fun onError(ad: Ad, adError: AdError) {
                            loadAdMobInterstitial()

                        }

                        override fun onAdLoaded(ad: Ad) {

                        }

                        override fun onAdClicked(ad: Ad) {

                        }

                        override fun onLoggingImpression(ad: Ad) {}
                    })
                    .build()
            interstitialAd!!.loadAd(interstitialAdConfig)
        }
    }
    /**
     * Loads the AdMob interstitial as the second source; onVideoClicked checks isLoaded before
     * showing it, and closing it opens the detail screen.
     */
    private fun loadAdMobInterstitial() {
        adMobInterstitial?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {

            }

            override fun onAdClosed() {

                openDetail()
            }


        })

        adMobInterstitial?.loadAd(adRequest)


    }
    /**
     * Opens the detail screen for selectedPosition; each ad shown from onVideoClicked ends here
     * once it is closed or cannot be displayed.
     */
    private fun openDetail() {

        // Remembers the clicked position so that onResume can scroll back to it when the list is
        // rebuilt.
        AppConfig.lastClickedPosition=selectedPosition

        val detail = Intent(context, DetailActivity::class.java)
        // Each extra reads the property its loader stored the response field under: description
        // holds video_name, author video_disp_name, date user_view, url user_download, thumbnail video_id.
        detail.putExtra("VideoLink", AppConfig.popularVideos[selectedPosition].getDescription())
        detail.putExtra("VideoName", AppConfig.popularVideos[selectedPosition].getAuthor())
        detail.putExtra("view",AppConfig.popularVideos[selectedPosition].getDate())
        detail.putExtra("download", AppConfig.popularVideos[selectedPosition].getUrl())
        detail.putExtra("videoId", AppConfig.popularVideos[selectedPosition].getThumbnail())

        context?.startActivity(detail)
    }
    /**
     * Alternates clicks between opening the detail directly and going through an ad: with the
     * shared counter at 1, the first click bumps it to 2 and opens directly, and the next resets
     * it to 1 and shows an ad.
     */
    public fun onVideoClicked(position: Int) {
        selectedPosition = position

        if(AppConfig.clickCounter==2)
        {
            AppConfig.clickCounter=1

            // Tries the Facebook ad, then AdMob, then a StartApp ad, taking the first that is
            // ready; the detail then opens from the chosen ad's close callback, not here.
            if(interstitialAd!!.isAdLoaded)
            {
                interstitialAd!!.show()


            }
            else if(adMobInterstitial!!.isLoaded())
            {
                adMobInterstitial!!.show()

            }
            else{
                //show startapp
                val startappAd = StartAppAd(context)


                startappAd.showAd(object : AdDisplayListener {
                    override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {

                        openDetail()
                    }

                    override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {

                    }

                    override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {

                    }

                    // If StartApp has nothing to show, the detail is opened anyway so the click
                    // still reaches the detail screen.
                    override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {

                        openDetail()
                    }


                })
            }

        }else{
            AppConfig.clickCounter++

            openDetail()
        }

    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_popular, container, false)

        // Later uses of context, including both loaders and openDetail, read this activity
        // reference.
        context=activity
        // Each new view starts scroll restoration from the top until a video is clicked.
        AppConfig.lastClickedPosition=0
        //ads

        adMobInterstitial=com.google.android.gms.ads.InterstitialAd(MyApplication.instance)
        // The AdMob ad is built on the application instance rather than on the activity.
        adMobInterstitial!!.setAdUnitId(AppConfig.admobInterstitialId)
        adRequest = AdRequest.Builder().build()

        // Starting the Facebook load here gives it time to finish before a later click asks
        // whether it is ready.
        interstitialAd = InterstitialAd(requireContext(), AppConfig.fbInterstitialId)
        loadInterstitialAd()

        connectionLayout=view.findViewById(R.id.layoutConnection)

        recyclerView = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listPopular)
        retryText = view.findViewById<TextView>(R.id.txtRetry)

        // Two columns; the span lookup lets the ad placeholders take a whole row.
        val layoutManager = GridLayoutManager(requireContext(),2,GridLayoutManager.VERTICAL,false)
        layoutManager.setSpanSizeLookup(PopularSpanSizeLookup())
        recyclerView?.setLayoutManager(layoutManager)

        recyclerView?.setItemAnimator(DefaultItemAnimator())

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger a fetch. Example: 6 children shown from
                // position 10 in a list of 16 gives 16 >= 16, so the next page is requested.
                if (dy > 0) {

                    visibleCount = layoutManager.childCount
                    totalCount = layoutManager.itemCount
                    firstVisibleItem =  layoutManager.findFirstVisibleItemPosition()
                    // The flag is cleared before the request and set again by its answer, so one
                    // scroll gesture cannot start overlapping page loads and a failed page is asked
                    // for again.
                    if (isLoading && visibleCount + firstVisibleItem >= totalCount) {
                        isLoading = false
                        loadPopularVideos()
                    }
                }
            }
        })


        // create a progress dialog for featured data

        progressDialog = ProgressDialog(context)

        // Both loaders show and dismiss this dialog; because it is not cancelable, the screen
        // stays blocked until a response or an error arrives.
        progressDialog!!.setMessage(resources.getString(R.string.loading_data))
        progressDialog!!.setCancelable(false)

        retryText?.setOnClickListener(
             {
                 loadAndShowVideos()
             })

        return view
    }

    /**
     * Releases the Facebook interstitial; the AdMob and StartApp objects are not released here.
     */
    override fun onDestroy() {

        if(interstitialAd!=null)
        {
            interstitialAd!!.destroy()
        }

        super.onDestroy()
    }

    /**
     * A list with more than one entry is reused from the shared state, so returning from the
     * detail screen rebuilds the adapter and scrolls to the last clicked position instead of
     * refetching; otherwise the first page is loaded.
     */
    override fun onResume() {
        super.onResume()
        if(AppConfig.popularVideos.size>1)
        {
            if (recyclerView != null) {
                recyclerView!!.adapter = LatestAdapter(context!!, AppConfig.popularVideos, this).also { adapter = it }
            }
            recyclerView?.layoutManager?.scrollToPosition(AppConfig.lastClickedPosition)
        }   else{
            loadAndShowVideos()
        }
    }

    /**
     * With a list built from empty and itemsSinceAd at zero, placeholders land at positions 6, 13
     * and 20, where (position + 1) % 7 is zero, so each of them gets a full row.
     */
    internal class PopularSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {

        override fun getSpanSize(position: Int): Int {

            return if ((position + 1) % 7 == 0) {

                // every seventh item spans both columns
                2
            } else {
                1
            }
        }
    }
}
