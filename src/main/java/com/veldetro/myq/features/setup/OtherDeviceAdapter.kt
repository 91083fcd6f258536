/*
 * Shows operator types as list rows built from a single layout, each with the type's title and
 * image. Tapping a row hands that row's type to the listener given at construction.
 */
package com.veldetro.myq.features.setup

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter

class OtherDeviceAdapter(private val clickListener: (item: OperatorType) -> Unit) : BaseListAdapter<OperatorType>() {

    override fun getItemViewType(position: Int, obj: OperatorType) = R.layout.list_item_other_device

    override fun createViewHolder(view: View, viewType: Int) = OtherDeviceViewHolder(view)

    inner class OtherDeviceViewHolder(view: View) : BaseViewHolder<OperatorType>(view) {

        private val titleView: TextView = view.findViewById(R.id.text_other_device)
        private val imageView: ImageView = view.findViewById(R.id.image_other_device)

        override fun bind(model: OperatorType) {
            titleView.setText(model.titleId)
            imageView.setImageResource(model.imageId)
            // The listener is set again on every bind, so a recycled row reports the type it
            // currently shows.
            itemView.setOnClickListener {
                clickListener.invoke(model)
            }
        }
    }
}
