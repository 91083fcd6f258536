/*
 * Shows each CategoryDeviceUiItem as a row with its device title and image in one fixed layout,
 * and hands the item's DeviceType to the click lambda.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.model.CategoryDeviceUiItem
import myq.sdk.data.model.devices.DeviceType

class CategoryDeviceAdapter2(
    private val clickListener: (DeviceType) -> Unit
) : BaseListAdapter<CategoryDeviceUiItem>() {

    override fun getItemViewType(position: Int, obj: CategoryDeviceUiItem): Int {
        return R.layout.list_item_category_device
    }

    override fun createViewHolder(view: View, viewType: Int): CategoryDeviceViewHolder {
        return CategoryDeviceViewHolder(view)
    }

    inner class CategoryDeviceViewHolder(
        view: View
    ) : BaseListAdapter.BaseViewHolder<CategoryDeviceUiItem>(view) {

        private val titleView: TextView = view.findViewById(R.id.text_device_label)
        private val imageView: ImageView = view.findViewById(R.id.image_device_image)

        override fun bind(model: CategoryDeviceUiItem) {
            titleView.setText(model.device.titleId)
            titleView.isEnabled = model.isEnabled
            imageView.setImageResource(model.device.imageId)
            // A disabled row view does not perform clicks, so only enabled items reach the
            // listener below; the title is disabled as well so its look matches the row.
            itemView.isEnabled = model.isEnabled
            // The listener is replaced on every bind so a recycled row reports the device it now
            // shows.
            itemView.setOnClickListener { clickListener.invoke(model.device) }
        }
    }
}
