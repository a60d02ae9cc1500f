/*
 * Checks SearchActivity's live filter against the stub server. Typing lists the matching videos
 * with an ad entry mixed in, and a tap opens DetailActivity with that video's link, name and id. A
 * submitted query with no matches empties the list and shows the no-record layout.
 */
package com.calvolia.samrajya.assamesestatus

import android.view.View
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.calvolia.samrajya.assamesestatus.activity.DetailActivity
import com.calvolia.samrajya.assamesestatus.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubApiServer

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private lateinit var search: SearchActivity

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
        search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
    }

    @Test
    fun typedTextListsTheMatchesWithAnAdEntryAndATapOpensDetail() {
        // The query is not submitted: typing the text alone starts the lookup.
        search.findViewById<SearchView>(R.id.searchView).setQuery("Bihu", false)
        TestHost.idleUntil { search.videoList.takeIf { it.size >= 8 } }
        // Matches report 1 from getViews() and the ad entry reports 2, here at index 6 after six
        // videos.
        assertEquals(listOf(1, 1, 1, 1, 1, 1, 2, 1), search.videoList.map { it.getViews() })
        val rv = search.findViewById<RecyclerView>(R.id.listLatest)
        // Runs pending looper work so the list has laid out its rows before the holder at 0 is
        // looked up.
        TestHost.idle()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = TestHost.nextStarted(search)
        assertEquals(listOf(DetailActivity::class.java.name, StubApiServer.baseUrl() + "media/video1.mp4", "Bihu Dance 4", "25"),
            listOf(intent.component!!.className, intent.getStringExtra("VideoLink"), intent.getStringExtra("VideoName"),
                intent.getStringExtra("videoId")))
    }

    @Test
    fun aSubmittedQueryReplacesTheResultsAndNoMatchShowsTheNoRecordLayout() {
        val searchView = search.findViewById<SearchView>(R.id.searchView)
        searchView.setQuery("Bihu", false)
        TestHost.idleUntil { search.videoList.takeIf { it.size == 8 } }
        // Submitting a query with no matches must drop the eight earlier results.
        searchView.setQuery("zzz", true)
        TestHost.idleUntil { search.noRecordLayout!!.takeIf { it.visibility == View.VISIBLE } }
        val rv = search.findViewById<RecyclerView>(R.id.listLatest)
        TestHost.idle()
        // The data list, the adapter and the laid-out children are all empty, so the old rows are
        // gone, not just hidden.
        assertEquals(listOf(0, 0, 0), listOf(search.videoList.size, rv.adapter!!.itemCount, rv.childCount))
    }
}
