/*
 * Feeds the download list to a RecyclerView with two row kinds: getItemViewType reads each entry's
 * count, onCreateViewHolder turns type 2 into a native ad holder and anything else into a file
 * row, and onBindViewHolder fills whichever holder it gets.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.ui.DownloadFragment
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.NativeAdViewHolder
import com.calvolia.samrajya.assamesestatus.utilsfile.StatusDetail

/**
 * Grid of downloaded files. Entries whose count field is 2 are ad cells; every other entry shows
 * its file name. A tap on a file passes its position to DownloadFragment.onItemClick.
 */
class MixedContentAdapter(private val activity: Context, private val items: ArrayList<StatusDetail?>, private val downloadFragment: DownloadFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class FileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtFileName: TextView = view.findViewById(R.id.txtFileName)
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry has no count and falls back to type 1, a file row.
        return items[position]?.count ?: 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return if (viewType == 2) {
            NativeAdViewHolder(inflater.inflate(R.layout.row_native_ad, parent, false))
        } else {
            FileHolder(inflater.inflate(R.layout.row_download, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NativeAdViewHolder) {
            // The ad is picked by this adapter position, so the same cell shows the same cached ad
            // while that cache is unchanged.
            bindNativeAd(holder.adView, position)
        } else if (holder is FileHolder) {
            // A null entry leaves the name blank.
            holder.txtFileName.text = items[position]?.title
            // The position is captured at bind time and handed back unchanged to the fragment.
            holder.itemView.setOnClickListener { downloadFragment.onItemClick(position) }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
