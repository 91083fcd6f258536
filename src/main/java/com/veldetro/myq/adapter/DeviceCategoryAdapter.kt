/*
 * Shows device categories as a carousel, each with an image, a title and an add button that
 * reports the category to a listener. The list setter redraws everything. Holders are built with a
 * lambda that reads the listener when a click happens, so the listener can be set or changed after
 * the rows exist.
 */
package com.veldetro.myq.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.view.fitMaxLinesToHeight
import myq.sdk.data.model.devices.DeviceCategory

class DeviceCategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var categories: List<DeviceCategory> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Null by default, and clicks are then ignored. It is read at click time, not when the holder
     * is created.
     */
    var itemClickListener: ((DeviceCategory) -> Unit)? = null

    override fun getItemCount() = categories.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions past the end of the list are skipped and left unbound.
        if (position < categories.size) {
            // Throws IllegalArgumentException if a holder of another type is ever passed in.
            val categoryHolder = requireNotNull(holder as? CategoryViewHolder) {
                "This cannot be cast to ${CategoryViewHolder::class.java.simpleName}"
            }
            categoryHolder.bind(categories[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_device_category_carousel, parent, false
        )
        // Applied once per inflated view, not on each bind.
        view.findViewById<TextView>(R.id.text_device_category_name)?.fitMaxLinesToHeight()
        return CategoryViewHolder(view) { item -> itemClickListener?.invoke(item) }
    }

    class CategoryViewHolder(itemView: View, private val clickListener: (DeviceCategory) -> Unit)
        : RecyclerView.ViewHolder(itemView) {

        private val pictureView = itemView.findViewById<ImageView>(R.id.image_device_category_picture)
        private val titleView = itemView.findViewById<TextView>(R.id.text_device_category_name)
        private val addButton = itemView.findViewById<View>(R.id.button_add_device)

        fun bind(deviceCategory: DeviceCategory) {
            pictureView.setImageResource(deviceCategory.imageId)
            titleView.setText(deviceCategory.titleId)
            // The listener is replaced on every bind, so a recycled holder reports the category it
            // currently shows.
            addButton.setOnClickListener {
                clickListener.invoke(deviceCategory)
            }
        }
    }
}
