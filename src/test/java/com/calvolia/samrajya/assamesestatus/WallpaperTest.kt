/*
 * Robolectric tests of the wallpaper grid and its detail screen, run against the local
 * StubApiServer. Before each test the server is started and TestHost.resetApp is called. grid()
 * opens the grid through the home screen, tap() binds and clicks one cell without a layout pass,
 * and detail() chains the two so the detail screen gets the intent the grid built. Background work
 * is awaited with TestHost.idleUntil, whose block gives null until the awaited state is reached.
 */
package com.calvolia.samrajya.assamesestatus

import android.app.WallpaperManager
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.calvolia.samrajya.assamesestatus.activity.MainHomeActivity
import com.calvolia.samrajya.assamesestatus.activity.WallpaperActivity
import com.calvolia.samrajya.assamesestatus.activity.WallpaperDetailActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.NativeAdViewHolder
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stubserver.StubApiServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
    }

    /** The grid, opened from the main home screen, once the getwallpaper answer has arrived. */
    private fun grid(): WallpaperActivity {
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        home.openWallpaper(View(home))
        // openWallpaper only starts an intent; it is taken back here so the grid is built with the
        // extras the home screen sets.
        val intent = TestHost.nextStarted(home)
        val activity = Robolectric.buildActivity(WallpaperActivity::class.java, intent).setup().get()
        TestHost.idleUntil { activity.recyclerView?.adapter }
        return activity
    }

    /** Taps the grid cell at [pos] as a user would. */
    private fun tap(activity: WallpaperActivity, pos: Int) {
        val adapter = activity.recyclerView!!.adapter!!
        // The grid has not been laid out, so it has no child views; a holder is made and bound by
        // hand under a throwaway parent, and the click reaches whatever listener onBindViewHolder
        // attached.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(pos))
        adapter.onBindViewHolder(holder, pos)
        holder.itemView.performClick()
    }

    /** The detail screen the grid opens on a tap at [pos]. */
    private fun detail(pos: Int): WallpaperDetailActivity {
        val grid = grid()
        tap(grid, pos)
        return Robolectric.buildActivity(WallpaperDetailActivity::class.java, TestHost.nextStarted(grid)).setup().get()
    }

    @Test
    fun listShowsWallpapersWithAdCells() {
        val rv = grid().recyclerView!!
        val types = AppConfig.wallpapers.map { it.downloads }
        // downloads serves as the item type: 1 for a wallpaper and 2 for an ad entry placed after
        // every six, so 6+1+6+1+2 gives 16 entries, with ads at positions 6 and 13.
        assertEquals(List(6) { 1 } + 2 + List(6) { 1 } + 2 + List(2) { 1 }, types)
        assertEquals(16, rv.adapter!!.itemCount)
        assertEquals(StubApiServer.baseUrl() + "media/wall1.jpg", AppConfig.wallpapers[0].url)
        // Measuring and laying out at 1080x1920 makes the RecyclerView create and bind its first
        // rows; before that, getChildAt(0) has nothing to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        val image = rv.getChildAt(0).findViewById<ImageView>(R.id.imgWallpaper)
        // The drawable is awaited because the image at the entry's /media/ URL arrives after
        // binding.
        TestHost.idleUntil { image.drawable }
        assertTrue(rv.adapter!!.onCreateViewHolder(rv, rv.adapter!!.getItemViewType(6)) is NativeAdViewHolder)
        // A second grid, started without the home screen's intent, loads again; the size check
        // requires that load to leave 16 entries, not 32.
        val again = Robolectric.buildActivity(WallpaperActivity::class.java).setup().get()
        TestHost.idleUntil { again.recyclerView?.adapter }
        assertEquals(16, AppConfig.wallpapers.size)
    }

    @Test
    fun noNetworkShowsConnectionLayoutAndADoubleTapOnRetryLoadsOnce() {
        val cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // With no networks and no active NetworkInfo, the activity takes the offline path and
        // shows layoutConnection instead of loading.
        cm.clearAllNetworks()
        cm.setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(WallpaperActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutConnection).visibility)
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        repeat(2) { activity.findViewById<View>(R.id.txtRetry).performClick() }
        TestHost.idleUntil { StubApiServer.requests().takeIf { it.size == 2 } }
        // About 500 ms (25 rounds of 20 ms) of idling lets late answers be handled, so 16 items
        // rather than 32 shows the two taps fill the list once.
        repeat(25) { Thread.sleep(20); TestHost.idle() } // both answers come
        assertEquals(16, activity.recyclerView!!.adapter!!.itemCount)
    }

    @Test
    fun adCellSpansBothColumns() {
        val lookup = (grid().recyclerView!!.layoutManager as GridLayoutManager).spanSizeLookup
        // Positions 6 and 13 are ad entries and take both columns; 5 and 7 are wallpapers and take
        // one.
        assertEquals(listOf(1, 2, 1, 2), listOf(5, 6, 7, 13).map { lookup.getSpanSize(it) })
    }

    @Test
    fun tapOpensDetailEverySecondTapThroughAd() {
        val activity = grid()
        tap(activity, 3)
        // The first tap starts the detail screen at once; nextStartedActivity also removes that
        // intent, so the check after the next tap sees only new starts.
        assertEquals(3, shadowOf(activity).nextStartedActivity.getIntExtra("pos", -1))
        tap(activity, 8)
        // The second tap starts nothing synchronously, so its intent is fetched with
        // TestHost.nextStarted; it still carries pos 8.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(8, TestHost.nextStarted(activity).getIntExtra("pos", -1))
        assertEquals(8, AppConfig.lastClickedPosition)
    }

    @Test
    fun downloadSavesJpegInWallpaperFolder() {
        val activity = detail(2)
        assertEquals(2, activity.findViewById<ViewPager>(R.id.pager).currentItem)
        activity.findViewById<View>(R.id.lblDownload).performClick()
        val folder = File(Environment.getExternalStorageDirectory(), "AssameseWallpaper")
        val file = TestHost.idleUntil { folder.listFiles()?.firstOrNull() }
        val bytes = file.readBytes()
        // 0xFF 0xD8 are the JPEG start-of-image bytes, so the file holds JPEG data and not just a
        // .jpg name.
        assertTrue(file.name.endsWith(".jpg") && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte())
        val saved = BitmapFactory.decodeFile(file.path)
        assertEquals(90 to 160, saved.width to saved.height)
        assertEquals("Image saved successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedSaveOrLoadClosesTheDialogAndShowsNoSuccess() {
        val activity = detail(2)
        // A plain file at the folder's path means the folder cannot be made, so the save fails.
        File(Environment.getExternalStorageDirectory(), "AssameseWallpaper").writeText("") // storage that takes no folder
        activity.findViewById<View>(R.id.lblDownload).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        TestHost.idleUntil { dialog.isShowing.takeIf { !it } }
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast())
        // Entry 2 now points to a file the server answers with 404, so both download and set fail
        // while loading; the dialog captured above must show on each click and close again.
        AppConfig.wallpapers[2].url = StubApiServer.baseUrl() + "media/missing.jpg"
        for (id in listOf(R.id.lblDownload, R.id.lblSet)) {
            activity.findViewById<View>(id).performClick()
            assertTrue(dialog.isShowing)
            TestHost.idleUntil { dialog.isShowing.takeIf { !it } }
        }
    }

    @Test
    fun setGivesImageToWallpaperManager() {
        val activity = detail(2)
        activity.findViewById<View>(R.id.lblSet).performClick()
        val manager = shadowOf(WallpaperManager.getInstance(activity))
        val bitmap = TestHost.idleUntil { manager.getBitmap(WallpaperManager.FLAG_SYSTEM) }
        assertEquals(90 to 160, bitmap.width to bitmap.height)
        assertEquals("Wallpaper Set.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun adPageHidesMenu() {
        val activity = detail(5)
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        val menu = activity.findViewById<View>(R.id.menu_red)
        // Position 6 is an ad entry, so the menu hides there and shows again on the wallpaper at
        // 7.
        pager.currentItem = 6
        assertEquals(View.GONE, menu.visibility)
        pager.currentItem = 7
        assertEquals(View.VISIBLE, menu.visibility)
    }
}
