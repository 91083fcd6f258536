/*
 * Shows devices as tappable cards in a list. Every item uses one card layout. On each bind the
 * holder restyles the whole card: a selected lamp gets the light background, light icon and white
 * and green text, and any other case gets the default look with black text and the icon from the
 * item's type. The subtitle text comes from setStatusText, driven by the item's selected flag. A
 * tap flips isSelected on the model itself and passes that same item to the constructor's
 * listener. The card is not rebound here.
 */
package com.veldetro.myq.features.scheduling

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.infrastructure.adapter.BaseListAdapter.BaseViewHolder
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.model.DeviceCardUIItem
import com.google.android.material.checkbox.MaterialCheckBox
import myq.sdk.data.model.devices.property.DeviceProperties

class DeviceCardAdapter(val listener: (model: DeviceCardUIItem) -> Unit) :
    BaseListAdapter<DeviceCardUIItem>() {

    /**
     * The layout resource id doubles as the view type, so every item reports the same type and
     * uses the same holder class.
     */
    override fun getItemViewType(pos: Int, model: DeviceCardUIItem): Int = R.layout.listitem_device_card

    override fun createViewHolder(view: View, pos: Int): BaseViewHolder<DeviceCardUIItem> {
        return DeviceCardViewHolder(view)
    }

    inner class DeviceCardViewHolder(view: View) :
        BaseViewHolder<DeviceCardUIItem>(view) {

        private fun onItemClicked(item: DeviceCardUIItem) {
            // apply toggles the flag on the bound instance before the listener runs, so the
            // listener sees the new value: an unselected item arrives with isSelected already
            // true.
            listener.invoke(item.apply { isSelected = !isSelected })
        }

        override fun bind(item: DeviceCardUIItem) {
            // The checkbox is hidden on every bind, whatever the item's state.
            itemView.findViewById<MaterialCheckBox>(ViewIds.device_card_check).isVisible = false

            val context = itemView.context

            // The light styling applies only when the item is selected and the device is a
            // lamp. Any other device keeps the default look.
            if (item.isSelected && DeviceProperties.isLamp(item.device)){
                itemView.findViewById<ConstraintLayout>(ViewIds.devices_card_content).setBackgroundResource(R.drawable.material_bg_card_border_light_selector)
                itemView.findViewById<ImageView>(ViewIds.device_card_img_icon).setImageDrawable(itemView.context.getDrawable(R.drawable.ic_icon_light))
                itemView.findViewById<TextView>(ViewIds.device_card_txt_name).setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                itemView.findViewById<TextView>(ViewIds.device_card_txt_subtitle).setTextColor(ContextCompat.getColor(itemView.context, R.color.green_light))
            } else {
                // Both branches set the same four views, so a holder that last showed a selected
                // lamp is fully reset when it shows another item.
                itemView.findViewById<ConstraintLayout>(ViewIds.devices_card_content).setBackgroundResource(R.drawable.material_bg_card_border_selector)
                itemView.findViewById<ImageView>(ViewIds.device_card_img_icon).setImageResource(item.type.iconRes)
                itemView.findViewById<TextView>(ViewIds.device_card_txt_name).setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                itemView.findViewById<TextView>(ViewIds.device_card_txt_subtitle).setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
            }



            itemView.findViewById<TextView>(ViewIds.device_card_txt_name).text = item.deviceName
            itemView.findViewById<TextView>(ViewIds.device_card_txt_name).gravity = Gravity.TOP

            // Subtitle visibility, its 16sp size and its bold font are reapplied on every bind
            // rather than left to the layout.
            itemView.findViewById<TextView>(ViewIds.device_card_txt_subtitle).isVisible = true
            itemView.findViewById<TextView>(ViewIds.device_card_txt_subtitle).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            itemView.findViewById<TextView>(ViewIds.device_card_txt_subtitle).typeface = ResourcesCompat.getFont(itemView.findViewById<TextView>(ViewIds.device_card_txt_subtitle).context,R.font.inter_bold)

            // isSelected is passed as the on flag, so a selected lamp reads To_On and an
            // unselected lamp reads To_Off.
            setStatusText(item.device, context, itemView.findViewById<TextView>(ViewIds.device_card_txt_subtitle), item.isSelected)

            itemView.isSelected = item.isSelected
            // The listener captures this item, and each later bind replaces it with the item being
            // shown.
            itemView.setOnClickListener { onItemClicked(item) }
        }
    }

}
