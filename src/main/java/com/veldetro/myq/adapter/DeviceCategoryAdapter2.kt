/*
 * Lists DeviceCategory values in one fixed layout; each row shows the category's title string and
 * image resource and passes the category itself to the click lambda on tap.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import myq.sdk.data.model.devices.DeviceCategory

class DeviceCategoryAdapter2(
    private val clickListener: (DeviceCategory) -> Unit
) : BaseListAdapter<DeviceCategory>() {

    override fun getItemViewType(position: Int, obj: DeviceCategory): Int {
        return R.layout.device_category_list_item
    }

    override fun createViewHolder(view: View, viewType: Int): DeviceCategoryViewHolder {
        return DeviceCategoryViewHolder(view)
    }

    inner class DeviceCategoryViewHolder(
        view: View
    ) : BaseListAdapter.BaseViewHolder<DeviceCategory>(view) {

        /**
         * Both views are looked up once per holder and reused on every bind.
         */
        private val titleView: TextView = view.findViewById(R.id.device_category_list_item_txt_title)
        private val imageView: ImageView = view.findViewById(R.id.device_category_list_item_img_device)

        override fun bind(model: DeviceCategory) {
            titleView.setText(model.getTitleId())
            imageView.setImageResource(model.getImageId())
            // The listener is replaced on each bind so a recycled row reports its current
            // category.
            itemView.setOnClickListener { clickListener.invoke(model) }
        }
    }
}
