/*
 * Turns each promoted-app map into a tappable grid cell: RecyclerView reads the count, inflates a
 * row_app_ad holder for each visible cell, and binds the map at each position to its icon, its
 * name and a click.
 */
package app.feed.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvolia.samrajya.assamesestatus.R

/**
 * Grid of promoted apps, each a map with "name", "icon" and "store_link". A tap opens the app's
 * store link.
 */
class AppAdsAdapter(private val context: Context, private val promotedApps: ArrayList<HashMap<String, String>>) :
    RecyclerView.Adapter<AppAdsAdapter.AppHolder>() {

    /**
     * Looks up both views once at creation, so each rebind only sets their content.
     */
    class AppHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgAppIcon: ImageView = view.findViewById(R.id.imgAppIcon)
        val txtAppName: TextView = view.findViewById(R.id.txtAppName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder {
        return AppHolder(LayoutInflater.from(context).inflate(R.layout.row_app_ad, parent, false))
    }

    override fun onBindViewHolder(holder: AppHolder, position: Int) {
        val app = promotedApps[position]
        // Glide loads the icon string off the main thread and fills the image view when it is
        // ready.
        Glide.with(context).load(app["icon"]).into(holder.imgAppIcon)
        holder.txtAppName.text = app["name"]
        holder.itemView.setOnClickListener {
            // Each bind installs a fresh listener that captures that row's map, so a recycled
            // holder opens the link of its current row.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app["store_link"])))
        }
    }

    override fun getItemCount(): Int {
        return promotedApps.size
    }
}
