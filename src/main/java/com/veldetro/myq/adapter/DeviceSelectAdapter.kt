/*
 * Shows devices as selectable rows, each showing the device name, and passes the tapped device to
 * the constructor's callback.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.veldetro.ViewIds
import myq.sdk.data.model.Device2

class DeviceSelectAdapter(private val onClickListener: (Device2) -> Unit) :
    BaseListAdapter<Device2>() {

    override fun getItemViewType(position: Int, obj: Device2): Int {
        return R.layout.item_device_select
    }

    override fun createViewHolder(view: View, viewType: Int): DeviceSelectViewHolder {
        return DeviceSelectViewHolder(view)
    }

    inner class DeviceSelectViewHolder(view: View) : BaseViewHolder<Device2>(view) {
        override fun bind(model: Device2) {
            itemView.setOnClickListener { onClickListener(model) }
            // The safe call means a layout without this id leaves the row unnamed instead of
            // failing. The name view is looked up again on every bind.
            itemView.findViewById<TextView>(ViewIds.item_device_select_name)?.text = model.name
        }
    }
}
