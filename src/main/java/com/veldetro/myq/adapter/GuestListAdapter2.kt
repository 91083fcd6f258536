/*
 * Shows guests and co-owners in one RecyclerView list, with ListAdapter computing updates through
 * GuestItemDiffCallback. getItemViewType maps each GuestListItem to one of two private type
 * constants, onCreateViewHolder inflates the matching layout, and onBindViewHolder routes the
 * holder to bindGuest or bindCoOwner. Both row kinds report taps with their DeviceInfo, but
 * co-owner rows set a click listener only while the co-owner feature flag is on, and that flag
 * also decides whether their pin text and arrow are shown.
 */
package com.veldetro.myq.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.inflate
import com.veldetro.myq.adapter.GuestListAdapter2.GuestListItem.ContentItem.CoOwnerListItem
import com.veldetro.myq.adapter.GuestListAdapter2.GuestListItem.ContentItem.GuestItem
import com.veldetro.myq.view.PlaceholderImageView
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleOrGone
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.DeviceInfo
import android.widget.ImageView

class GuestListAdapter2(
    private val features: FeatureFlags = MyQTools.features,
    private val onClickListener: (DeviceInfo) -> Unit
) : ListAdapter<GuestListAdapter2.GuestListItem, RecyclerView.ViewHolder>(GuestItemDiffCallback()){

    /**
     * Closed hierarchy of row models: every row is a ContentItem, either a guest wrapping a
     * DeviceInfo or a co-owner carrying its own initials, name and user.
     */
    sealed class GuestListItem {
        sealed class ContentItem : GuestListItem() {
            class GuestItem(val user: DeviceInfo) : ContentItem()
            class CoOwnerListItem protected constructor() : ContentItem() {
                /**
                 * lateinit fields throw if read before assignment, so all three must be set before
                 * a co-owner item is bound.
                 */
                lateinit var initials: String
                lateinit var name: String
                lateinit var user: DeviceInfo
            }
        }
    }

    class GuestItemDiffCallback : DiffUtil.ItemCallback<GuestListItem>() {

        override fun areItemsTheSame(
            oldItem: GuestListItem,
            newItem: GuestListItem
        ): Boolean {
            // Only two guest items with equal users count as the same row; any pair involving a
            // co-owner is treated as different, so co-owner rows are never matched across updates.
            return oldItem is GuestItem && newItem is GuestItem && oldItem.user == newItem.user
        }

        override fun areContentsTheSame(
            oldItem: GuestListItem,
            newItem: GuestListItem
        ): Boolean {
            return oldItem is GuestItem && newItem is GuestItem && oldItem.user.name == newItem.user.name
        }
    }

    class GuestViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val iconView: PlaceholderImageView = view.findViewById(R.id.item_guest_img_icon)
        val nameText: TextView = view.findViewById(R.id.item_guest_txt_name)
        val statusText: TextView = view.findViewById(R.id.item_guest_txt_status)
    }

    class CoOwnerViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val iconView: PlaceholderImageView = view.findViewById(R.id.item_co_owner_img_icon)
        val nameText: TextView = view.findViewById(R.id.item_co_owner_txt_name)
        val pinText: TextView = view.findViewById(R.id.item_co_owner_txt_pin)
        val arrowImage: ImageView = view.findViewById(R.id.item_guest_img_right_arrow)
    }

    private fun GuestViewHolder.bindGuest(guestListItem: GuestListItem) {
        // The cast holds because getItemViewType picks TYPE_GUEST for every item that is not a
        // CoOwnerListItem, and GuestItem is the only other subtype.
        val user = (guestListItem as GuestItem).user
        val context: Context = view.context
        // Both the displayed name and the initials are built from status and statusDescription,
        // joined with a space for the name.
        val name: String = user.status + " " + user.statusDescription
        val initials: String = MyQUtils.getInitialsFromNames(user.status, user.statusDescription)
        val activeColor = ContextCompat.getColor(context, R.color.green)
        iconView.initials = initials
        nameText.text = name
        statusText.text = context.resources.getString(R.string.guests_active_status)
        statusText.setTextColor(activeColor)
        // Every guest row is drawn as active, with green status text and a green indicator,
        // regardless of the user's data.
        iconView.statusIndicatorViewColor = R.color.green
        view.setOnSafeClickListener { onClickListener(user) }
    }

    private fun CoOwnerViewHolder.bindCoOwner(coOwnerListItem: GuestListItem) {
        val item = coOwnerListItem as CoOwnerListItem
        iconView.initials = item.initials
        nameText.text = item.name
        // The flag is read on each bind, so a change to it reaches rows only as they are rebound.
        if (features.isCoOwnerFeatureEnabled()) {
            view.setOnSafeClickListener { onClickListener(item.user) }
        }
        pinText.setVisibleOrGone(features.isCoOwnerFeatureEnabled())
        arrowImage.setVisibleOrGone(features.isCoOwnerFeatureEnabled())
    }

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) is CoOwnerListItem) {
            TYPE_CO_OWNER
        } else {
            TYPE_GUEST
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = getItem(position)
        if (holder is GuestViewHolder) {
            holder.bindGuest(item)
        } else if (holder is CoOwnerViewHolder) {
            holder.bindCoOwner(item)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_GUEST -> GuestViewHolder(parent.inflate(R.layout.item_guest))
            // Any other view type throws, which can only happen if getItemViewType starts
            // returning a new value.
            TYPE_CO_OWNER -> CoOwnerViewHolder(parent.inflate(R.layout.item_co_owner_placeholder))
            else -> error("Unsupported Item Type")
        }
    }

    companion object {
        /**
         * Only the fact that the two values differ matters to getItemViewType and
         * onCreateViewHolder.
         */
        private const val TYPE_GUEST = 1
        private const val TYPE_CO_OWNER = 2
    }
}
