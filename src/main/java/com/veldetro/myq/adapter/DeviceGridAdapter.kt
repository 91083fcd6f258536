/*
 * Binds a list of devices into a RecyclerView grid where each cell shows a device name.
 * onCreateViewHolder inflates the cell and caches its label in the holder. onBindViewHolder then
 * fills that label and wires its click to the optional listener set through setListener.
 */
package com.veldetro.myq.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import myq.sdk.data.model.Device2

/**
 * The devices list is stored as the same object that was passed in. getItemCount reads its live
 * size, so a caller that changes the list must notify the adapter.
 */
class DeviceGridAdapter(context: Context, private val devices: MutableList<Device2>) :
    RecyclerView.Adapter<DeviceGridAdapter.DeviceGridViewHolder>() {

    private val context: Context
    interface OnDeviceClickListener {
        fun onDeviceSelected(device: Device2)
    }

    private var listener: OnDeviceClickListener? = null

    init {
        this.context = context
    }


    fun setListener(listener: OnDeviceClickListener?){
        this.listener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceGridViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        //inflate the layout file
        val gridView = inflater.inflate(R.layout.qlink_device_grid_item, parent, false) as LinearLayout
        // The layout root is cast to LinearLayout, so the item layout must have one at its root or
        // inflation here throws.
        val deviceName = gridView.findViewById<TextView>(R.id.device_item)

        return DeviceGridViewHolder(gridView, deviceName)
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onBindViewHolder(holder: DeviceGridViewHolder, position: Int) {
        val device = devices[position]
        holder.getLabel().setText(device.name)
        // Only the label takes clicks, not the whole cell, and with no listener set a tap does
        // nothing.
        holder.getLabel().setOnClickListener { listener?.onDeviceSelected(device) }
    }

    class DeviceGridViewHolder(itemView: LinearLayout, private var label: TextView) : RecyclerView.ViewHolder(itemView) {
        fun getLabel(): TextView = label
    }

}
