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

    override fun getLayoutRes(position: Int, obj: DeviceCardUIItem): Int = R.layout.listitem_device_card


    inner class DeviceCardViewHolder(view: View) : BaseViewHolder<DeviceCardUIItem>(view) {

        /**
         * All view state here is set on every bind from the model alone.
         */
        override fun bind(model: DeviceCardUIItem) = with(itemView) {
            deviceIcon.setImageResource(model.type.iconRes)
            selected.isChecked = model.isSelected
            title.setTextColor(ContextCompat.getColor(context, R.color.black))
            title.text = model.deviceName
            val temp = model.subtitle
            device_card_txt_subtitle.text = temp
            // A subtitle that is empty or only whitespace hides its view.
            setVisibleIfTrue(device_card_txt_subtitle, !temp.isBlank())
            // Mirrors the selection onto the card view's own selected state as well as the
            // checkbox.
            isSelected = model.isSelected
            // Toggles the selection and reports the updated item
            val click = View.OnClickListener {
                // Flips the flag on the bound item itself, so the listener receives that same
                // instance with its new state.
                model.isSelected = !model.isSelected
                listener(model)
            }
            setOnClickListener(click)
            // The checkbox shares the card's listener, so tapping either one toggles the item
            // once.
            selected.setOnClickListener(click)
        }

    }

    override fun createViewHolder(view: View, position: Int): BaseViewHolder<DeviceCardUIItem> = DeviceCardViewHolder(view)

}
