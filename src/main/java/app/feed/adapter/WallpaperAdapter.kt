/*
 * Shows wallpapers in a RecyclerView with image cells and native ad cells: each entry's downloads
 * value is its view type, onCreateViewHolder maps 2 to an ad holder and other values to an image
 * holder, and binding either fills the ad for that position or loads the image and sets a tap
 * handler.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.activity.WallpaperActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.NativeAdViewHolder
import com.calvolia.samrajya.assamesestatus.utilsfile.WallpaperItem

/**
 * Wallpaper grid. Entries whose downloads field is 2 are ad cells; every other entry shows the
 * image at its url. The context must be the WallpaperActivity, whose onWallpaperClicked receives
 * the tapped position.
 */
class WallpaperAdapter(private val context: Context, private val wallpapers: ArrayList<WallpaperItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class WallpaperHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgWallpaper: ImageView = view.findViewById(R.id.imgWallpaper)
    }

    override fun getItemViewType(position: Int): Int {
        // Any downloads value other than 2, such as 0 or 1, yields an image cell.
        return wallpapers[position].downloads
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == 2) {
            NativeAdViewHolder(inflater.inflate(R.layout.row_native_ad, parent, false))
        } else {
            WallpaperHolder(inflater.inflate(R.layout.row_wallpaper, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NativeAdViewHolder) {
            bindNativeAd(holder.adView, position)
        } else if (holder is WallpaperHolder) {
            // Glide loads the url off the main thread; a recycled holder gets the new url when it
            // is bound again.
            Glide.with(context).load(wallpapers[position].url).into(holder.imgWallpaper)
            // The cast happens at tap time, so a host that is not WallpaperActivity fails only
            // when a wallpaper is tapped.
            holder.itemView.setOnClickListener { (context as WallpaperActivity).onWallpaperClicked(position) }
        }
    }

    override fun getItemCount(): Int {
        return wallpapers.size
    }
}
