/*
 * Plays one video whose name, link, counts and id arrive as Intent extras, and offers download,
 * share, report, rate and privacy actions from a menu that can be shown or hidden. onCreate reads
 * the extras, routes every clickable view to onClick, posts a "view" action to the API, loads a
 * banner ad with a fallback, and last of all registers the download-completion receiver. A
 * download tap sets downloadState and checks permissions, or asks for them and continues in
 * onRequestPermissionsResult. It then enqueues a DownloadManager job and keeps its id and file
 * name in fields, and the receiver later matches both before sending the file to another app.
 * onPause and onResume share resumePlayback so playback restarts only after a pause made by the
 * lifecycle, and onDestroy releases the ad and the receiver.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.Manifest
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.ApiRequest
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig

import java.io.File

import org.json.JSONObject

/**
 * Acts as its own click listener. onClick switches on the view id, so each view registered in
 * onCreate needs a matching branch there.
 */
class DetailActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Set to this in onCreate. The permission check, the network checks and the FileProvider call
     * all use it with !!, so they must run after onCreate has set it.
     */
    var context: Context? = null
        private set
    /**
     * These five fields are filled from Intent extras in onCreate, and a missing extra stays null.
     * videoLink and videoId are later dereferenced with !! by the download, report and action
     * calls.
     */
    private var videoName: String? = null
    private var videoLink: String? = null
    private var downloadCount: String? = null
    private var viewCount: String? = null
    private var videoId: String? = null
    private var nameText: TextView? = null
    private var viewsText: TextView? = null
    private var downloadsText: TextView? = null
    private var downloadImage: ImageView? = null
    /**
     * Obtained in onCreate. downloadVideo skips the enqueue without any message while this is
     * null.
     */
    private var downloadManager: DownloadManager? = null
    private var resumePlayback = true
    var downloadState = 0
        private set
    /**
     * Holds the name from the most recent downloadVideo call. The receiver rebuilds the full path
     * from it plus the app folder.
     */
    var downloadedFileName: String? = null
        private set
    /**
     * Set in onCreate to three permissions. hasStoragePermissions needs every one of them granted,
     * and the request with code 111 asks for all of them.
     */
    private var storagePermissions: Array<String>? = null
    /**
     * Changed only by the radio group listener and never reset, so a new popup starts with the
     * category chosen in the previous one.
     */
    private var reportCategory = ""
    /**
     * Replaced each time Report is tapped. The cancel button and both request callbacks dismiss
     * whichever popup it holds at that moment.
     */
    var reportPopup: PopupWindow? = null
        private set
    /**
     * Created in onCreate as non-cancelable. submitReport shows it, and either Volley callback
     * dismisses it.
     */
    var progressDialog: ProgressDialog? = null
        private set
    /**
     * Banner created in onCreate, attached and loaded only when the network is available, and
     * destroyed in onDestroy.
     */
    private var adView: AdView? = null
    private var adLayout: RelativeLayout? = null
    private var privacyButton: LinearLayout? = null
    private var rateButton: LinearLayout? = null
    private var reportButton: LinearLayout? = null
    private var backButton: RelativeLayout? = null
    private var menuButton: RelativeLayout? = null
    private var menuLayout: RelativeLayout? = null
    private var upperLayout: RelativeLayout? = null
    private var videoView: VideoView? = null
    /**
     * Stored by the downloadCompleted getter so onDestroy can unregister it. It stays null if that
     * getter never ran.
     */
    private var downloadReceiver: BroadcastReceiver? = null
    /**
     * Stays -1 until a download is enqueued. The receiver shares a file only when the broadcast's
     * download id equals this value.
     */
    private var downloadId = -1L

    /**
     * Returns false at the first permission that is not granted, so it returns true only when
     * every entry is granted. It throws if called before onCreate fills storagePermissions and
     * context.
     */
    private fun hasStoragePermissions(): Boolean {
        for (permission in storagePermissions!!) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) return false
        }
        return true
    }

    /**
     * Builds the target folder from the external storage root plus the app name and names the file
     * after the current clock in milliseconds. It then enqueues a DownloadManager request for
     * videoPath, so a clock reading of 1234 gives <root>/<appName>/1234.mp4.
     */
    private fun downloadVideo(videoPath: String) {

        var folder = Environment.getExternalStorageDirectory().path

        folder += "/" + AppConfig.instance.appName

        val file = File(folder)
        // mkdirs creates the app folder and any missing parent folders before the download is
        // pointed into it.
        if (!file.exists()) file.mkdirs()

        val timestampName = System.currentTimeMillis().toString() + ".mp4"

        // strip spaces from the file name
        val fileName = timestampName.replace(" ".toRegex(), "")
        // Stored before the enqueue so the completion receiver can rebuild the same path.
        downloadedFileName = fileName
        val uri = Uri.parse(videoPath)
        val request = DownloadManager.Request(uri)
        // Either Wi-Fi or mobile data may carry the download, but the next line excludes roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(false)
        request.setTitle(videoName)
        request.setDescription(videoName)

        request.setDestinationUri(Uri.fromFile(File(
            folder,
            fileName
        )))
        // Lets the finished file be indexed as media by the system scanner.
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(1)
        if (downloadManager != null) {
            // enqueue returns the id that the completion broadcast carries. Saving it lets the
            // receiver tell this download apart from any other.
            downloadId = downloadManager!!.enqueue(request)
        }
    }

    /**
     * This getter registers a new receiver every time it is read, so it is read only once, at the
     * end of onCreate, and onDestroy unregisters it. DOWNLOAD_COMPLETE is a system-wide broadcast,
     * so the receiver also runs when other downloads finish; only the latest one of ours is shared.
     */
    private val downloadCompleted: Unit
        get() {
            val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // downloadState becomes 1 on the first download tap and is never reset. After
                    // that, the completion of the latest download shares the file named in
                    // downloadedFileName.
                    if (downloadState == 1) {
                        var folder = Environment.getExternalStorageDirectory().path

                        folder += "/" + AppConfig.instance.appName + "/" + downloadedFileName
                        val fileUrl = File(folder)
                        // The file must exist at the rebuilt path, and the broadcast must carry
                        // the id saved by the latest enqueue. So a finished download from
                        // elsewhere, or an earlier one of ours, is not shared.
                        if (fileUrl.exists() && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == downloadId) {
                            val uri: Uri
                            // Above API 23 a content URI from the FileProvider authority is
                            // needed, because handing a raw file URI to another app fails on those
                            // versions. Older versions use the file URI directly.
                            uri = if (Build.VERSION.SDK_INT > 23) {
                                //FileProvider.getUriForFile method takes 3 arguments (Context, String, and File)
                                FileProvider.getUriForFile(
                                    this@DetailActivity.context!!, getString(R.string.file_provider_authority), fileUrl
                                )
                            } else {
                                Uri.parse(fileUrl.toURI().toString())
                            }
                            val shareIntent = Intent()
                            shareIntent.action = Intent.ACTION_SEND
                            // setPackage limits the send intent to that one app. If the app is
                            // absent, startActivity throws ActivityNotFoundException, which is
                            // caught below.
                            shareIntent.setPackage("com.whatsapp")
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                            shareIntent.type = "video/mp4"
                            // Lets the receiving app read the content URI built above.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            try {
                                startActivity(shareIntent)
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(
                                    applicationContext,
                                    "Whatsapp have not been installed.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        Toast.makeText(
                            applicationContext,
                            "Download Completed.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }.also { downloadReceiver = it }, intentFilter)
        }

    /**
     * Only finishes the activity. The btnBack branch of onClick routes here as well.
     */
    override fun onBackPressed() {

        finish()
    }

    /**
     * Dispatches on the clicked view's id. A null view gives a null id, which matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgDownload -> {
                // Set before the permission check, so even an attempt that is denied or fails
                // marks later completions for sharing.
                downloadState = 1
                try {
                    if (hasStoragePermissions()) {
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.download_start),
                            Toast.LENGTH_LONG
                        ).show()
                        downloadVideo(videoLink!!)
                    } else {
                        ActivityCompat.requestPermissions(
                            this,
                            storagePermissions!!,
                            111
                        )
                    }
                } catch (e: Exception) {
                    // Any exception from the permission check or the enqueue ends in this toast,
                    // including the !! on a null videoLink.
                    Toast.makeText(applicationContext, "Download failed.", Toast.LENGTH_SHORT).show()
                }
                // The download action is reported whether the download started, is waiting for
                // permission or failed.
                sendAction("download")
            }
            R.id.btnBack -> {
                onBackPressed()
            }
            R.id.btnMenu -> {
                // Toggles the menu. Hiding it calls start() and showing it calls pause(), and the upper
                // layout below mirrors the hide branch.
                if (menuLayout != null && menuLayout!!.visibility == View.VISIBLE) {
                    menuLayout?.visibility = View.GONE
                    videoView?.start()
                } else {
                    menuLayout?.visibility = View.VISIBLE
                    videoView?.pause()
                }
            }
            // Tapping the upper area closes the menu and resumes playback, the same as hiding the
            // menu with the menu button.
            R.id.layoutUpper -> {
                menuLayout?.visibility = View.GONE
                videoView?.start()
            }
            R.id.btnRateus -> {
                // Builds a store intent for this app's own package id and hands it to
                // AppConfig.openStore.
                val marketIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
                AppConfig.openStore(this, marketIntent)
            }
            // Builds a new full-screen popup on each tap. Its listeners capture the views of that
            // particular popup.
            R.id.btnReport -> {
                val layoutInflater =
                    getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val popupView: View
                popupView =
                    layoutInflater.inflate(R.layout.resultpop, null)

                popupView.animation =
                    AnimationUtils.loadAnimation(this, R.anim.popupanim)
                // The last argument makes the popup focusable, so the description field can take
                // typed input.
                reportPopup =
                    PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
                reportPopup!!.isTouchable = true
                reportPopup!!.isFocusable = true
                reportPopup!!.showAtLocation(
                    popupView,
                    Gravity.CENTER,
                    0,
                    0
                )
                reportPopup!!.animationStyle = R.anim.popupanim
                val btnSubmit = popupView.findViewById<TextView>(R.id.btnSubmit)
                val btnCancel = popupView.findViewById<TextView>(R.id.btnCancel)
                val txtDesc = popupView.findViewById<EditText>(R.id.txtDesc)
                val radioGroup = popupView.findViewById<RadioGroup>(R.id.rGroup)
                // rButton1 and rButton2 map to fixed categories. Any other checked id, including
                // -1 when the check is cleared, maps to Other.
                radioGroup.setOnCheckedChangeListener { group, checkedId ->
                    when (checkedId) {
                        R.id.rButton1 -> {
                            reportCategory = "Copyright"
                        }
                        R.id.rButton2 -> {
                            reportCategory = "Sexual"
                        }
                        else -> {
                            reportCategory = "Other"
                        }
                    }
                }
                btnSubmit.setOnClickListener {
                    // A description is required, but the category sent is whatever reportCategory
                    // holds at that moment.
                    if (txtDesc.text.toString().length > 0) submitReport(
                        reportCategory,
                        txtDesc.text.toString()
                    ) else Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.enter_desc),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                btnCancel.setOnClickListener {
                    if (reportPopup != null) reportPopup!!.dismiss()
                }
            }
            R.id.btnPrivacy -> {
                startActivity(
                    Intent(
                        applicationContext,
                        PrivacyPolicyActivity::class.java
                    )
                )
            }
        }
    }

    /**
     * Posts the report with the video id, category, description, language name and token, and does
     * nothing without a network. Both the success and error callbacks dismiss the dialog and the
     * popup, so the user sees no separate failure message.
     */
    private fun submitReport(reportSpinner: String, desc: String) {
        val config = AppConfig.instance
        if (config.isNetworkAvailable(context!!)) {
            val url = config.apiBaseUrl + config.videoReportEndpoint
            if (progressDialog != null) progressDialog!!.show()
            val params: MutableMap<String, String> =
                HashMap()
            params["video_id"] = videoId!!
            params["video_report"] = reportSpinner
            params["report_description"] = desc
            params["video_report_cat"] = config.languageName
            params["secure_token_key"] = config.secureToken
            val applicationRequest: ApiRequest =
                object : ApiRequest(
                    Request.Method.POST,
                    url,
                    params, Response.Listener<JSONObject?> {
                        if (progressDialog != null) progressDialog!!.dismiss()
                        if (reportPopup != null) reportPopup!!.dismiss()
                    }, Response.ErrorListener {
                        if (progressDialog != null) progressDialog!!.dismiss()
                        if (reportPopup != null) reportPopup!!.dismiss()
                    }) {
                }
            applicationRequest.setShouldCache(false)
            // A new request queue is created on every call.
            Volley.newRequestQueue(context).add(applicationRequest)
        }
    }

    /**
     * Posts an action for this video: "view" from onCreate and "download" from onClick. Responses
     * and errors are ignored, and nothing is sent without a network.
     */
    private fun sendAction(action: String) {
        val config = AppConfig.instance
        if (config.isNetworkAvailable(context!!)) {
            val url = config.apiBaseUrl + config.videoDownloadEndpoint
            val params = HashMap<String, String>()
            params["action_status"] = action
            params["video_id"] = videoId!!
            params["secure_token_key"] = config.secureToken

            val applicationRequest =
                object : ApiRequest(
                    Request.Method.POST, url, params,
                    Response.Listener<JSONObject?> { }, Response.ErrorListener { }
                ) {
                }
            // Add the request to the RequestQueue.
            applicationRequest.setShouldCache(false)
            Volley.newRequestQueue(context)
                .add(applicationRequest)
        }
    }

    /**
     * Handles only request code 111, which comes from the download branch. It checks all
     * permissions again instead of reading grantResults.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // On denial a toast says so; the next download tap asks again.
            111 -> if (hasStoragePermissions()) {
                Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG).show()
                downloadVideo(videoLink!!)
            } else {
                Toast.makeText(applicationContext, "Permission denied.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * context and the extras must be set before sendAction runs, because it dereferences both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        context = this
        videoName = intent.getStringExtra("VideoName")
        videoLink = intent.getStringExtra("VideoLink")
        downloadCount = intent.getStringExtra("download")
        viewCount = intent.getStringExtra("view")
        videoId = intent.getStringExtra("videoId")
        progressDialog = ProgressDialog(context)
        progressDialog!!.setMessage("Please Wait.")
        if (progressDialog != null) progressDialog!!.setCancelable(false)
        storagePermissions =
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE
            )
        adView = AdView(
            this,
            AppConfig.instance.fbBannerId,
            AdSize.BANNER_HEIGHT_50
        )
        // Counts a view as soon as the screen opens, before the views are bound.
        sendAction("view")
        nameText = findViewById<TextView>(R.id.txtName)
        viewsText = findViewById<TextView>(R.id.txtView)
        downloadsText = findViewById<TextView>(R.id.txtDownloads)
        videoView = findViewById<VideoView>(R.id.VideoView)
        menuLayout = findViewById<RelativeLayout>(R.id.layoutMenu)
        upperLayout = findViewById<RelativeLayout>(R.id.layoutUpper)
        backButton = findViewById<RelativeLayout>(R.id.btnBack)
        menuButton = findViewById<RelativeLayout>(R.id.btnMenu)
        adLayout = findViewById<RelativeLayout>(R.id.layoutAdv)
        privacyButton = findViewById<LinearLayout>(R.id.btnPrivacy)
        rateButton = findViewById<LinearLayout>(R.id.btnRateus)
        reportButton = findViewById<LinearLayout>(R.id.btnReport)
        downloadImage = findViewById<ImageView>(R.id.imgDownload)
        downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        // Any exception from parsing or setting the URI is swallowed, so the rest of the setup
        // still runs.
        try {
            val uri = Uri.parse(videoLink)
            videoView?.setVideoURI(uri)
        } catch (e: Exception) {
        }
        if (videoView != null) {
            videoView!!.setOnPreparedListener(object : OnPreparedListener {
                override fun onPrepared() {
                    // start() is called as soon as the player reports it is prepared.
                    videoView?.start()
                }
            })
        }
        nameText?.text = videoName
        viewsText?.text = viewCount
        downloadsText?.text = downloadCount
        backButton?.setOnClickListener(this)
        menuButton?.setOnClickListener(this)
        downloadImage?.setOnClickListener(this)
        upperLayout?.setOnClickListener(this)
        privacyButton?.setOnClickListener(this)
        rateButton?.setOnClickListener(this)
        reportButton?.setOnClickListener(this)
        val config = AppConfig.instance
        // If the com.facebook.ads banner fails, onError replaces the layout's contents with a
        // com.google.android.gms.ads banner built from config's admob id.
        val adListener: AdListener = object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                adLayout?.removeAllViews()
                val adView = com.google.android.gms.ads.AdView(this@DetailActivity)
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
                adView.setAdUnitId(config.admobBannerId)
                adLayout?.addView(adView)
                val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
                adView.loadAd(adRequest)
            }

            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        }

        // The ad is attached and loaded only when the network is available, and its failure path
        // above can swap in the other banner.
        if (config.isNetworkAvailable(this)) {
            adLayout?.removeAllViews()
            adLayout?.addView(adView)
            adView?.loadAd(adView?.buildLoadAdConfig()?.withAdListener(adListener)?.build())
        }
        // A bare property read, evaluated only for the getter's side effect.
        downloadCompleted
    }

    /**
     * Destroys the banner and unregisters the receiver before super.onDestroy.
     */
    override fun onDestroy() {
        if (adView != null) adView!!.destroy()
        if (downloadReceiver != null) unregisterReceiver(downloadReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        // resumePlayback is cleared only when the isPlaying check is true, so onResume calls start() only if
        // this branch ran. videoView!! throws if the layout lacks the VideoView.
        if (videoView!!.isPlaying == true) {
            videoView?.pause()
            resumePlayback = false
        }
        super.onPause()
    }

    /**
     * Setting resumePlayback back to true means the next onResume restarts playback only if
     * another onPause paused it.
     */
    override fun onResume() {
        super.onResume()
        if (!resumePlayback) {
            videoView?.start()
            resumePlayback = true
        }
    }
}
