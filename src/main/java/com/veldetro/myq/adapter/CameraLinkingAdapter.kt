/*
 * Lists door devices that a camera can be linked to, and shows each one's link state on its card.
 * Binding looks up a linked device through the device API and compares it with the camera serial
 * passed in and with the selected position. A card's click hands the device, its linked flag and
 * its layout position to the caller's callback. The selected position is plain adapter state set
 * from outside and read only while a card is bound.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.veldetro.ViewIds
import myq.sdk.ApiRegistry
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.DoorDevice
import myq.sdk.external.api.DeviceApi
import kotlin.jvm.internal.Ref

class CameraLinkingAdapter(private val cameraDeviceSerial: String, private val onClickListener: (Device2, Boolean, Int) -> Unit )  : BaseListAdapter<Device2>() {
    /**
     * Position whose card is drawn in the red retry state; NO_POSITION marks no such card.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION

    /**
     * Every item gets the same view type, the item layout's resource id.
     */
    override fun getItemViewType(viewType: Int, item: Device2): Int {
        return R.layout.item_camera_linking_gdo
    }

    override fun createViewHolder(view: View, viewType: Int): CameraLinkingViewHolder {
        return CameraLinkingViewHolder(view)
    }

    /**
     * Neither this nor setSelectedPosition notifies the adapter, so a change shows only once the
     * affected cards are bound again.
     */
    fun clearSelection() {
        selectedPosition = RecyclerView.NO_POSITION
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    inner class CameraLinkingViewHolder(view: View) : BaseViewHolder<Device2>(view) {
        override fun bind(model: Device2) {
            val deviceName: TextView = itemView.findViewById(ViewIds.R4)
            deviceName.text = model.name

            // A mutable holder captured by the click lambda below, so the value set by whichever
            // branch runs reaches the callback; it starts false, and the last branch leaves it
            // false.
            var deviceIsLinked = Ref.BooleanRef()
            val deviceLookup: DeviceApi = ApiRegistry.getDeviceApi()

            // Every item must be a DoorDevice or this cast throws; the lookup uses the door's
            // serial, and a null result leads to the last branch unless this card is selected.
            val linkedDevice = deviceLookup.findDeviceBySerial((model as DoorDevice).deviceSerial)
            val position = adapterPosition

            // The selected card shows the retry text in red whatever the lookup returned, and its
            // flag records only whether the lookup found a device.
            if (position == selectedPosition) {
                itemView.findViewById<TextView>(ViewIds.C7).text = itemView.context.getString(R.string.camera_linking_failed_tap_to_retry)
                itemView.findViewById<TextView>(ViewIds.C7).setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
                itemView.findViewById<RelativeLayout>(ViewIds.Ca).background = itemView.context.getDrawable(R.drawable.rectangle_border_rounded_red)
                deviceIsLinked.element = linkedDevice != null
            } else if (linkedDevice != null && linkedDevice.serialNumber != cameraDeviceSerial) {
                // Reached when a device was found and its serial differs from cameraDeviceSerial;
                // for example, a found serial equal to the camera's falls through to the
                // no-camera-linked branch with the flag left false.
                itemView.findViewById<TextView>(ViewIds.C7).text = itemView.context.getString(R.string.camera_linked_to, linkedDevice.name)
                itemView.findViewById<TextView>(ViewIds.C7).setTextColor(ContextCompat.getColor(itemView.context, R.color.dark_gray))
                itemView.findViewById<RelativeLayout>(ViewIds.Ca).background = itemView.context.getDrawable(R.drawable.rectangle_border_rounded)
                deviceIsLinked.element = true
            }else{
                itemView.findViewById<TextView>(ViewIds.C7)?.text = itemView.context.getString(R.string.no_camera_linked)
                itemView.findViewById<TextView>(ViewIds.C7)?.setTextColor(ContextCompat.getColor(itemView.context, R.color.dark_gray))
                itemView.findViewById<RelativeLayout>(ViewIds.Ca)?.background = itemView.context.getDrawable(R.drawable.rectangle_border_rounded)
            }

            itemView.setOnClickListener {
                onCardClicked(this@CameraLinkingAdapter, model, deviceIsLinked, this, it)
            }
        }
    }

    companion object {
        private fun onCardClicked(adapter: CameraLinkingAdapter, model: Device2, deviceIsLinked: Ref.BooleanRef, holder: CameraLinkingViewHolder, it: View ) {
            // The callback gets layoutPosition at click time, while the selection check in bind
            // compared adapterPosition.
            adapter.onClickListener(model, deviceIsLinked.element, holder.layoutPosition)
        }
    }
}
