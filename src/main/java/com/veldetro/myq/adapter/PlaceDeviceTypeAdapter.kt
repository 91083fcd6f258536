/*
 * Fills each row with a device item's string label and a start icon, reusing a recycled row when
 * the list offers one.
 */
package com.veldetro.myq.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.veldetro.myq.features.places.devices.DeviceItem

class PlaceDeviceTypeAdapter(
    context: Context, private val resource: Int, private val textViewResourceId: Int,
    objects: List<DeviceItem>
) :
    ArrayAdapter<DeviceItem>(context,resource, textViewResourceId, objects) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        val rowView = convertView ?: inflater.inflate(resource, parent, false)
        val textView = rowView.findViewById<TextView>(textViewResourceId)
        val deviceItem = getItem(position)
        // A null item leaves the row as it was inflated or last bound.
        if (deviceItem != null) {
            textView.text = context.getString(deviceItem.stringResId)
            // The gap between icon and text is 20 pixels, with no density scaling.
            textView.compoundDrawablePadding = 20

            // Zero ids leave the top, right and bottom without drawables, so the icon sits only on
            // the left at its own intrinsic size.
            textView.setCompoundDrawablesWithIntrinsicBounds(deviceItem.colorIconId,0,0,0)
        }
        return rowView
    }
}
