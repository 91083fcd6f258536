/*
 * Renders selectable device cards from DeviceCardUIItem models on top of BaseListAdapter, which
 * takes the layout id from getItemViewType and builds holders through createViewHolder. Binding
 * copies the model's icon, name, subtitle and selection onto the row, and a click flips the
 * model's selection and hands that same item to the listener.
 */
package com.veldetro.myq.adapter

import android.view.View
import androidx.core.content.ContextCompat
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.infrastructure.adapter.BaseListAdapter.BaseViewHolder
import com.veldetro.myq.model.DeviceCardUIItem
import com.veldetro.myq.view.setVisibleIfTrue
import kotlinx.android.synthetic.main.listitem_device_card.view.*

class DeviceCardAdapter(val listener: (DeviceCardUIItem) -> Unit) : BaseListAdapter<DeviceCardUIItem>() {

    override fun getItemViewType(position: Int, obj: DeviceCardUIItem): Int = R.layout.listitem_device_card


    inner class DeviceCardViewHolder(view: View) : BaseViewHolder<DeviceCardUIItem>(view) {

        override fun bind(model: DeviceCardUIItem) = with(itemView) {
            device_card_img_icon.setImageResource(model.type.iconRes)
            device_card_check.isChecked = model.isSelected
            device_card_txt_name.setTextColor(ContextCompat.getColor(context, R.color.black))
            device_card_txt_name.text = model.deviceName
            val temp = model.subtitle
            device_card_txt_subtitle.text = temp
            // A blank or whitespace-only subtitle hides its text view.
            device_card_txt_subtitle.setVisibleIfTrue(!temp.isBlank())
            isSelected = model.isSelected
            // Toggles the selection and reports the updated item
            val click = View.OnClickListener {
                // Mutates the bound item in place, so the list keeps the new state; the row's own
                // isSelected is only refreshed from the model on the next bind.
                model.isSelected = !model.isSelected
                listener(model)
            }
            setOnClickListener(click)
            device_card_check.setOnClickListener(click)
        }

    }

    override fun createViewHolder(view: View, position: Int): BaseViewHolder<DeviceCardUIItem> = DeviceCardViewHolder(view)

}
