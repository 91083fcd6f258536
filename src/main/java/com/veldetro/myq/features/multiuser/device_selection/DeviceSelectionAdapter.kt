/*
 * Shows each guest-invite device item as a card with an icon, a checkbox, a name and a subtitle,
 * and reports taps back to its owner. Each bind copies the item's state into the views and
 * attaches one click handler to both the card and its checkbox. The handler flips the item's
 * isSelected in place and then passes that same item to the constructor's listener, so the owner
 * sees the new value.
 */
package com.veldetro.myq.features.multiuser.device_selection

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel as InviteGuestViewModel
import com.google.android.material.checkbox.MaterialCheckBox

class DeviceSelectionAdapter(
    val listener: (InviteGuestViewModel.DeviceItem) -> Unit) : BaseListAdapter<InviteGuestViewModel.DeviceItem>()  {

    override fun createViewHolder(view: View, viewType: Int): BaseViewHolder<InviteGuestViewModel.DeviceItem> {
        return DeviceViewHolder(view)
    }

    /**
     * Every item uses the same card layout, so the view type is that layout's resource id whatever
     * the position or model.
     */
    override fun getItemViewType(position: Int, model: InviteGuestViewModel.DeviceItem): Int {
        return R.layout.listitem_device_card
    }

    inner class DeviceViewHolder(parent: View) : BaseViewHolder<InviteGuestViewModel.DeviceItem>(parent) {
        override fun bind(model: InviteGuestViewModel.DeviceItem) {
            itemView.apply {
                findViewById<ImageView>(ViewIds.device_card_img_icon).setImageResource(model.type.iconRes)
                findViewById<MaterialCheckBox>(ViewIds.device_card_check).isChecked = model.isSelected
                findViewById<TextView>(ViewIds.device_card_txt_name).text = model.deviceName
                findViewById<TextView>(ViewIds.device_card_txt_subtitle).text = model.subtitle
                // Mirrors the selection on the card view itself, so state-based styling of the
                // card follows the checkbox.
                isSelected = model.isSelected

                // The card and its checkbox both toggle the selection
                val clickListener = View.OnClickListener { onItemClicked(model, it) }
                this.setOnClickListener(clickListener)
                findViewById<MaterialCheckBox>(ViewIds.device_card_check).setOnClickListener(clickListener)
            }
        }

        /**
         * Flips the model before calling the listener, so the listener gets the toggled value; for
         * example, an unselected item arrives with isSelected true.
         */
        private fun onItemClicked(model: InviteGuestViewModel.DeviceItem, view: View) {
            model.isSelected = !model.isSelected
            listener(model)
        }
    }

}
