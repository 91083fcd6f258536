package com.veldetro.myq.features.setup.bhub

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds

/**
 * The same list instance goes to the superclass and to hubs, so adapter positions index hubs
 * directly. The resource id 0 is never used because getView inflates its own layout.
 */
class HubAdapter(context: Context, hubsList: ArrayList<BhubLockInfo>) : ArrayAdapter<BhubLockInfo>(context, 0, hubsList) {

    private val hubs: ArrayList<BhubLockInfo>

    init {
        this.hubs = hubsList
    }

    /**
     * Map the gateway id of a hub to the correct icon representation
     *
     * @param gatewayId - id of the gateway
     * @return Drawable resource int of the corresponding icon
     */
    @DrawableRes
    private fun iconForHub(gatewayId: String?): Int {
        // A null gateway id, or any id not listed here, falls through to the generic hub icon.
        return when (gatewayId) {
            "chub" -> R.drawable.chub_small
            "wifigdogateway" -> R.drawable.wgdo_phoenix
            else -> R.drawable.bhub_small
        }
    }

    /**
     * Inflates a `View` tree containing all information about a particular
     * item at a specified [position] in the list.
     *
     * @param position the position within the list of the item whose data we want
     * @param convertView the old view to reuse, if possible. Note: You should check
     * that this view is non-null and of an appropriate type before
     * using. If it is not possible to convert this view to display
     * the correct data, this method can create a new view.
     * @return A `View` which houses all the data about the
     * specified item.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // A recycled row is reused as is. Only one layout is ever inflated here, so a reused row
        // already has the icon and name children.
        if (view == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.choose_hub_item, parent, false)!!
        }
        val hub = hubs[position]
        // The safe calls mean a row layout without these ids is left blank instead of throwing.
        view.findViewById<ImageView>(ViewIds.imageHubIcon)?.setImageResource(iconForHub(hub.gatewayId))
        view.findViewById<TextView>(ViewIds.textItemName)?.text = hub.name
        return view
    }
}
