/*
 * Backs an AdapterView with a fixed list of AnalyticsEventItem, inflating one support cell per
 * item and reusing recycled cells through a holder stored in the view's tag. Each cell's text and
 * image come from resource ids held in the item.
 */
package com.veldetro.myq.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.model.AnalyticsEventItem

class SupportAdapter(
    private val supportList: List<AnalyticsEventItem>,
    private val context: Context
) : BaseAdapter() {

    override fun getCount(): Int {
        return supportList.size
    }

    override fun getItem(position: Int): Any {
        return supportList[position]
    }

    /**
     * Item ids are simply the positions.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var rowView = convertView
        val holder: SupportViewHolder
        // A null convertView means there is no cell to reuse, so one is inflated and its holder is
        // stored in the tag; later calls then skip the findViewById lookups.
        if (rowView == null) {
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = inflater.inflate(R.layout.grid_item_support, parent, false)
            holder = SupportViewHolder(rowView)
            rowView?.tag = holder
        } else {
            holder = rowView.tag as SupportViewHolder
        }
        // itemId is read as a string resource and itemCount as a drawable resource, so both must
        // hold valid resource ids.
        holder.getTextView().text = context.getString(supportList[position].itemId)
        holder.getImageView().setImageResource(supportList[position].itemCount)
        // rowView is non-null here, because it was either passed in or inflated above.
        return rowView!!
    }

    private class SupportViewHolder(
        view: View
    ) {
        private var textView: TextView = view.findViewById(R.id.grid_item_support_text_view)
        private var imageView: ImageView = view.findViewById(R.id.grid_item_support_image_view)

        fun getImageView(): ImageView = imageView

        fun getTextView(): TextView = textView
    }
}
