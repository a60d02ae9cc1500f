/*
 * Covers the text status flow. TextActivity loads messages from the stub into AppConfig.categories
 * and lists them with an ad entry after every six. A tap opens TextDetailsActivity, a pager over
 * the same list, at the tapped position. Helpers host the list and wait for its adapter, lay the
 * RecyclerView out at a fixed size so rows exist, and feed the intent a tap starts into a fresh
 * detail activity. The detail tests check copy, the three share buttons, the chooser, swiping,
 * hiding buttons on an ad page, and the toasts shown when a share target is missing.
 */
package com.calvolia.samrajya.assamesestatus

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvolia.samrajya.assamesestatus.activity.TextActivity
import com.calvolia.samrajya.assamesestatus.activity.TextDetailsActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stubserver.StubApiServer

@RunWith(RobolectricTestRunner::class)
class TextStatusTest {

    /**
     * Text of the stub's first message.
     */
    private val first = "Happy Bihu to everyone!"

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
    }

    private fun openList(): TextActivity {
        val list = Robolectric.buildActivity(TextActivity::class.java).setup().get()
        // Waits until the list has an adapter, which the tests below treat as loaded.
        TestHost.idleUntil { list.recyclerView?.adapter }
        return list
    }

    private fun tap(list: TextActivity, position: Int): Intent {
        val rv = list.recyclerView!!
        // Without a measure and layout pass the RecyclerView has no child rows, and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return TestHost.nextStarted(list)
    }

    /**
     * The tap's intent carries "pos", so the detail opens where the list was tapped.
     */
    private fun openDetail(position: Int): TextDetailsActivity =
        Robolectric.buildActivity(TextDetailsActivity::class.java, tap(openList(), position)).setup().get()

    /**
     * Messages are read back from AppConfig.categories, the list both screens show.
     */
    private fun label(position: Int) = AppConfig.categories[position].label

    @Test
    fun listShowsMessagesWithAnAdEntryAfterEverySixAlsoWhenReopened() {
        val adapter = openList().recyclerView!!.adapter!!
        assertEquals(listOf("/gettextstatus"), StubApiServer.requests())
        // 16 = 14 messages plus ad entries of view type 2 at 6 and 13; the message at 7 is the
        // first one after an ad.
        assertEquals(16, adapter.itemCount)
        assertEquals(listOf(6, 13), (0 until 16).filter { adapter.getItemViewType(it) == 2 })
        assertEquals(first, label(0))
        assertEquals("Dream big, work hard.", label(7))
        // Reopening shows 16 again rather than appending a second copy.
        assertEquals(16, openList().recyclerView!!.adapter!!.itemCount)
    }

    @Test
    fun noNetworkShowsConnectionLayoutAndADoubleTapOnRetryLoadsOnce() {
        // Both the active network and the mobile entry report disconnected, so the activity shows
        // its connection layout instead of loading.
        val cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        val mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED)
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile)
        cm.setActiveNetworkInfo(mobile)
        val list = Robolectric.buildActivity(TextActivity::class.java).setup().get()
        val connection = list.findViewById<View>(R.id.layoutConnection)
        assertEquals(View.VISIBLE, connection.visibility)
        // Only the mobile entry is switched to connected before retrying.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        // Two quick taps both send a request, as the stub's count of 2 shows, yet once both
        // answers land the list holds 16 entries, not 32.
        repeat(2) { list.findViewById<TextView>(R.id.txtRetry).performClick() }
        assertEquals(View.GONE, connection.visibility)
        TestHost.idleUntil { StubApiServer.requests().takeIf { it.size == 2 } }
        repeat(25) { Thread.sleep(20); TestHost.idle() } // both answers come
        assertEquals(16, list.recyclerView!!.adapter!!.itemCount)
    }

    @Test
    fun tapOpensDetailAtPositionEverySecondTapThroughTheAd() {
        val list = openList()
        // AppConfig.clickCounter starts at 1 after resetApp; the first tap opens the detail
        // directly and moves the counter to 2.
        assertEquals(3, tap(list, 3).getIntExtra("pos", -1))
        assertEquals(2, AppConfig.clickCounter)
        // The second tap goes through the ad first, still ends in the detail at 8, and sets the
        // counter back to 1.
        val second = tap(list, 8)
        assertEquals(TextDetailsActivity::class.java.name, second.component!!.className)
        assertEquals(8, second.getIntExtra("pos", -1))
        assertEquals(1, AppConfig.clickCounter)
    }

    @Test
    fun copyPutsTheShownTextOnTheClipboard() {
        val detail = openDetail(2)
        detail.findViewById<View>(R.id.btnCopy).performClick()
        assertEquals(label(2), clip(detail))
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sharesToWhatsappInstagramAndFacebook() {
        val detail = openDetail(1)
        // Each button sends an ACTION_SEND with the shown message to one fixed package.
        for ((button, pkg) in listOf(R.id.btnWhatsapp to "com.whatsapp",
                R.id.btnInsta to "com.instagram.android", R.id.btnFb to "com.facebook.katana")) {
            detail.findViewById<View>(button).performClick()
            val sent = shadowOf(detail).nextStartedActivity
            assertEquals(pkg, sent.`package`)
            assertEquals(Intent.ACTION_SEND, sent.action)
            assertEquals(label(1), sent.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun moreSharesThroughTheChooser() {
        val detail = openDetail(4)
        // The generic share wraps the ACTION_SEND in a chooser instead of naming a package.
        detail.findViewById<View>(R.id.btnMore).performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val inner = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(label(4), inner.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun copyAfterSwipeTakesTheShownPage() {
        val detail = openDetail(0)
        val pager = detail.findViewById<ViewPager>(R.id.pager)
        // Jumps without smooth scrolling; idling then settles the pager on page 3.
        pager.setCurrentItem(3, false)
        TestHost.idle()
        detail.findViewById<View>(R.id.btnCopy).performClick()
        // The visible page is the child whose left edge sits at the pager's scroll offset, and its
        // text must match what was copied.
        val shown = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.scrollX }
        assertEquals(label(3), shown.findViewById<TextView>(R.id.txtPage).text.toString())
        assertEquals(label(3), clip(detail))
    }

    @Test
    fun buttonsHideOnAnAdPage() {
        val detail = openDetail(5)
        val pager = detail.findViewById<ViewPager>(R.id.pager)
        val buttons = detail.findViewById<View>(R.id.layoutButton)
        // Page 6 is an ad slot, so the button row hides; page 7 is a message and shows it again.
        pager.currentItem = 6
        assertEquals(View.GONE, buttons.visibility)
        pager.currentItem = 7
        assertEquals(View.VISIBLE, buttons.visibility)
    }

    @Test
    fun missingShareTargetShowsAToast() {
        val detail = openDetail(0)
        // From here Robolectric throws ActivityNotFoundException for intents no activity resolves,
        // and each share button turns that into its own toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        for ((button, toast) in listOf(R.id.btnWhatsapp to "Whatsapp have not been installed.",
                R.id.btnInsta to "Instagram Not Installed", R.id.btnFb to "Facebook Not Installed")) {
            detail.findViewById<View>(button).performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }

    private fun clip(detail: TextDetailsActivity) =
        (detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
}
