package app.feed.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.activity.SearchActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.NativeAdViewHolder
import com.calvolia.samrajya.assamesestatus.utilsfile.VideoItem

/**
 * Search results grid. Entries whose views field is 2 are ad cells; every other entry shows its
 * thumbnail (kept in title) and its name (kept in author). A tap on a result passes its position
 * to SearchActivity.onItemClick.
 */
class QuoteListAdapter(private val searchActivity: SearchActivity, private val list: ArrayList<VideoItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class VideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgThumb: ImageView = view.findViewById(R.id.imgThumb)
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
    }

    override fun getItemViewType(position: Int): Int {
        return list[position].getViews()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(searchActivity)
        return if (viewType == 2) {
            NativeAdViewHolder(inflater.inflate(R.layout.row_native_ad, parent, false))
        } else {
            VideoHolder(inflater.inflate(R.layout.row_video, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NativeAdViewHolder) {
            bindNativeAd(holder.adView, position)
        } else if (holder is VideoHolder) {
            Glide.with(searchActivity).load(list[position].getTitle()).into(holder.imgThumb)
            holder.txtTitle.text = list[position].getAuthor()
            holder.itemView.setOnClickListener { searchActivity.onItemClick(position) }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
