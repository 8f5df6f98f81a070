package com.bravotix.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that shows its empty view in its place while its adapter holds no items.
 */
class RecyclerEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : RecyclerView(context, attrs, defStyle) {

    private var emptyView: View? = null

    private val emptyObserver = object : AdapterDataObserver() {
        override fun onChanged() = checkIfEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = checkIfEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = checkIfEmpty()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        this.adapter?.unregisterAdapterDataObserver(emptyObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(emptyObserver)
        checkIfEmpty()
    }

    /**
     * Takes the view with [viewId] from the layout around this list as its empty view.
     */
    fun setText4EmptyView(viewId: Int, text: String) {
        val textView = (parent as View).findViewById<TextView>(viewId)
        textView.text = text
        emptyView = textView
        checkIfEmpty()
    }

    private fun checkIfEmpty() {
        val emptyView = emptyView ?: return
        val isEmpty = (adapter?.itemCount ?: 0) == 0
        emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        visibility = if (isEmpty) View.GONE else View.VISIBLE
    }
}
