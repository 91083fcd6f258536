/*
 * Shows camera devices in a list that uses one layout for every row, and binds each device's
 * display name into that row. Cameras for which DeviceProperties.isCameraTend is true get no click
 * handlers. All other cameras forward taps with the device and position, and long presses with the
 * position, to the caller's lambdas. Every bind also tags the row by camera kind and passes the
 * row to registerViewToContextMenu.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.veldetro.ViewIds
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.property.DeviceProperties

class CameraDeviceAdapter(
    private val onClickListener: ((device: Device2, position: Int) -> Unit), // called with the clicked item and its position
    private val registerViewToContextMenu: (view: View) -> Unit,
    private val onLongClickListener: (position: Int) -> Unit
) : BaseListAdapter<Device2>() {

    /**
     * Every device maps to the same layout id, so createViewHolder always gets that layout and
     * only one holder type is ever built.
     */
    override fun getItemViewType(viewType: Int, obj: Device2): Int {
        return R.layout.item_manage_places_camera_device
    }

    override fun createViewHolder(view: View, viewType: Int): CameraViewHolder {

        return CameraViewHolder(view)
    }

    inner class CameraViewHolder(view: View) : BaseViewHolder<Device2>(view) {

        override fun bind(model: Device2) {

            // name
            itemView.findViewById<TextView>(ViewIds.cameraDeviceName).text =
                model.getDisplayName(itemView.context)

            // if a Tend camera
            if (DeviceProperties.isCameraTend(model)) {
                // All four compound drawables are cleared, and any click handlers are removed.
                itemView.setOnClickListener(null)
                // Holders are recycled, so clearing the listeners here stops a Tend camera row
                // from keeping handlers left over from an earlier bind to another camera.
                itemView.setOnLongClickListener(null)
                itemView.findViewById<TextView>(ViewIds.cameraDeviceName).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            } else {
                // adapterPosition is read when the click happens, not at bind time, so it reflects
                // any moves since the row was bound.
                itemView.setOnClickListener {
                    onClickListener(model, adapterPosition)
                }
                itemView.setOnLongClickListener {
                    onLongClickListener(adapterPosition)
                    // Returning false leaves the long click unconsumed, so the view can still go
                    // on to show the context menu registered at the end of bind.
                    false
                }
            }

            // tag indicating the type of device
            itemView.tag = if (model.isCamera) {
                "gdo_camera_info"
            } else if (model.isBluetoothCamera) {
                "bluetooth_camera_info"
            } else {
                "camera_info"
            }

            // register view for context menu
            registerViewToContextMenu(itemView)
        }
    }
}
