/*
 * Lists App entries by name, with an icon read from ACache and click and long-click forwarded to
 * optional listeners. Each bind sets the name at once, clears the icon, and starts a background
 * cache lookup. That lookup's result is applied on the UI thread only if the row's tag still
 * matches the app it was started for. The list is a var, so callers can swap it; nothing here
 * calls a notify method when they do.
 */
package com.bravotix.app.adapter

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravotix.app.R
import com.bravotix.app.entity.App
import com.bravotix.app.listener.OnItemClickListener
import com.bravotix.app.listener.OnItemLongClickListener
import com.bravotix.app.util.ACache
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DisableAppsAdapter(
    var list: List<App>,
    var onItemClickListener: OnItemClickListener? = null,
    var onItemLongClickListener: OnItemLongClickListener? = null
) : RecyclerView.Adapter<DisableAppsAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = viewGroup.context.let { LayoutInflater.from(it) }
        val inflate = inflater.inflate(R.layout.disable_apps_item_layout, viewGroup, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = list[position]
        holder.itemView.run {
            findViewById<TextView>(R.id.name).let {
                it.text = app.name
            }
            // A recycled row drops the last app's icon and keeps only the load for the app it holds.
            tag = app.name
            // Clearing first means a recycled row shows no icon, rather than the previous app's,
            // until its own lookup finishes.
            findViewById<ImageView>(R.id.icon).setImageDrawable(null)
            try {
                // Load the cached icon off the main thread, then show it on the UI thread
                doAsync {
                    // The cache is keyed by app.name, not packageName. Whatever getAsDrawable
                    // returns is handed to setImageDrawable unchecked.
                    ACache.get(context).getAsDrawable(app.name).run {
                        this@doAsync.uiThread {
                            // Example: a row is bound to "Maps" and then rebound to "Mail" before
                            // the Maps load ends. The tag is now "Mail", so the Maps result is
                            // dropped and only Mail's icon is set. Two apps with the same name
                            // would pass this check for each other.
                            if (tag == app.name) findViewById<ImageView>(R.id.icon).let {
                                it.setImageDrawable(this@run)
                            }
                        }
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            setOnClickListener {
                // position is captured when the row is bound.
                onItemClickListener?.onItemClick(app, position)
            }
            setOnLongClickListener {
                // The long press is consumed only if the listener returns true. With no listener,
                // the elvis operator yields false and the press is not consumed.
                onItemLongClickListener?.onItemLongClick(app, position) ?: false
            }
        }
    }
}
