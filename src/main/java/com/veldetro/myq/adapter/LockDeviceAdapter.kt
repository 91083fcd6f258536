/*
 * Lists lock devices in one fixed layout, showing each device's display name and a badge when it
 * has remote control. Each row is registered for a context menu when its holder is created. A tap
 * passes the Device2 itself to onClickListener, while a long press passes only the row's adapter
 * position.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.LockDevice

class LockDeviceAdapter(
    private val onClickListener: (Device2) -> Unit,
    private val registerViewToContextMenu: (View) -> Unit,
    private val onLongClickListener: (Int) -> Unit
) : BaseListAdapter<Device2>() {

    override fun getItemViewType(position: Int, obj: Device2): Int {
        return R.layout.item_manage_places_lock_device
    }

    override fun createViewHolder(view: View, viewType: Int): LockDeviceViewHolder {
        return LockDeviceViewHolder(view)
    }

    inner class LockDeviceViewHolder(
        view: View
    ) : BaseListAdapter.BaseViewHolder<Device2>(view) {

        init {
            itemView.tag = "lock_device"
            registerViewToContextMenu(view)
        }

        override fun bind(model: Device2) {
            val context = itemView.context
            val textName = itemView.findViewById<TextView>(ViewIds.lock_device_name_text)
            textName.text = model.getDisplayName(context)
            // Every item must be a LockDevice; any other Device2 makes this cast throw
            // ClassCastException.
            val lockDevice = model as LockDevice
            val textRemote = itemView.findViewById<TextView>(ViewIds.lock_device_firmware_badge)
            textRemote.setVisibleIfTrue(lockDevice.hasRemoteControl)
            itemView.setOnClickListener { onClickListener(model) }
            itemView.setOnLongClickListener {
                // adapterPosition can be RecyclerView.NO_POSITION when the row is no longer bound;
                // returning false lets the registered context menu still open.
                onLongClickListener.invoke(adapterPosition)
                false
            }
        }
    }
}
