/*
 * Lists devices as single-choice radio rows, keeping the choice in each item's isConfirmed flag
 * rather than in the adapter. A tap on a row toggles its radio button. The check listener then
 * clears every flag, sets the tapped item's flag and calls the delegate. In the fragment, that
 * delegate re-gates the revoke button and rebinds all rows so the other rows show unchecked.
 */
package com.veldetro.myq.features.signup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds

/**
 * userDevices is a var so the fragment can swap in a new list before notifying.
 */
class UserDeviceAdapter(var userDevices: List<SignupDeviceState>, private val onSelectionChangeDelegate: () -> Unit) :
    RecyclerView.Adapter<UserDeviceAdapter.UserDeviceViewHolder>() {

    override fun onBindViewHolder(holder: UserDeviceViewHolder, position: Int) {
        val rowView = holder.rowView
        val userDevice = userDevices[position]
        val radioButton = rowView.findViewById<RadioButton>(ViewIds.device_radio_button)
        radioButton.setOnCheckedChangeListener(null) // or loop back triggering when value is updated below
        rowView.findViewById<TextView>(ViewIds.device_name_text).text = userDevice.device.name
        radioButton.isChecked = userDevice.isConfirmed
        // Unchecking the only checked row leaves no device confirmed, because all flags are
        // cleared before checked is copied.
        radioButton.setOnCheckedChangeListener { _, checked ->
            userDevices.forEach { it.isConfirmed = false }
            userDevice.isConfirmed = checked

            onSelectionChangeDelegate()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserDeviceViewHolder =
        UserDeviceViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_user_device, parent, false)
        )

    override fun getItemCount(): Int = userDevices.count()

    inner class UserDeviceViewHolder(val rowView: View) : RecyclerView.ViewHolder(rowView) {
        init {
            rowView.setOnClickListener {
                // toggle() fires the check listener set in onBindViewHolder, so row taps and radio
                // taps follow one path.
                rowView.findViewById<RadioButton>(ViewIds.device_radio_button).toggle()
            }
        }
    }
}
