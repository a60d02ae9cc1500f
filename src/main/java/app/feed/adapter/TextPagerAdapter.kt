package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.CategoryItem
import com.calvolia.samrajya.assamesestatus.utilsfile.NativeAdViewHolder

/**
 * Pager over the text statuses, one text a page. Entries whose position field is 2 are ad pages.
 * The list is held by reference, so page i is categories[i] for the screen's buttons too.
 */
class TextPagerAdapter(private val context: Context, private val categories: ArrayList<CategoryItem>) : PagerAdapter() {

    override fun getCount(): Int {
        return categories.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Pages are keyed by their root view, which instantiateItem returns.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val view: View
        // Ad pages are picked by the entry's position field, not by the page index.
        if (categories[position].position == 2) {
            view = inflater.inflate(R.layout.row_native_ad, container, false)
            // The round robin in bindNativeAd uses the page index, so which cached ad a page gets
            // depends on where it sits.
            bindNativeAd(NativeAdViewHolder(view).adView, position)
        } else {
            view = inflater.inflate(R.layout.row_text_page, container, false)
            view.findViewById<TextView>(R.id.txtPage).text = categories[position].label
        }
        // A PagerAdapter must add the page to the container itself; removing it again is left to
        // destroyItem.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // This undoes the addView in instantiateItem for the same root view.
        container.removeView(`object` as View)
    }
}
