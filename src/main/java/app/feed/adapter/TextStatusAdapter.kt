/*
 * Shows the text statuses in a RecyclerView that mixes text rows and native ad cells: the view
 * type comes from each entry's position field, onCreateViewHolder maps 2 to an ad holder and other
 * values to a text row, and binding fills the holder according to its class.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.activity.TextActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.CategoryItem
import com.calvolia.samrajya.assamesestatus.utilsfile.NativeAdViewHolder

/**
 * Text status list. Entries whose position field is 2 are ad cells; every other entry shows its
 * label. The context must be the TextActivity, whose onItemClick receives the tapped position.
 */
class TextStatusAdapter(private val context: Context, private val categories: ArrayList<CategoryItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class TextHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtStatus: TextView = view.findViewById(R.id.txtStatus)
    }

    override fun getItemViewType(position: Int): Int {
        // The entry's own position field, not the adapter position, is the view type; only the
        // value 2 is treated specially.
        return categories[position].position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == 2) {
            NativeAdViewHolder(inflater.inflate(R.layout.row_native_ad, parent, false))
        } else {
            TextHolder(inflater.inflate(R.layout.row_text_status, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NativeAdViewHolder) {
            bindNativeAd(holder.adView, position)
        } else if (holder is TextHolder) {
            holder.txtStatus.text = categories[position].label
            // The cast runs only when a row is tapped, so a context other than TextActivity fails
            // then, with a ClassCastException.
            holder.itemView.setOnClickListener { (context as TextActivity).onItemClick(position) }
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }
}
