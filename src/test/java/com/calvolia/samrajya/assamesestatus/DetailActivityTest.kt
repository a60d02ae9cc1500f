/*
 * Robolectric tests for the video detail screen and the privacy page. Each test starts
 * StubApiServer and resets app state, opens DetailActivity with the extras for video 1, then
 * clicks its views and checks the results: counts posted to the server, DownloadManager requests,
 * started intents, toasts and the report popup. Downloads are finished by hand, by writing the
 * target file and sending the completion broadcast.
 */
package com.calvolia.samrajya.assamesestatus

import android.Manifest.permission.*
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.calvolia.samrajya.assamesestatus.activity.DetailActivity
import com.calvolia.samrajya.assamesestatus.activity.PrivacyPolicyActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stubserver.StubApiServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Three permissions, matching the three grant results passed to onRequestPermissionsResult.
     */
    private val storage = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE)

    @Before
    fun setUp() {
        TestHost.startServer()
        // Starting the server and resetting the app before each test keeps one test's state out of
        // the next.
        TestHost.resetApp()
    }

    private val link get() = StubApiServer.baseUrl() + "media/video1.mp4"

    // the extras LatestFragment and SearchActivity give for video 1 of the stub data
    private fun open(): DetailActivity = Robolectric.buildActivity(DetailActivity::class.java,
        Intent(app, DetailActivity::class.java).putExtra("VideoLink", link)
            .putExtra("VideoName", "Bihu Dance 1").putExtra("view", "57").putExtra("download", "53")
            .putExtra("videoId", "1")).setup().get()

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun requests(a: Activity) = shadowOf(a.getSystemService(DownloadManager::class.java))

    // completes the last download as DownloadManager would: the file, then the broadcast
    private fun complete(a: Activity): File {
        // The newest request is the one at index requestCount - 1; its destination path is where
        // the file is written.
        val file = File(shadowOf(requests(a).getRequest(requests(a).requestCount - 1L)).destination.path!!)
        file.parentFile!!.mkdirs()
        file.writeText("mp4")
        // The broadcast carries the same id as the request read above.
        a.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, requests(a).requestCount - 1L))
        TestHost.idle()
        return file
    }

    @Test
    fun showsPlaysAndPostsView() {
        val a = open()
        assertTrue(TestHost.texts(a.window.decorView).containsAll(listOf("Bihu Dance 1", "57", "53")))
        val video = shadowOf(a.findViewById<android.widget.VideoView>(R.id.VideoView))
        assertEquals(link, video.videoURIString)
        // The shadow VideoView never prepares on its own, so the listener is called by hand; the
        // screen must start playback in it.
        video.onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        // The server's view count goes from 57 to 58; the takeIf keeps the block null until then.
        TestHost.idleUntil { StubApiServer.userView("1").takeIf { it == 58 } }
    }

    @Test
    fun downloadEnqueuesThenSharesToWhatsappOrToasts() {
        shadowOf(app).grantPermissions(*storage)
        val a = open()
        tap(a, R.id.imgDownload)
        // Tapping download posts a download, which takes the server count from 53 to 54.
        TestHost.idleUntil { StubApiServer.userDownload("1").takeIf { it == 54 } }
        assertEquals(link, shadowOf(requests(a).getRequest(0)).uri.toString())
        val file = complete(a)
        // The file is saved under the app folder with an all-digit name and the .mp4 extension.
        assertTrue(file.path.matches(Regex("${Environment.getExternalStorageDirectory()}/${AppConfig.appName}/\\d+\\.mp4")))
        val share = shadowOf(a).nextStartedActivity
        assertEquals("com.whatsapp", share.`package`)
        assertEquals("content://" + app.getString(R.string.file_provider_authority) + "/external_files/" +
            AppConfig.appName + "/" + file.name, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // From here on, an intent that no installed activity resolves makes startActivity throw,
        // and the screen must turn that into a toast.
        shadowOf(app).checkActivities(true)
        tap(a, R.id.imgDownload)
        complete(a)
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadAsksPermissionStopsOnDenialStartsOnGrantAndToastsAFailure() {
        val a = open()
        tap(a, R.id.imgDownload)
        assertEquals(111, shadowOf(a).lastRequestedPermission.requestCode)
        // Clears the permission prompt from the started-activity queue, so the next check sees
        // only what follows the denial.
        shadowOf(a).nextStartedActivity // the permission prompt
        a.onRequestPermissionsResult(111, storage, IntArray(3) { PackageManager.PERMISSION_DENIED })
        assertEquals(listOf(null, "Permission denied."), listOf(shadowOf(a).nextStartedActivity, ShadowToast.getTextOfLatestToast()))
        assertEquals(0, requests(a).requestCount)
        shadowOf(app).grantPermissions(*storage)
        // IntArray(3) holds zeros, and PERMISSION_GRANTED is 0, so this reports all three
        // permissions granted.
        a.onRequestPermissionsResult(111, storage, IntArray(3))
        assertEquals(1, requests(a).requestCount)
        val noLink = Robolectric.buildActivity(DetailActivity::class.java,
            Intent(app, DetailActivity::class.java).putExtra("videoId", "1")).setup().get()
        // Without a VideoLink extra nothing is queued, and the screen toasts a failure.
        tap(noLink, R.id.imgDownload)
        // the download manager still holds only the first screen's download
        assertEquals(listOf(1, "Download failed."), listOf(requests(noLink).requestCount, ShadowToast.getTextOfLatestToast()))
    }

    @Test
    fun menuTogglesAndOpensPrivacyAndStore() {
        val a = open()
        val menu = a.findViewById<View>(R.id.layoutMenu)
        tap(a, R.id.btnMenu)
        assertEquals(View.VISIBLE, menu.visibility)
        tap(a, R.id.btnMenu)
        // A second tap hides the menu again with GONE, not INVISIBLE.
        assertEquals(View.GONE, menu.visibility)
        tap(a, R.id.btnPrivacy)
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        tap(a, R.id.btnRateus)
        assertEquals("market://details?id=" + a.packageName, shadowOf(a).nextStartedActivity.dataString)
        shadowOf(app).checkActivities(true)
        tap(a, R.id.btnRateus)
        assertEquals("No app store installed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reportRefusesEmptyDescriptionThenSendsAndCloses() {
        val a = open()
        tap(a, R.id.btnReport)
        val popup = a.reportPopup!!.contentView
        popup.findViewById<View>(R.id.btnSubmit).performClick()
        // Submitting an empty description is refused with a toast, and nothing reaches the server.
        assertEquals(app.getString(R.string.enter_desc), ShadowToast.getTextOfLatestToast())
        popup.findViewById<View>(R.id.rButton1).performClick()
        popup.findViewById<EditText>(R.id.txtDesc).setText("not mine")
        popup.findViewById<View>(R.id.btnSubmit).performClick()
        // The takeIf yields a value only once the popup is no longer showing.
        TestHost.idleUntil { a.reportPopup!!.isShowing.takeIf { !it } }
        val report = StubApiServer.reports().single()
        assertEquals("Copyright", report.getString("video_report"))
        assertEquals("not mine", report.getString("report_description"))
    }

    @Test
    fun privacyLoadsPolicyAndBackCloses() {
        val a = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        // Only checks that the loaded URL contains privacy, not the full address.
        assertTrue(shadowOf(a.findViewById<WebView>(R.id.webview1)).lastLoadedUrl.contains("privacy"))
        tap(a, R.id.btnBack)
        assertTrue(a.isFinishing)
    }
}
