/*
 * Holds shared settings and mutable state for the whole process in one Kotlin object. This
 * includes API endpoint path names, app and ad identifiers, and in-memory lists of categories,
 * wallpapers, videos, promoted apps and native ads. It also holds click and position counters.
 * Because it is a singleton object, every caller reads and writes the same lists and fields. Two
 * helpers work from a passed Context: one launches an intent and reports a missing handler in a
 * toast, the other reports whether any network is connected.
 */
package com.calvolia.samrajya.assamesestatus.utilsfile

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Toast
import com.google.android.gms.ads.formats.UnifiedNativeAd

object AppConfig {

    /**
     * Returns the object itself, so AppConfig.instance and AppConfig name the same shared state.
     */
    val instance: AppConfig get() = this

    //Api enpoints
    var videoEndpoint: String = "getvideo"
    var searchEndpoint: String = "searchvideo"
    var wallpaperEndpoint: String = "getwallpaper"
    var videoDownloadEndpoint: String = "setvideoviewdownload"
    var randomVideoEndpoint: String = "getrandomvideo"
    var textStatusEndpoint: String = "gettextstatus"
    var videoReportEndpoint: String = "setvideoreport"
    var adsAppEndpoint: String = "getadsapp"

    var applicationId: String = "123"

    //AppConfig
    var appName: String = "AssameseVideoStatus"
    var languageName: String = "Assamese"

    //Admob
    var admobAppId: String = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX"
    var admobNativeId: String = "ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_AD_UNIT_ID"
    var admobInterstitialId: String = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID"
    var admobBannerId: String = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID"

    //Facebook
    var fbBannerId: String = " YOUR_FB_BANNER_PLACEMENT_ID"
    var fbInterstitialId: String = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID"

    //App Variable
    var categories: ArrayList<CategoryItem> = ArrayList()
    var wallpapers: ArrayList<WallpaperItem> = ArrayList()
    var videoList: ArrayList<VideoItem> = ArrayList()
    var promotedApps: ArrayList<HashMap<String, String>> = ArrayList()
    var popularVideos: ArrayList<VideoItem> = ArrayList()
    var nativeAds: ArrayList<UnifiedNativeAd> = ArrayList()
    var apiBaseUrl: String = ""
    /**
     * clickCounter counts opens toward the next interstitial, from 1. lastClickedPosition is the
     * entry opened last, which the video tabs scroll back to.
     */
    var clickCounter: Int = 1
    var lastClickedPosition: Int = 0
    var secureToken: String = ""
    var selectedPosition: Int = 0

    //Config functions
    /**
     * Opens a store link, or says so in a toast when no app store is installed.
     */
    fun openStore(context: Context, intent: Intent) {
        // startActivity throws ActivityNotFoundException when no installed activity can handle the
        // intent; catching it keeps the app running and shows the toast instead.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context.applicationContext, "No app store installed.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Checks Wi-Fi first, then mobile data, then the active network, so a connected network of any
     * other type, such as Ethernet, also counts; it returns false only when none of the three
     * reports connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        //for mobile data
        val mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)

        if (wifi != null && wifi.isConnected) {
            return true
        } else if (mobile != null && mobile.isConnected) {
            return true
        } else {

            // The safe call turns a missing active network into null, and comparing null with true
            // gives false.
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }

    }
}
