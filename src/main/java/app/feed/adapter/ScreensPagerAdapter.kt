package app.feed.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.calvolia.samrajya.assamesestatus.utilsfile.BottomTab

/**
 * Pages of the video tabs. Page i shows the fragment of screens[i]; screens must be set before the
 * adapter is attached to the pager.
 */
class ScreensPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /**
     * If this list is replaced after attach, the pager only sees the new count after
     * notifyDataSetChanged.
     */
    var screens: List<BottomTab> = listOf()

    override fun getItem(position: Int): Fragment {
        // The fragment object stored on the tab is returned as is, so each page reuses that tab's
        // single instance.
        return screens[position].fragment
    }

    override fun getCount(): Int {
        return screens.size
    }
}
