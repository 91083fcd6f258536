/*
 * Shows a list of identical banner rows, one per element of a list of Unit values, so only the
 * list's size matters. Each row shows the same finish-setup string, and a tap on any row calls the
 * single no-argument listener given at construction.
 */
package com.veldetro.myq.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R

class BottomBannerAdapter(private val onItemClickListener: () -> Unit) : RecyclerView.Adapter<BottomBannerAdapter.BannerViewHolder>() {
    /**
     * Starts empty, so no banner is shown until setItems is called.
     */
    private var items: List<Unit> = listOf()

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_item_bottom_banner, parent, false).apply {
            setOnClickListener { onItemClickListener() }
        }.let(::BannerViewHolder)
    }

    fun setItems(value: List<Unit>) {
        items = value
        // Replaces the whole list and redraws every row, since no diff is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val bannerText = itemView.findViewById<TextView>(R.id.bottom_banner_text)

        fun bind() {
            bannerText.setText(R.string.vkp_home_banner_finish_setup)
        }
    }
}
