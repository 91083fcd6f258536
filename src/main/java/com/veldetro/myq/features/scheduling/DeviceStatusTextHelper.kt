/*
 * Picks the subtitle text for a device card from the kind of device; the on flag matters only for
 * lamps.
 */
package com.veldetro.myq.features.scheduling

import android.content.Context
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.property.DeviceProperties

fun setStatusText(device: Device2, context: Context, view: TextView, isOn: Boolean) {
    applyStatusText(device, context, view, isOn)
}

private fun applyStatusText(device: Device2, context: Context, view: TextView, isOn: Boolean) {
    var text: String
    // The checks run in order, so a garage door always reads Closed whatever isOn is, and a device
    // of none of the listed kinds gets an empty string.
    text = if (DeviceProperties.isGarageDoor(device)) {
        context.getString(R.string.Closed)
    } else if (DeviceProperties.isLamp(device)) {
        if (isOn) {
            context.getString(R.string.To_On)
        } else {
            context.getString(R.string.To_Off)
        }
    } else if (DeviceProperties.isLockDevice(device)) {
        context.getString(R.string.To_Lock)
    } else {
        ""
    }
    view.text = text
}
