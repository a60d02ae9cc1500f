/*
 * Tests HomeActivity's three bottom tabs (latest videos, popular videos and downloads) against the
 * stub API server. The activity is hosted lazily on first use and torn down after each test. The
 * Latest and Popular fragments are reached through BottomTab, whose fragments resetApp replaces
 * with fresh ones. The tests trace paging: a first page of 11 entries, a next page fetched only
 * when a list is scrolled to its end, ad entries at every seventh slot across pages, and retries
 * after a failed page. They also check where the lists go on after a return from a video or a
 * recreate, and which extras a tap passes to DetailActivity.
 */
package com.calvolia.samrajya.assamesestatus

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.download.ui.LatestFragment
import app.download.ui.PopularFragment
import com.calvolia.samrajya.assamesestatus.activity.DetailActivity
import com.calvolia.samrajya.assamesestatus.activity.HomeActivity
import com.calvolia.samrajya.assamesestatus.activity.SearchActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.BottomTab
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import stubserver.StubApiServer
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class VideoTabsTest {

    private val controller: ActivityController<HomeActivity> by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup() }
    private val home by lazy { controller.get() }
    // Hosting HomeActivity on first use lets a test change the device before the tabs load.
    private val latest get() = home.let { BottomTab.LOGS.fragment as LatestFragment }

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun title() = home.findViewById<TextView>(R.id.title).text.toString()

    /**
     * Touches home first so the tabs are hosted and loading, then waits until the list reaches the
     * given size and returns that size.
     */
    private fun loaded(list: List<*>, size: Int) = home.let { TestHost.idleUntil { list.size.takeIf { it >= size } } }

    private fun tap(rv: RecyclerView, position: Int) {
        // Runs pending layout so the row at the position exists before it is clicked.
        TestHost.idle()
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * The component name followed by the five string extras DetailActivity receives, with null for
     * any that is missing.
     */
    private fun extras(intent: Intent) = listOf(intent.component!!.className) +
        listOf("VideoLink", "VideoName", "view", "download", "videoId").map { intent.getStringExtra(it) }

    /**
     * What a stub video with this id should open: its media URL under the stub base, its name, the
     * view and download counts the stub reports, and the id.
     */
    private fun expected(id: String, name: String, file: String) = listOf(DetailActivity::class.java.name,
        StubApiServer.baseUrl() + "media/" + file, name, "${StubApiServer.userView(id)}", "${StubApiServer.userDownload(id)}", id)

    private fun getvideoCalls() = StubApiServer.requests().count { it == "/getvideo" }

    @Test
    fun tabsFollowTheNavigationAndSwipesAndSearchOpens() {
        val pager = home.findViewById<ViewPager>(R.id.view_pager)
        val nav = home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        // Starts on the first page with its title.
        assertEquals(listOf(0, "Latest Status"), listOf(pager.currentItem, title()))
        nav.selectedItemId = R.id.bottom_navigation_item_progress
        assertEquals(listOf(1, "Popular Status"), listOf(pager.currentItem, title()))
        // A swipe to page 2 moves the navigation selection and the title too, so the sync runs
        // both ways.
        pager.currentItem = 2
        assertEquals(listOf(R.id.bottom_navigation_item_profile, "My Downloads"), listOf(nav.selectedItemId, title()))
        ((home.findViewById<View>(R.id.title).parent as ViewGroup).getChildAt(2)).performClick()
        assertEquals(SearchActivity::class.java.name, TestHost.nextStarted(home).component!!.className)
    }

    @Test
    fun latestListsTheFirstPageOpensDetailAndIsReusedOnReturn() {
        // 11 = 10 videos plus the ad entry at 6.
        loaded(AppConfig.videoList, 11)
        assertEquals(11, latest.recyclerView!!.adapter!!.itemCount)
        tap(latest.recyclerView!!, 3)
        // Ids run down from 25 in list order, so the row at 3 is id 22.
        assertEquals(expected("22", "Romantic Duet 3", "video1.mp4"), extras(TestHost.nextStarted(home)))
        // Coming back from the detail reuses the loaded page: still one /getvideo call, 11 rows,
        // and the tapped position kept.
        controller.pause().resume()
        TestHost.idle()
        assertEquals(listOf(1, 11, 3), listOf(getvideoCalls(), latest.recyclerView!!.adapter!!.itemCount, AppConfig.lastClickedPosition))
    }

    @Test
    fun popularListsMostDownloadedFirstAndOpensDetail() {
        val popular = home.let { BottomTab.PROGRESS.fragment as PopularFragment }
        // Popular is ordered by downloads, so id 20 comes first.
        loaded(AppConfig.popularVideos, 11)
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.bottom_navigation_item_progress
        tap(popular.recyclerView!!, 0)
        assertEquals(expected("20", "Friendship 3", "video2.mp4"), extras(TestHost.nextStarted(home)))
    }

    @Test
    fun afterReturningFromAVideoBothTabsShowTheNextPage() {
        val popular = home.let { BottomTab.PROGRESS.fragment as PopularFragment }
        // Lambdas rather than views, so each lookup finds the list as it is after pause and
        // resume.
        for ((list, rv) in listOf(AppConfig.videoList to { latest.recyclerView!! }, AppConfig.popularVideos to { popular.recyclerView!! })) {
            loaded(list, 11)
            tap(rv(), 0)
            TestHost.nextStarted(home)
            controller.pause().resume()
            TestHost.idle()
            // Scrolling to the end asks for page two: 11 + 12 (10 videos plus ads at 13 and 20) =
            // 23.
            rv().scrollBy(0, 100000)
            loaded(list, 23)
            TestHost.idle()
            rv().scrollBy(0, 100000)
            TestHost.idle()
            // A second scroll reaches the new last row, 22 of 0 to 22.
            assertEquals(22, (rv().layoutManager as GridLayoutManager).findLastVisibleItemPosition())
        }
    }

    @Test
    fun aFailedNextPageIsAskedForAgainOnTheNextScroll() {
        val popular = home.let { BottomTab.PROGRESS.fragment as PopularFragment }
        for ((list, rv) in listOf(AppConfig.videoList to { latest.recyclerView!! }, AppConfig.popularVideos to { popular.recyclerView!! })) {
            loaded(list, 11)
            TestHost.idle()
            val api = AppConfig.apiBaseUrl
            // Points requests at a port nothing listens on, so the next-page fetch fails.
            AppConfig.apiBaseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
            rv().scrollBy(0, 100000)
            // Waits until both fragments have hidden their progress dialogs, which marks the
            // failed fetch as over.
            TestHost.idleUntil { listOf(latest.progressDialog!!, popular.progressDialog!!).none { it.isShowing }.takeIf { it } }
            AppConfig.apiBaseUrl = api
            // Moves off the end and back again; the page that failed must now be requested again
            // and arrive.
            rv().scrollBy(0, -100)
            rv().scrollBy(0, 100000)
            loaded(list, 23)
        }
    }

    @Test
    fun aRecreatedTabGoesOnFromTheNextPageAndItsAdSlots() {
        loaded(AppConfig.videoList, 11)
        loaded(AppConfig.popularVideos, 11)
        // Recreating builds new fragments, while the lists in AppConfig stay as they are because
        // they are process-wide.
        controller.recreate()
        val fragments = controller.get().supportFragmentManager.fragments
        for ((list, rv) in listOf(AppConfig.videoList to fragments.filterIsInstance<LatestFragment>().single().recyclerView!!,
                AppConfig.popularVideos to fragments.filterIsInstance<PopularFragment>().single().recyclerView!!)) {
            TestHost.idle()
            rv.scrollBy(0, 100000)
            // Allows at most three seconds for the next page to arrive.
            TestHost.idleUntil(3000) { list.size.takeIf { it >= 22 } }
            TestHost.idle()
            val videos = list.filter { it.getViews() == 1 }.map { it.getThumbnail() }
            // 20 distinct thumbnails show that page two followed page one with no repeat, and ads
            // at 6, 13 and 20 keep the seven-slot rhythm.
            assertEquals(listOf(20, listOf(6, 13, 20)), listOf(videos.distinct().size, list.indices.filter { list[it].getViews() == 2 }))
        }
    }

    @Test
    fun theNextPageLoadsAtTheEndOnlyAndAdEntriesRunOnAcrossPages() {
        val rv = latest.recyclerView!!
        loaded(AppConfig.videoList, 11)
        TestHost.idle()
        // A short scroll that stays away from the end must not fetch.
        rv.scrollBy(0, 50)
        TestHost.idle()
        assertEquals(listOf(50, 1, 11), listOf(rv.computeVerticalScrollOffset(), getvideoCalls(), AppConfig.videoList.size))
        rv.scrollBy(0, 100000)
        loaded(AppConfig.videoList, 23)
        val ads = AppConfig.videoList.indices.filter { AppConfig.videoList[it].getViews() == 2 }
        val lookup = (rv.layoutManager as GridLayoutManager).spanSizeLookup
        // Two /getvideo calls in all, ads at 6, 13 and 20, and each ad spans two grid columns.
        assertEquals(listOf(2, listOf(6, 13, 20), listOf(2, 2, 2)), listOf(getvideoCalls(), ads, ads.map { lookup.getSpanSize(it) }))
    }

    @Test
    fun withoutNetworkTheConnectionLayoutShowsAndRetryLoads() {
        val cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // No network is active when the fragment is first hosted, which happens through the latest
        // getter below.
        cm.clearAllNetworks()
        cm.setActiveNetworkInfo(null)
        val connection = latest.requireView().findViewById<View>(R.id.layoutConnection)
        assertEquals(View.VISIBLE, connection.visibility)
        // With a connected Wi-Fi network restored, retry loads the first page and hides the
        // layout.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        latest.requireView().findViewById<View>(R.id.txtRetry).performClick()
        loaded(AppConfig.videoList, 11)
        assertEquals(View.GONE, connection.visibility)
    }

    @Test
    fun everySecondTapGoesThroughTheAdChainFirst() {
        loaded(AppConfig.videoList, 11)
        tap(latest.recyclerView!!, 0)
        // The first tap opens the detail for id 25 at once.
        assertEquals("25", shadowOf(home).nextStartedActivity.getStringExtra("videoId"))
        tap(latest.recyclerView!!, 1)
        // The second tap starts nothing at first; the detail for 24 follows only after the looper
        // runs, once the ad step is done.
        assertNull(shadowOf(home).peekNextStartedActivity())
        assertEquals("24", TestHost.nextStarted(home).getStringExtra("videoId"))
        tap(latest.recyclerView!!, 2)
        // The third tap opens directly again, so the pattern alternates.
        assertEquals("23", shadowOf(home).nextStartedActivity.getStringExtra("videoId"))
    }
}
