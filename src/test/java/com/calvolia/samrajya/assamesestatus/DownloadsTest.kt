/*
 * Robolectric tests for the My Downloads tab and the player for downloaded videos. Files are
 * written straight into the app folder on external storage, then HomeActivity is opened on its
 * third tab, and the tab's list, empty view and clicks are checked. VideoViewActivity is opened on
 * a file path to check playback, share intents and deletion. The host controller is kept in a
 * field so tearDown can destroy it after each test.
 */
package com.calvolia.samrajya.assamesestatus

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calvolia.samrajya.assamesestatus.activity.HomeActivity
import com.calvolia.samrajya.assamesestatus.activity.VideoViewActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.BottomTab
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The folder the tab lists and the player deletes from; each test creates it itself when it
     * needs files.
     */
    private val folder = File(Environment.getExternalStorageDirectory(), AppConfig.appName)
    private var home: ActivityController<HomeActivity>? = null

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
    }

    // BottomTab keeps one DownloadFragment per class loader: free it for the next host
    @After
    fun tearDown() {
        home?.pause()?.stop()?.destroy()
    }

    // HomeActivity with its third tab, My Downloads, selected
    private fun openMyDownloads(): View {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home!!.get().findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId =
            R.id.bottom_navigation_item_profile
        TestHost.idle()
        // Reaches the tab's view through the shared BottomTab fragment rather than through the
        // activity.
        return BottomTab.PROFILE.fragment.requireView()
    }

    /**
     * Visibility of the view shown when there are no downloads: VISIBLE with none, GONE otherwise.
     */
    private fun empty() = BottomTab.PROFILE.fragment.requireView().findViewById<View>(R.id.layoutConnection).visibility

    private fun openVideo(file: File) = Robolectric.buildActivity(VideoViewActivity::class.java,
        Intent(app, VideoViewActivity::class.java).putExtra("url", file.path).putExtra("name", file.name)).setup().get()

    @Test
    fun myDownloadsListsFilesAndOpensThem() {
        folder.mkdirs()
        (1..7).forEach { File(folder, "$it.mp4").writeText("mp4") }
        val list = openMyDownloads().findViewById<RecyclerView>(R.id.listDownload)
        assertEquals(View.GONE, empty())
        home!!.pause().resume() // the list is built again on each return to the tab
        val adapter = list.adapter!!
        // Seven files give eight entries: an ad at index 6, and a file row of type 1 at every
        // other index.
        assertEquals(listOf(1, 1, 1, 1, 1, 1, 2, 1), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // Creates and binds a file row by hand, since no layout pass runs here.
        val row = adapter.onCreateViewHolder(list, 1).also { adapter.onBindViewHolder(it, 0) }
        row.itemView.performClick()
        val host = shadowOf(home!!.get())
        val opened = host.nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, opened.component!!.className)
        val name = opened.getStringExtra("name")!!
        assertEquals(File(folder, name).path, opened.getStringExtra("url"))
        row.itemView.performClick() // the second tap goes through the ads, which show none
        // Nothing is started directly on that tap; the player intent arrives only through
        // TestHost.nextStarted.
        assertNull(host.nextStartedActivity)
        assertEquals(name, TestHost.nextStarted(home!!.get()).getStringExtra("name"))
    }

    @Test
    fun myDownloadsEmptyOrMissingFolder() {
        openMyDownloads()
        assertEquals(View.VISIBLE, empty())
        // The first host is destroyed before a second one is built for the non-empty case.
        home!!.pause().stop().destroy()
        val file = File(folder.apply { mkdirs() }, "1.mp4").apply { writeText("mp4") }
        val list = openMyDownloads().findViewById<RecyclerView>(R.id.listDownload)
        // A single file gives a single child row.
        assertEquals(1, list.childCount)
        file.delete() // the folder is left empty while the user is away
        home!!.pause().resume()
        TestHost.idle()
        // After resume the empty view is back and no rows remain.
        assertEquals(listOf(View.VISIBLE, 0), listOf(empty(), list.childCount))
    }

    @Test
    fun videoViewPlaysAndSharesOrToastsWhenMissing() {
        val file = File(folder, "1.mp4")
        val a = openVideo(file)
        val video = shadowOf(a.findViewById<android.widget.VideoView>(R.id.VideoView))
        // The player plays the file path directly, with no content URI.
        assertEquals(file.path, video.videoURIString)
        video.onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        val fabs = listOf(R.id.fab1, R.id.fab2, R.id.fab3, R.id.fab4)
        val targets = fabs.map { a.findViewById<View>(it).performClick(); shadowOf(a).nextStartedActivity }
        // The first three buttons target fixed packages; the fourth has no package, so any app may
        // take it.
        assertEquals(listOf("com.whatsapp", "com.facebook.katana", "com.instagram.android", null), targets.map { it.`package` })
        val stream = "content://" + app.getString(R.string.file_provider_authority) + "/external_files/" + AppConfig.appName + "/1.mp4"
        // All four send the same mp4 through the file provider's external_files path.
        assertEquals(List(4) { listOf(Intent.ACTION_SEND, "video/mp4", stream) },
            targets.map { listOf(it.action, it.type, it.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString()) })
        // With unresolvable intents now failing, each of the first three buttons toasts instead.
        shadowOf(app).checkActivities(true)
        val toasts = fabs.take(3).map { a.findViewById<View>(it).performClick(); ShadowToast.getTextOfLatestToast() }
        assertEquals(listOf("Whatsapp have not been installed.", "Facebook Not Installed", "Instagram Not Installed"), toasts)
    }

    @Test
    fun deleteCancelledKeepsConfirmedDeletesAndCloses() {
        val file = File(folder.apply { mkdirs() }, "1.mp4").apply { writeText("mp4") }
        val a = openVideo(file)
        // Cancel first, then confirm: after cancelling, the file must still exist and the screen
        // must stay open.
        for (button in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            assertTrue(file.exists() && !a.isFinishing)
            a.findViewById<View>(R.id.btnDelet).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            TestHost.idle()
        }
        assertFalse(file.exists())
        // Confirming both deletes the file and closes the player.
        assertTrue(a.isFinishing)
    }
}
