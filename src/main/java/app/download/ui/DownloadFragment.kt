/*
 * Lists the files in the app's folder on external storage as a two-column grid of videos, with an
 * ad cell after every sixth file, and opens a tapped video in VideoViewActivity. onCreateView
 * builds the interstitials and the grid, and onResume rebuilds the list each time the fragment
 * returns. The adapter reports taps through onItemClick, which either opens the video at once or
 * shows an interstitial first. When an ad is shown, its close callback calls openVideoAfterAd.
 * selectedPosition is the state shared between the tap and those later callbacks.
 */
package app.download.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.activity.VideoViewActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.MyApplication
import com.calvolia.samrajya.assamesestatus.utilsfile.StatusDetail
import app.feed.adapter.MixedContentAdapter
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import java.io.File

class DownloadFragment : Fragment() {

    private var recyclerView: RecyclerView? = null
    /**
     * Counts the videos added since the last ad cell. Reaching 6 inserts an ad entry and resets it
     * to 0.
     */
    private var itemCount = 0
    private var context: Context? = null
    private var interstitialAd: InterstitialAd? = null
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adRequest: AdRequest? = null
    private var connectionLayout: RelativeLayout? = null
    /**
     * Position of the last tapped cell, kept so the ad callbacks that fire later open the right
     * video.
     */
    private var selectedPosition: Int = 0


    /**
     * Backing list handed to MixedContentAdapter. Entries with count 1 are videos and entries with
     * count 2 are ad placeholders.
     */
    private val downloadedVideos = ArrayList<StatusDetail?>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_download, container, false)
        context = activity

        // The AdMob interstitial is only configured here. It is loaded later, and only when the
        // Audience Network ad fails to load.
        adMobInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.instance)
        adMobInterstitial?.setAdUnitId(AppConfig.admobInterstitialId)

        adRequest = AdRequest.Builder().build()

        interstitialAd = InterstitialAd(requireContext(), AppConfig.fbInterstitialId)
        loadInterstitialAd()
        recyclerView = view.findViewById<RecyclerView>(R.id.listDownload)
        connectionLayout = view.findViewById<RelativeLayout>(R.id.layoutConnection)

        val gridLayout = GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
        gridLayout.setSpanSizeLookup(AdSpanSizeLookup())

        recyclerView?.setLayoutManager(gridLayout)
        recyclerView!!.setItemAnimator(DefaultItemAnimator())
        return view
    }

    override fun onDestroy() {
        interstitialAd?.destroy()
        super.onDestroy()

    }

    override fun onResume() {
        super.onResume()
        // The list is cleared and rebuilt on every resume, so files added or removed while away
        // show up. itemCount is reset so the ad spacing starts over.
        downloadedVideos.clear()
        recyclerView?.adapter?.notifyDataSetChanged()
        itemCount = 0
        loadDownloadedMedia()
    }

    private fun loadDownloadedMedia() {

        val rootPath: File = Environment.getExternalStorageDirectory()
        val downloadFiles = File("${rootPath.path}/" + AppConfig.appName)
        // list() gives null when the folder does not exist. The call on it below then throws, and
        // the catch shows the same layout as an empty folder.
        val files = downloadFiles.list()

        try {
            if (files.isEmpty()) {
                connectionLayout!!.setVisibility(View.VISIBLE)
            } else {
                connectionLayout!!.setVisibility(View.GONE)
                for (file in files) {

                    val statusDetail = StatusDetail()
                    statusDetail.title = file
                    statusDetail.setTag("1")
                    statusDetail.setSource("")
                    statusDetail.link = "${downloadFiles.path}/$file"
                    statusDetail.setNote("1")

                    statusDetail.count = 1
                    downloadedVideos.add(statusDetail)
                    itemCount++
                    // ad
                    if (itemCount == 6) {
                        // Example: files 1 to 6 fill indexes 0 to 5 and an ad lands at index 6,
                        // then files 7 to 12 are followed by an ad at index 13, matching
                        // AdSpanSizeLookup.
                        val adItem = StatusDetail()
                        adItem.count = 2
                        downloadedVideos.add(adItem)
                        itemCount = 0
                    }
                }

                // A new adapter is created on each load rather than refreshing the old one.
                val adapter = MixedContentAdapter(activity!!, downloadedVideos, this@DownloadFragment)
                recyclerView!!.setAdapter(adapter)

            }
        } catch (e: Exception) {
            connectionLayout!!.setVisibility(View.VISIBLE)
        }
    }

    private fun loadInterstitialAd() {

        val adListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {

            }

            override fun onInterstitialDismissed(ads: Ad) {
                // Dismissal is what opens the tapped video, so the video starts only after the
                // user closes the ad.
                openVideoAfterAd()
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Ad failed to load
                // If the FBAudienceNetwork Ad failed to load, Load the admob ad
                loadAdMobInterstitial()
            }

            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        }

        interstitialAd?.loadAd(
                interstitialAd?.buildLoadAdConfig()
                        ?.withAdListener(adListener)
                        ?.build())

    }

    private fun loadAdMobInterstitial() {

        adMobInterstitial?.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                openVideoAfterAd()
            }

            override fun onAdLoaded() {}
        })

        adMobInterstitial?.loadAd(adRequest)
    }

    private fun openVideoAfterAd() {

        AppConfig.lastClickedPosition = selectedPosition
        val intentVideo = Intent(context, VideoViewActivity ::class.java)
        // Both extras come from the entry at selectedPosition. An ad placeholder has no link or
        // title set.
        intentVideo.putExtra("url", downloadedVideos[selectedPosition]?.link)
        intentVideo.putExtra("name", downloadedVideos[selectedPosition]?.title)
        context?.startActivity(intentVideo)

    }

    fun onItemClick(mPosition: Int) {
        selectedPosition = mPosition

        // An ad is shown only on every second open: when clickCounter reaches 2 it resets to 1 and
        // the chain runs. Otherwise the counter advances and the video opens directly.
        if (AppConfig.clickCounter == 2) {
            AppConfig.clickCounter = 1
            // Tries the Audience Network ad first, then AdMob, which is loaded only after the
            // first one fails, then StartApp as the last resort.
            if (interstitialAd?.isAdLoaded!!) {
                interstitialAd?.show()
            } else if (adMobInterstitial?.isLoaded()!!) {
                adMobInterstitial?.show()
            } else {

                val startAppAd = StartAppAd(context)
                // Both the hidden and the not-displayed callbacks open the video, so the tap still
                // leads to playback when no ad can be shown.
                startAppAd.showAd(object : AdDisplayListener {
                    override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad) {

                        openVideoAfterAd()
                    }

                    override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) {

                    }

                    override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad) {

                    }

                    override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) {
                        openVideoAfterAd()

                    }
                })

            }
        } else {
            // Example: with the counter at 1, this tap opens the video and sets the counter to 2,
            // so the next tap goes through the ad branch.
            AppConfig.clickCounter = AppConfig.clickCounter + 1
            openVideoAfterAd()
        }
    }

    // Every seventh cell is an ad that spans both columns
    internal class AdSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Example: for positions 6 and 13, (6+1)%7 and (13+1)%7 are 0, so those cells span 2.
            // These are the indexes where loadDownloadedMedia inserts ads.
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }


}
