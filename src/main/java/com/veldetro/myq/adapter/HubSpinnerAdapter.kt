/*
 * A spinner adapter for hubs that fills each row with the hub's display name and an icon chosen
 * from its serial number. A detail view is shown unless the hub is online. Layout and child view
 * ids come from the constructor.
 */
package com.veldetro.myq.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.Device2

class HubSpinnerAdapter(
    context: Context, private val layoutResource: Int,
    private val nameTextViewId: Int, private val detailTextViewId: Int,
    private val iconViewId: Int, hubs: List<Device2>
) :
    ArrayAdapter<Device2>(
        context,
        layoutResource,
        hubs
    ) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        // convertView is reused when one is given, so scrolling does not inflate a new row for
        // every item.
        val rowView = convertView ?: inflater.inflate(layoutResource, parent, false)
        val hubTextView = rowView.findViewById<TextView>(nameTextViewId)
        val serialNumberTextView = rowView.findViewById<TextView>(detailTextViewId)
        val iconView = rowView.findViewById<ImageView>(iconViewId)

        val hub = getItem(position)
        iconView.visibility = View.VISIBLE
        when {
            MyQUtils.isChubDevice(hub?.serialNumber) -> {
                iconView.setImageResource(R.drawable.chub_small)
            }
            else -> {
                iconView.setImageResource(R.drawable.smart_hub_icon)
            }
        }
        // Only visibility is set on the detail view, never its text. It is reset to visible first,
        // so a recycled row that was hidden shows again for an offline or null hub.
        serialNumberTextView.visibility = View.VISIBLE
        if (hub?.isOnline == true) {
            serialNumberTextView.visibility = View.GONE
        }
        hubTextView.text = hub?.getDisplayName(context)
        return rowView
    }
}
