package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.download.ui.LatestFragment
import app.download.ui.PopularFragment
import com.bumptech.glide.Glide
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.NativeAdViewHolder
import com.calvolia.samrajya.assamesestatus.utilsfile.VideoItem

/**
 * Video grid shared by the Latest and Popular tabs and, through SearchResultsAdapter, by search.
 * Entries whose views field is 2 are ad cells; every other entry shows its thumbnail (kept in
 * title) and its name (kept in author). A tap on a video passes its position to onClick: the
 * owning fragment's onVideoClicked.
 */
open class LatestAdapter(private val context: Context, private val list: ArrayList<VideoItem>, private val onClick: (Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Used by the Latest and Popular tabs. Only those two fragment types are routed, so a tap from
     * any other fragment does nothing.
     */
    constructor(context: Context, list: ArrayList<VideoItem>, fragment: Fragment) : this(context, list, { position ->
        if (fragment is LatestFragment) {
            fragment.onVideoClicked(position)
        } else if (fragment is PopularFragment) {
            fragment.onVideoClicked(position)
        }
    })

    class VideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgThumb: ImageView = view.findViewById(R.id.imgThumb)
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
    }

    /**
     * The views field doubles as the view type, so onCreateViewHolder receives 2 for ad cells and
     * any other value for videos.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].getViews()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Every value other than 2 gets the video row, so new type values need no branch here.
        return if (viewType == 2) {
            NativeAdViewHolder(inflater.inflate(R.layout.row_native_ad, parent, false))
        } else {
            VideoHolder(inflater.inflate(R.layout.row_video, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch is by holder class, which matches the view type chosen in onCreateViewHolder.
        if (holder is NativeAdViewHolder) {
            bindNativeAd(holder.adView, position)
        } else if (holder is VideoHolder) {
            Glide.with(context).load(list[position].getTitle()).into(holder.imgThumb)
            holder.txtTitle.text = list[position].getAuthor()
            // The position is captured at bind time. A recycled holder gets a new listener, so it
            // reports the position it now shows.
            holder.itemView.setOnClickListener { onClick(position) }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
