/*
 * Generic RecyclerView adapter over a mutable item list. Subclasses choose a view type for each
 * item and build holders that each bind one item.
 */
package com.veldetro.infrastructure.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.infrastructure.inflate

abstract class BaseListAdapter<TItem> : RecyclerView.Adapter<BaseListAdapter.BaseViewHolder<TItem>>() {

    abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

        abstract fun bind(item: T)
    }

    var items: MutableList<TItem> = mutableListOf()

    abstract fun createViewHolder(view: View, viewType: Int): BaseViewHolder<TItem>

    protected abstract fun getItemViewType(position: Int, item: TItem): Int

    open fun updateItems(newItems: List<TItem>) {
        // Fills the same list instead of replacing it, then redraws every row.
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    open fun removeItem(position: Int) {
        // position must be within 0 until items.size, and removeAt throws otherwise.
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    // <editor-fold desc="RecyclerView.Adapter methods">

    override fun getItemCount(): Int = items.size

    /**
     * The view type doubles as a layout resource id, since onCreateViewHolder inflates it
     * directly.
     */
    override fun getItemViewType(position: Int): Int = getItemViewType(position, items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TItem> =
        createViewHolder(parent.inflate(viewType), viewType)

    override fun onBindViewHolder(holder: BaseViewHolder<TItem>, position: Int) = holder.bind(items[position])

    // </editor-fold>
}
