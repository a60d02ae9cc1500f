/*
 * Shows the shared AppConfig.wallpapers list in a swipeable pager starting at the index passed in
 * the "pos" extra, with floating buttons to save the current image or set it as the device
 * wallpaper. onPageSelected keeps position in step with the pager and hides the button menu on
 * type 2 entries. Both buttons show a progress dialog, load the image at position as a bitmap with
 * Glide, store it in the bitmap field and then call saveImage or setWallpaper. Each of those two
 * dismisses the dialog. A Facebook banner is loaded and replaced by an AdMob banner if it fails.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.app.ProgressDialog
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig

import app.feed.adapter.WallpaperPagerAdapter

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class WallpaperDetailActivity : AppCompatActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {

    private var activityContext: Context? = null
    /**
     * Index of the page now shown; the buttons read it when tapped, so they act on the visible
     * wallpaper.
     */
    private var position = 0
    /**
     * Holds the last bitmap Glide delivered; saveImage and setWallpaper read it, so it must be set
     * before either runs.
     */
    var bitmap: Bitmap? = null
    private var progressDialog: ProgressDialog? = null
    private var adView: AdView? = null
    private var menu: FloatingActionMenu? = null
    private var pager: ViewPager? = null
    private var adapter: WallpaperPagerAdapter? = null
    private var backLayout: RelativeLayout? = null
    var advLayout: LinearLayout? = null
    private var downloadButton: FloatingActionButton? = null
    private var setButton: FloatingActionButton? = null
    private var initialPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getWindow().setFlags(1024, 1024)
        setContentView(R.layout.activity_wallpaper_detail)
        activityContext = this

        // Defaults to 0 when no extra is present; the index counts the type 2 entries too,
        // matching the pager's list.
        initialPosition = intent.getIntExtra("pos", 0)
        position = initialPosition

        pager = findViewById(R.id.pager)
        downloadButton = findViewById(R.id.lblDownload)
        setButton = findViewById(R.id.lblSet)
        backLayout = findViewById(R.id.layoutBack)
        advLayout = findViewById(R.id.layoutAdv)
        val headerLayout = findViewById<RelativeLayout>(R.id.layoutHeader)
        menu = findViewById(R.id.menu_red)

        progressDialog = ProgressDialog(activityContext).apply {
            setMessage("Please Wait..")
            setCancelable(false)
        }

        // The pager gets the same list the grid built, so an index from the grid points to the
        // same item here.
        adapter = WallpaperPagerAdapter(activityContext!!, AppConfig.wallpapers)
        pager?.adapter = adapter
        pager?.setCurrentItem(initialPosition)

        downloadButton?.setOnClickListener(this)
        setButton?.setOnClickListener(this)
        backLayout?.setOnClickListener(this)

        // Added after setCurrentItem, so the first page does not pass through onPageSelected and
        // the menu starts with its layout visibility; only later page changes set it.
        pager?.addOnPageChangeListener(this)


        adView = AdView(
            this,
            AppConfig.fbBannerId,   // Facebook Placement ID (String)
            AdSize.BANNER_HEIGHT_50
        )



        // Without a network the banner stays unloaded and out of the layout.
        if (AppConfig.isNetworkAvailable(this)) {
            advLayout?.removeAllViews()
            advLayout?.addView(adView)
            adView?.let {
                val fbAdLoadConfig = it.buildLoadAdConfig()?.withAdListener(object : AdListener {
                    // On a Facebook error the slot is cleared and an AdMob banner is added and
                    // loaded instead.
                    override fun onError(ad: Ad, adError : AdError) {
                        advLayout?.removeAllViews()
                        val mAdView = com.google.android.gms.ads.AdView(this@WallpaperDetailActivity)
                        mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
                        mAdView.setAdUnitId(AppConfig.admobBannerId)
                        advLayout?.addView(mAdView)
                        mAdView.loadAd(AdRequest.Builder().build())
                    }

                    override fun onAdLoaded(ad: Ad) {
                        // Ad loaded success
                    }

                    override fun onAdClicked(ad: Ad) {}
                    override fun onLoggingImpression(ad: Ad) {}
                })?.build()

                it.loadAd(fbAdLoadConfig)
            }
        }



    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        this.position = position
        // entries of type 2 carry no wallpaper, so the actions menu is hidden
        if (AppConfig.wallpapers[position].downloads == 2) {
            menu?.visibility = View.GONE
        } else {
            menu?.visibility = View.VISIBLE
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Only finishes the activity; the header's back control routes here too.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.lblDownload -> {
                progressDialog?.show()
                // The bitmap is loaded asynchronously and the save happens in the callback. A
                // failed load only dismisses the dialog.
                Glide.with(activityContext!!)
                    .asBitmap()
                    .load(AppConfig.wallpapers[position].url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            bitmap = resource
                            saveImage()
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            progressDialog?.dismiss()
                        }
                    })
            }

            // Same load as the download branch; only the success callback differs, passing the
            // bitmap to setWallpaper.
            R.id.lblSet -> {
                progressDialog?.show()
                Glide.with(activityContext!!)
                    .asBitmap()
                    .load(AppConfig.wallpapers[position].url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            bitmap = resource
                            setWallpaper()
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            progressDialog?.dismiss()
                        }
                    })
            }

            R.id.layoutBack -> onBackPressed()
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory, then writes those bytes to a new file
     * in an AssameseWallpaper folder at the external storage root. mkdir creates only that one
     * level. The file name ends with the current time in milliseconds, so repeated saves give
     * separate files.
     */
    fun saveImage() {
        val bytes = ByteArrayOutputStream()
        // If bitmap is null nothing is written to bytes, and the file below is saved empty.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

        val wallpaperDirectory = File(Environment.getExternalStorageDirectory().toString() + "/AssameseWallpaper/")
        if (!wallpaperDirectory.isDirectory) {
            wallpaperDirectory.mkdir()
        }

        val destination = File(
            wallpaperDirectory.absolutePath,
            "AssameseWallpaper${System.currentTimeMillis()}.jpg"
        )

        // Any exception from creating or writing the file is caught here and told in its own
        // toast, and the dismiss below still runs.
        try {
            destination.createNewFile()
            FileOutputStream(destination).use {
                it.write(bytes.toByteArray())
            }
            Toast.makeText(applicationContext, "Image saved successfully", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Image not saved", Toast.LENGTH_LONG).show()
        }

        // The dialog is dismissed only if it is still showing; it is the one shown by the download
        // tap.
        if (progressDialog?.isShowing!!) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Hands the bitmap to WallpaperManager; on success a short toast confirms, while an
     * IOException only dismisses the dialog, with no message.
     */
    fun setWallpaper() {
        val wallpaperManager = WallpaperManager.getInstance(applicationContext)
        try {
            wallpaperManager.setBitmap(bitmap)
            progressDialog?.dismiss()
            Toast.makeText(activityContext, "Wallpaper Set.", Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            progressDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }
}
