/*
 * Shows a fixed list of App entries as RecyclerView rows, each with a name, a package name and an
 * icon. RecyclerView calls onCreateViewHolder to inflate a row and onBindViewHolder to fill it
 * from the list entry at that position. Taps go to the optional listener, which is a var and can
 * be set after the adapter is built.
 */
package com.bravotix.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravotix.app.R
import com.bravotix.app.entity.App
import com.bravotix.app.listener.OnItemClickListener

class AppsAdapter(
    private val list: List<App>, var onItemClickListener: OnItemClickListener? = null
) : RecyclerView.Adapter<AppsAdapter.ViewHolder>() {
    /**
     * The holder keeps no view references, so each bind looks up the child views again with
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = viewGroup.context.let { LayoutInflater.from(it) }
        val inflate = inflater.inflate(R.layout.apps_item_layout, viewGroup, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = list[position]
        holder.itemView.run {
            findViewById<TextView>(R.id.name).let {
                it.text = app.name
            }
            findViewById<TextView>(R.id.package_name).let {
                it.text = app.packageName
            }
            findViewById<ImageView>(R.id.icon).let {
                it.setImageDrawable(app.icon)
            }
            // The listener property is read at tap time, not at bind time, so a listener set later
            // still reaches rows already shown. With none set, a tap does nothing.
            setOnClickListener {
                onItemClickListener?.onItemClick(app, position)
            }
        }
    }
}
