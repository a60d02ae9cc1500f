/*
 * Drives MainHomeActivity under Robolectric against the stub API server. It checks the home menu,
 * the one-time disclaimer, the periodic rate prompt, and when the promoted app list is fetched.
 * Each test starts the server and resets the app's singletons, then hosts a fresh activity.
 * Helpers press buttons on the latest dialog and run the main looper until the next started intent
 * appears. State carried from one launch to the next lives in the "VIDEOSTATUS" preferences, which
 * the tests seed and read directly.
 */
package com.calvolia.samrajya.assamesestatus

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.calvolia.samrajya.assamesestatus.activity.ExitActivity
import com.calvolia.samrajya.assamesestatus.activity.HomeActivity
import com.calvolia.samrajya.assamesestatus.activity.MainHomeActivity
import com.calvolia.samrajya.assamesestatus.activity.TextActivity
import com.calvolia.samrajya.assamesestatus.activity.WallpaperActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubApiServer

@RunWith(RobolectricTestRunner::class)
class MainHomeTest {
    /**
     * Opened from the Robolectric application, so reads and writes here meet the ones the activity
     * makes.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("VIDEOSTATUS", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
    }

    private fun launch() = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()

    /**
     * Null when no dialog has been shown since the last ShadowDialog.reset(); a dialog that is not
     * an AlertDialog would fail the cast.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun press(button: Int) {
        // Throws if no dialog is showing; idling afterwards lets the click's posted work run
        // before the caller asserts.
        dialog()!!.getButton(button).performClick()
        TestHost.idle()
    }

    /**
     * Runs the click, then polls the looper for up to ten seconds until the activity has started
     * something, failing otherwise.
     */
    private fun started(home: MainHomeActivity, click: () -> Unit) = click().let { TestHost.nextStarted(home) }

    private fun opens(home: MainHomeActivity, click: () -> Unit) = started(home, click).component!!.className

    @Test
    fun homeFetchesAppsAndOpensEachSection() {
        val home = launch()
        // The promoted-app fetch fills AppConfig.promotedApps in the background; the wait ends
        // once the list holds exactly four entries.
        assertEquals(4, TestHost.idleUntil { AppConfig.promotedApps.takeIf { it.size == 4 } }.size)
        val v = home.window.decorView
        assertEquals(HomeActivity::class.java.name, opens(home) { home.openVideoStatus(v) })
        assertEquals(WallpaperActivity::class.java.name, opens(home) { home.openWallpaper(v) })
        assertEquals(TextActivity::class.java.name, opens(home) { home.openTextStatus(v) })
        assertEquals("market://details?id=" + home.packageName, started(home) { home.rateUs(v) }.dataString)
        assertTrue(started(home) { home.moreApp(v) }.dataString!!.startsWith("https://play.google.com/store/apps/developer"))
        // The started intent wraps, under EXTRA_INTENT, an ACTION_SEND whose text names the app.
        val share = started(home) { home.shareApp(v) }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(home.getString(R.string.app_name)))
        // Pressing back starts ExitActivity.
        assertEquals(ExitActivity::class.java.name, opens(home) { home.onBackPressed() })
    }

    @Test
    fun disclaimerShowsOnlyUntilOk() {
        launch()
        val disclaimer = dialog()!!
        assertTrue(disclaimer.isShowing)
        // OK stores 1 under "first"; the reset below forgets this dialog, so the second launch
        // proves that no new one appears.
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, prefs.getInt("first", 0))
        ShadowDialog.reset()
        launch()
        assertNull(dialog())
    }

    @Test
    fun ratePromptEverySixthLaunchUntilRated() {
        // Marking the disclaimer as seen keeps it from being the latest dialog during the rate
        // checks.
        prefs.edit().putInt("first", 1).commit()
        // Five launches count 1 to 5 in "RateusCount" without a prompt; the sixth resets the count
        // to 0 and shows the prompt.
        repeat(5) { launch() }
        assertNull(dialog())
        assertEquals(5, prefs.getInt("RateusCount", 0))
        val later = launch()
        assertEquals(0, prefs.getInt("RateusCount", -1))
        // Declining closes the prompt and starts nothing, and counting begins again from 0.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(dialog()!!.isShowing)
        assertNull(shadowOf(later).nextStartedActivity)
        repeat(5) { launch() }
        val rate = launch()
        // Accepting opens the store details page for this package.
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=" + rate.packageName, shadowOf(rate).nextStartedActivity.dataString)
        ShadowDialog.reset()
        // After rating, six more launches neither prompt nor move the counter off 0.
        repeat(6) { launch() }
        assertEquals(listOf(null, 0), listOf(dialog(), prefs.getInt("RateusCount", -1)))
    }

    @Test
    fun appListFetchedOnlyWhileShort() {
        prefs.edit().putInt("first", 1).commit()
        val app = hashMapOf("name" to "x", "store_link" to "y", "icon" to "z")
        // With two entries already present, launching must not request the list again.
        AppConfig.promotedApps.addAll(listOf(app, app))
        launch()
        // Gives about 400 ms of real time with the looper run, so a background request would have
        // reached the stub before the assertion.
        repeat(20) { TestHost.idle(); Thread.sleep(20) }
        assertFalse(StubApiServer.requests().contains("/getadsapp"))
        // With one entry left, the launch fetches once and appends four more, so 1 + 4 = 5.
        AppConfig.promotedApps.removeAt(1)
        launch()
        assertEquals(5, TestHost.idleUntil { AppConfig.promotedApps.size.takeIf { it == 5 } })
        assertEquals(listOf("/getadsapp"), StubApiServer.requests().filter { it == "/getadsapp" })
    }
}
