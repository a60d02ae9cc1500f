/*
 * Plays a video whose path arrives in the "url" extra, titled by the "name" extra, and lets the
 * user delete the file after a confirmation or share it. The one videoUrl string is used in three
 * ways. It is parsed as a URI for playback, opened as a File for deletion, and turned into a
 * content URI by sharedVideoUri for sharing, so delete and share expect a local file path.
 * Playback begins from the prepared callback rather than directly in onCreate. The banner ad
 * follows the same Facebook-then-AdMob flow as TextDetailsActivity, and onDestroy releases the
 * Facebook banner.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdView
import com.github.clans.fab.FloatingActionButton
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig

import java.io.File

class VideoViewActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Null when the "url" extra is missing. Every delete and share path builds a File from it.
     */
    private var videoUrl: String? = null
    private var videoName: String? = null

    /**
     * In onClick, fab1 to fab4 send the video to WhatsApp, Facebook, Instagram, or any app that
     * takes video/mp4.
     */
    private var fab1: FloatingActionButton? = null
    private var fab2: FloatingActionButton? = null
    private var fab3: FloatingActionButton? = null
    private var fab4: FloatingActionButton? = null
    private var nameText: TextView? = null


    private var backButton: RelativeLayout? = null
    private var deleteButton: RelativeLayout? = null

    private var adView: AdView? = null
    private var advLayout: LinearLayout? = null
    private var videoView: com.devbrackets.android.exomedia.ui.widget.VideoView? = null

    /**
     * Gives the anonymous ad listener access to the banner container.
     */
    fun getAdvLayout(): LinearLayout? {
        return advLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)

        // A missing extra leaves the field null, and the title view then shows no text.
        videoName = intent.getStringExtra("name")
        videoUrl = intent.getStringExtra("url")
        nameText = findViewById(R.id.txtName)


        advLayout = findViewById(R.id.layoutAdv)
        videoView= findViewById(R.id.VideoView)


        backButton = findViewById(R.id.btnBack)
        deleteButton = findViewById(R.id.btnDelet)

        backButton?.setOnClickListener(this)
        deleteButton?.setOnClickListener(this)


        fab1 = findViewById(R.id.fab1)
        fab2 = findViewById(R.id.fab2)
        fab3 = findViewById(R.id.fab3)
        fab4 = findViewById(R.id.fab4)

        fab1?.setOnClickListener(this)
        fab2?.setOnClickListener(this)
        fab3?.setOnClickListener(this)
        fab4?.setOnClickListener(this)

        nameText?.text = videoName

        // Any exception while parsing or setting the source is swallowed. The screen still opens,
        // with no video source set.
        try {
            val uri = Uri.parse(videoUrl)
            videoView?.setVideoURI(uri)
        }catch (ex: Exception){

        }

        // Playback starts by itself once the player reports the source as prepared.
        videoView?.setOnPreparedListener(object : OnPreparedListener {


            override fun onPrepared() {

                videoView?.start()
            }
        })



        // The banner is created regardless of network, attached and loaded only when the check
        // below passes, and destroyed in onDestroy either way.
        adView = com.facebook.ads.AdView(
            this,
            AppConfig.instance.fbBannerId,
            com.facebook.ads.AdSize.BANNER_HEIGHT_50
        )
        // A null or false result skips the ad entirely.
        if (AppConfig.instance.isNetworkAvailable(this) == true) {
            advLayout?.removeAllViews()
            advLayout?.addView(adView)
            val adListener: AdListener = object : AdListener {
                // The AdMob view built here is local and not stored, so onDestroy does not destroy
                // it.
                override fun onError(ad: Ad, adError: AdError) {
                    // Ad error callback: fall back to an AdMob banner
                    val mAdView = getAdvLayout()
                    mAdView?.removeAllViews()
                    val adView = com.google.android.gms.ads.AdView(this@VideoViewActivity)
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
                    adView.setAdUnitId(AppConfig.instance.admobBannerId)
                    getAdvLayout()?.addView(adView)
                    val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
                    adView.loadAd(adRequest)

                }

                override fun onAdLoaded(ad: Ad) {
                    // Ad loaded callback
                }

                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                }
            }
            // Load ad into Ad View
            adView?.loadAd(
                adView?.buildLoadAdConfig()
                    ?.withAdListener(adListener)?.build()
            )

        }

    }


    /**
     * Releases the Facebook banner before the superclass teardown.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onClick(v: View?) {

        // A null view or an unlisted id is ignored.
        when (v?.id) {

            R.id.btnBack -> {
                onBackPressed()
            }

            // The file is removed only when Ok is pressed. The Boolean result of delete is not
            // checked, so finish runs whether or not the file was actually removed.
            R.id.btnDelet -> {
                // This try covers building and showing the dialog. The Ok lambda runs later, when
                // the button is tapped.
                try {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage("Are you sure you want to delete this video ?")
                    builder.setTitle(resources.getString(R.string.app_name))
                    builder.setIcon(R.drawable.appicon)
                    builder.setPositiveButton("Ok") { _, _ ->
                        val videoFile = File(videoUrl)
                        videoFile.delete()

                        finish()
                    }
                    // Cancel just closes the dialog and leaves the video as it is.
                    builder.setNegativeButton("Cancel", NoOpClickListener)
                    builder.show()
                } catch (_: Exception) {
                }
            }

            R.id.fab1 -> {
                // getUriForFile returns a content URI for the file_provider_authority string. It
                // throws IllegalArgumentException for a path outside the roots set up for that
                // authority.
                val uri = sharedVideoUri()
                val intent1 = Intent()
                intent1.action = Intent.ACTION_SEND
                intent1.setPackage("com.whatsapp")
                intent1.putExtra(Intent.EXTRA_STREAM, uri)
                intent1.type = "video/mp4"
                // Gives the receiving app temporary read access to the content URI, so it can open
                // the file.
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(intent1)
                } catch (ex: android.content.ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Whatsapp have not been installed.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Facebook share: an empty text extra goes with the stream, and a missing app becomes
            // a toast.
            R.id.fab2 -> {
                val uri = sharedVideoUri()
                val intent2 = Intent()
                intent2.action = Intent.ACTION_SEND
                intent2.setPackage("com.facebook.katana")
                intent2.putExtra(Intent.EXTRA_TEXT, "")
                intent2.putExtra(Intent.EXTRA_STREAM, uri)
                intent2.type = "video/mp4"
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(intent2)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Facebook Not Installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Instagram share, built the same way as the Facebook branch.
            R.id.fab3 -> {
                val uri = sharedVideoUri()
                val intent3 =
                    Intent(Intent.ACTION_SEND)
                intent3.action = Intent.ACTION_SEND
                intent3.setPackage("com.instagram.android")
                intent3.putExtra(Intent.EXTRA_TEXT, "")
                intent3.putExtra(Intent.EXTRA_STREAM, uri)
                intent3.type = "video/mp4"
                intent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(intent3)
                } catch (ex: android.content.ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Instagram Not Installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Sends to whatever app the system resolves for video/mp4, with no package set and no
            // chooser. If no app matches, the exception is swallowed and nothing is shown.
            R.id.fab4 -> {
                val uri = sharedVideoUri()
                val share = Intent(android.content.Intent.ACTION_SEND)
                share.type = "video/mp4"
                share.putExtra(Intent.EXTRA_STREAM, uri)
                try {
                    startActivity(share)
                } catch (e: ActivityNotFoundException) {

                }
            }
        }

    }

    /**
     * The video as a content URI, which the app it is shared to may read.
     */
    private fun sharedVideoUri(): Uri =
        FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), File(videoUrl))
}
