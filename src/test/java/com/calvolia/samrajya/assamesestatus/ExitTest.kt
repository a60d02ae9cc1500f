/*
 * Robolectric tests for the exit screen: its grid of promoted apps, reached through the home
 * screen's back press; its rate, exit and cancel actions; and the return to MainHomeActivity from
 * cancel and back.
 */
package com.calvolia.samrajya.assamesestatus

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvolia.samrajya.assamesestatus.activity.ExitActivity
import com.calvolia.samrajya.assamesestatus.activity.MainHomeActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExitTest {

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
    }

    /**
     * With no intent the screen is opened directly, as the cancel tests need.
     */
    private fun exit(intent: Intent? = null) = Robolectric.buildActivity(ExitActivity::class.java, intent).setup().get()

    @Test
    fun exitShowsPromotedAppsFromHome() {
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        // Waits until the home screen has stored four promoted apps, the number the later
        // assertions expect.
        TestHost.idleUntil { AppConfig.promotedApps.takeIf { it.size == 4 } }
        home.onBackPressed()
        val exit = exit(TestHost.nextStarted(home))
        val grid = exit.findViewById<RecyclerView>(R.id.listAdv)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        // Measuring and laying out by hand makes the RecyclerView create its rows, since no window
        // does it here.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        assertEquals(listOf("Stub App 1", "Stub App 2", "Stub App 3", "Stub App 4"), TestHost.texts(grid))
        // The second cell must open the second app's store_link.
        grid.getChildAt(1).performClick()
        assertEquals(AppConfig.promotedApps[1]["store_link"], shadowOf(exit).nextStartedActivity.dataString)
        exit.findViewById<View>(R.id.lblRate).performClick()
        // Rate opens this package's store page through a market URI.
        assertEquals("market://details?id=" + exit.packageName, shadowOf(exit).nextStartedActivity.dataString)
    }

    @Test
    fun exitClosesAndCancelReturnsHome() {
        val closing = exit()
        closing.findViewById<View>(R.id.lblExit).performClick()
        assertTrue(closing.isFinishing)
        // Cancel and back both return to MainHomeActivity and finish the exit screen.
        for (id in listOf(R.id.lblCancel, R.id.btnBack)) {
            val back = exit()
            back.findViewById<View>(id).performClick()
            assertEquals(MainHomeActivity::class.java.name, shadowOf(back).nextStartedActivity.component!!.className)
            assertTrue(back.isFinishing)
        }
    }
}
