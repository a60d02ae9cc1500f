package com.calvolia.samrajya.assamesestatus

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.AppPrefs
import com.calvolia.samrajya.assamesestatus.utilsfile.BottomTab
import androidx.core.content.FileProvider
import app.download.ui.DownloadFragment
import app.download.ui.LatestFragment
import app.download.ui.PopularFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubApiServer
import java.util.concurrent.TimeUnit

/**
 * The host's part for the tests and the start: the stub API server, a clean app state, and the main
 * looper run until what the app does in the background has arrived.
 */
object TestHost {

    /** Starts the stub server on the port the build names, with its data as the file gives it. */
    fun startServer() {
        StubApiServer.start()
        // Reset after start, so each test sees the server data afresh and no requests recorded by
        // earlier tests.
        StubApiServer.reset()
    }

    /** The app keeps its state in process-wide singletons: each test starts them afresh. */
    fun resetApp() {
        AppConfig.categories.clear()
        AppConfig.wallpapers.clear()
        AppConfig.videoList.clear()
        AppConfig.promotedApps.clear()
        AppConfig.popularVideos.clear()
        AppConfig.nativeAds.clear()
        // clickCounter starts at 1, so the first tap opens the detail screen directly.
        AppConfig.clickCounter = 1
        AppConfig.lastClickedPosition = 0
        LatestFragment.pageNumber = 1
        LatestFragment.itemCounter = 0
        PopularFragment.pageNo = 1
        PopularFragment.itemsSinceAd = 0
        // Points the app at the stub server. Tests that need another target change it after this.
        AppConfig.secureToken = StubApiServer.token()
        AppConfig.apiBaseUrl = StubApiServer.baseUrl()
        // Clears the statics AppPrefs caches, so it binds to this test's application.
        for (name in listOf("instance", "prefs", "editor", "appContext")) {
            AppPrefs::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // FileProvider keeps the roots it read first, and each test has its own storage folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // BottomTab keeps its fragments for the class loader's life: each test hosts fresh ones.
        for ((tab, fragment) in listOf(BottomTab.LOGS to LatestFragment(), BottomTab.PROGRESS to PopularFragment(),
                BottomTab.PROFILE to DownloadFragment())) {
            BottomTab::class.java.getDeclaredField("fragment").apply { isAccessible = true }.set(tab, fragment)
        }
    }

    /** Runs the main looper, 50 ms of its clock at a time, until [result] gives a value. */
    fun <T> idleUntil(timeoutMs: Long = 10000, result: () -> T?): T {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Moves the looper clock 50 ms, so delayed posts come due and run.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            result()?.let { return it }
            // Fails after timeoutMs of wall-clock time, 10 s by default.
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting")
            // A short real sleep lets background threads make progress between passes.
            Thread.sleep(10)
        }
    }

    /** Waits for [activity] to start another screen and returns that intent. */
    fun nextStarted(activity: Activity): Intent = idleUntil { shadowOf(activity).nextStartedActivity }

    /** Every text that [view] and the views inside it show, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped, so empty labels do not shift the list.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Runs only what is due now and does not move the clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
