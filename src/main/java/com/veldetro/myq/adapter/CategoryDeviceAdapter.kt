/*
 * Lists remote types as tappable rows, each with a title and an icon, and reports the tapped type
 * to the constructor's callback.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.features.setup.remoteopener.RemoteType

class CategoryDeviceAdapter(private val clickListener: (RemoteType) -> Unit) :
    BaseListAdapter<RemoteType>() {

    override fun getItemViewType(position: Int, obj: RemoteType): Int {
        return R.layout.list_item_category_device
    }

    override fun createViewHolder(view: View, viewType: Int): CategoryDeviceViewHolder {
        return CategoryDeviceViewHolder(view)
    }

    inner class CategoryDeviceViewHolder(view: View) : BaseViewHolder<RemoteType>(view) {
        /**
         * Both child views are found once per holder and reused on each bind, since holders are
         * recycled across positions.
         */
        private val titleView: TextView = view.findViewById(R.id.text_device_label)
        private val iconView: ImageView = view.findViewById(R.id.image_device_image)
        override fun bind(model: RemoteType) {
            // titleId and imageId are used as resource ids: a string for the label and a drawable
            // for the icon.
            titleView.setText(model.titleId)
            iconView.setImageResource(model.imageId)
            itemView.setOnClickListener {
                clickListener(model)
            }
        }
    }
}
