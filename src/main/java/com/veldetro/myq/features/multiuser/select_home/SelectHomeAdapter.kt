/*
 * Draws the home picker's rows and reports taps on them. The adapter keeps its own copy of the
 * list passed to setItems. Each ViewHolder binds either an account row or the manage-home row into
 * the same layout. A tap passes that row's HomeListItem to the listener given to the constructor.
 */
package com.veldetro.myq.features.multiuser.select_home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.inflate
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.multiuser.select_home.SelectHomeViewModel.HomeListItem
import com.veldetro.myq.view.PlaceholderImageView

class SelectHomeAdapter(
    private val listener: (HomeListItem) -> Unit
) : RecyclerView.Adapter<SelectHomeAdapter.ViewHolder>() {
    /**
     * The adapter owns this list. setItems replaces its contents but never swaps in the caller's
     * list.
     */
    private val items: ArrayList<HomeListItem> = arrayListOf()

    class ViewHolder(
        view: View,
        private val onItemClick: (listItem: HomeListItem) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        // Shows the initials when imagePath is null or empty, and the path otherwise. For a shared
        // account, the name is passed as the argument of the shared-account format string instead
        // of being shown on its own.
        private fun bindAccount(item: HomeListItem.Account) {
            if (item.imagePath.isNullOrEmpty()) {
                itemView.findViewById<PlaceholderImageView>(ViewIds.homeImage).initials = item.initials
            } else {
                itemView.findViewById<PlaceholderImageView>(ViewIds.homeImage).imagePath = item.imagePath
            }
            itemView.findViewById<TextView>(ViewIds.homeName).text =
                if (item.isSharedAccount)
                    itemView.context.getString(R.string.select_home_shared_account_format, item.name)
                else
                    item.name
        }

        private fun bindManageHome(item: HomeListItem.ManageHome) {
            itemView.findViewById<PlaceholderImageView>(ViewIds.homeImage).imageRes = item.icon
            itemView.findViewById<PlaceholderImageView>(ViewIds.homeImage).circleBackgroundColor = R.color.imperial_light
            itemView.findViewById<TextView>(ViewIds.homeName).setText(item.descriptionRes)
        }
        
        // The click listener is set again on every bind because holders are recycled. The lambda
        // captures this row's item, so a reused holder never reports the row it showed before. A
        // new HomeListItem subtype needs its own branch here to be drawn.
        fun bind(listItem: HomeListItem) {
            when (listItem) {
                is HomeListItem.Account -> {
                    bindAccount(listItem)
                }
                is HomeListItem.ManageHome -> {
                    bindManageHome(listItem)
                }
            }
            itemView.setOnClickListener { onItemClick(listItem) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.listitem_select_home)
        return ViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Returns without binding for NO_POSITION (-1), which would otherwise index items out of
        // range.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        holder.bind(items[position])
    }
    
    /**
     * Clears and then copies, so later changes to the caller's list never reach the adapter.
     * notifyDataSetChanged rebinds every visible row.
     */
    fun setItems(items: List<HomeListItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
    
    override fun getItemCount() = items.size
}
