/*
 * A RecyclerView list adapter base that shows each Device2 either as a camera row or as a device
 * row, and leaves the filling of each row to subclasses through bindDeviceItem and bindCameraItem.
 * getItemViewType picks the row kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder passes the item to its holder, which calls the subclass hook. Camera rows first
 * get their preview ratio set. A Timer is kept here, and subclasses read or replace it through
 * getTimer and setTimer.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.infrastructure.inflate
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.live_stream.AspectRatio
import com.veldetro.myq.features.places.view.ViewPagerDeviceView
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.DeviceType3
import java.util.Timer
import myq.sdk.data.model.devices.property.DeviceProperties

/**
 * layoutStyle is read only when a device row is created, and it must be one of LAYOUT_ROW,
 * LAYOUT_GRID or LAYOUT_LIST (11, 12, 13). Any other value makes onCreateViewHolder throw
 * IllegalStateException.
 */
abstract class BaseDeviceListAdapter(private val layoutStyle: Int) : ListAdapter<Device2, RecyclerView.ViewHolder>(DiffCallback()) {

    private var timer: Timer = Timer()

    abstract fun bindDeviceItem(device: Device2, deviceView: ViewPagerDeviceView)

    abstract fun bindCameraItem(device: Device2, deviceView: ViewPagerDeviceView)

    /**
     * The constraints are cloned from the live layout so that only the ratio of resId changes and
     * every other constraint is kept. CAMERA_VKP gets 4:3 and every other type gets 16:9.
     */
    private fun setLayoutRatio(layout: ConstraintLayout, @IdRes resId: Int, type: DeviceType3) {
        val ratio = if (type == DeviceType3.CAMERA_VKP) AspectRatio.RATIO_4_3.ratio else AspectRatio.RATIO_16_9.ratio
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        constraintSet.setDimensionRatio(resId, ratio)
        constraintSet.applyTo(layout)
    }

    /**
     * Converts dp to pixels with the screen density and truncates the result: 72 dp at density 2.0
     * gives 144 px, and at 1.5 it gives 108 px. The params are assigned back so the view takes the
     * new height.
     */
    open fun renderRow(view: ViewGroup, heightDp: Int): ViewGroup {
        val scale = view.context.resources.displayMetrics.density
        val layoutParams = view.layoutParams
        layoutParams.height = (heightDp * scale).toInt()
        view.layoutParams = layoutParams
        return view
    }

    override fun getItemViewType(position: Int): Int {
        val device = getItem(position)
        // Only a non-Tend camera gets a camera row; every other device kind gets a device row.
        return if (DeviceProperties.isCameraOther(device)) { // (the SDK keeps no camera-disabled setting)
            ITEM_TYPE_CAMERA
        } else {
            ITEM_TYPE_DEVICE
        }
    }

    /**
     * A holder of any other type is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val device = getItem(position)

        if (holder is CameraViewHolder) {
            holder.bind(device)
        } else if (holder is DeviceViewHolder) {
            holder.bind(device)
        }
    }

    /**
     * The camera layout is fixed. The device layout depends on the constructor's style, so all
     * device rows in one adapter share a layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_TYPE_CAMERA -> CameraViewHolder(parent.inflate(R.layout.camera_row_list))
            ITEM_TYPE_DEVICE -> {
                val layout = when (layoutStyle) {
                    LAYOUT_LIST -> R.layout.device_row_list
                    LAYOUT_GRID -> R.layout.device_row_grid
                    LAYOUT_ROW -> R.layout.device_row
                    else -> throw IllegalStateException("Unsupported Item Type")
                }
                DeviceViewHolder(parent.inflate(layout))
            }
            else -> throw IllegalStateException("Unsupported Item Type")
        }
    }

    private inner class CameraViewHolder(view: View) : BaseListAdapter.BaseViewHolder<Device2>(view) {
        override fun bind(model: Device2) {
            // The inflated root must be a ViewPagerDeviceView, otherwise the cast throws
            // ClassCastException.
            val deviceView = itemView as ViewPagerDeviceView
            val layoutDeviceType = itemView.findViewById<ConstraintLayout>(ViewIds.layout_camera)
            setLayoutRatio(layoutDeviceType, R.id.layout_setup_device_type, model.deviceType2)
            bindCameraItem(model, itemView as ViewPagerDeviceView)
        }
    }

    private inner class DeviceViewHolder(view: View) : BaseListAdapter.BaseViewHolder<Device2>(view) {
        override fun bind(model: Device2) {
            val deviceView = itemView as ViewPagerDeviceView
            bindDeviceItem(model, itemView as ViewPagerDeviceView)
        }
    }

    /**
     * Two items count as the same row only when both name and serialNumber match, so a renamed
     * device is handled as a removal plus an insertion. Contents count as equal when serialNumber2
     * matches, and then the row is not rebound even if other fields changed.
     */
    private class DiffCallback : DiffUtil.ItemCallback<Device2>() {
        override fun areItemsTheSame(oldItem: Device2, newItem: Device2): Boolean {
            return oldItem.name == newItem.name && oldItem.serialNumber == newItem.serialNumber
        }

        override fun areContentsTheSame(oldItem: Device2, newItem: Device2): Boolean = oldItem.serialNumber2 == newItem.serialNumber2
    }

    fun getTimer(): Timer {
        return timer
    }

    fun setTimer(timer: Timer) {
        this.timer = timer
    }

    companion object {
        // View types
        private const val ITEM_TYPE_CAMERA = 0
        private const val ITEM_TYPE_DEVICE = 1

        // Layout styles passed to the constructor
        private const val LAYOUT_ROW = 11
        private const val LAYOUT_GRID = 12
        private const val LAYOUT_LIST = 13
    }

}
