/*
 * Lists discovered device names as plain strings using the shared list base class with a single
 * layout. Tapping a row passes that row's name to the constructor's callback.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.veldetro.ViewIds

class PlacesDiscoveredAdapter(private val onClickListener: (String) -> Unit): BaseListAdapter<String>() {

    override fun getItemViewType(position: Int, item: String): Int =
        R.layout.item_manage_places_discovered_device

    override fun createViewHolder(view: View, viewType: Int): DiscoveredDeviceViewHolder = DiscoveredDeviceViewHolder(view)

    inner class DiscoveredDeviceViewHolder(view: View) : BaseViewHolder<String>(view) {
        // The click listener is set again on each bind, so a recycled row reports the name it
        // currently shows.
        override fun bind(model: String) {
            itemView.findViewById<TextView>(ViewIds.discovered_device_name).text = model
            itemView.setOnClickListener {
                onClickListener.invoke(model)
            }
        }
    }
}
