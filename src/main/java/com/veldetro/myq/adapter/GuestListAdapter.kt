/*
 * Turns a location's primary owner, co-owners and guests into one flat list of section headers and
 * person rows, and renders each entry with one of three holder types. setGuests fills the list,
 * rebuilding it from scratch on every call. getItemViewType maps each ListItem subclass to 0, 1 or
 * 2, onCreateViewHolder turns that number back into a holder, and onBindViewHolder casts the item
 * to the subclass that matches the holder. A feature flag decides whether an owner header appears
 * and whether the owner's description carries the "primary" label.
 */
package com.veldetro.myq.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.inflate
import com.veldetro.myq.features.multiuser.guest.GuestStatus
import com.veldetro.myq.features.multiuser.guest.GuestUser
import com.veldetro.myq.features.multiuser.guest.GuestsViewModel
import com.veldetro.myq.view.PlaceholderImageView
import com.veldetro.myq.view.setOnSafeClickListener
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.helpers.DateUtils
import myq.sdk.common.misc.utils.feature.FeatureFlags

/**
 * Represents the list UI of guests for a Location
 */
class GuestListAdapter(
    private val features: FeatureFlags = myq.sdk.common.misc.MyQTools.features,
    private val onClickListener: (position: Int, item: GuestUser) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**********************************************************************************************
     * Item ViewHolders
     *********************************************************************************************/
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.headeritem_title)
    }

    class GuestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<PlaceholderImageView>(R.id.item_guest_img_icon)
        val name = itemView.findViewById<TextView>(R.id.item_guest_txt_name)
        val status = itemView.findViewById<TextView>(R.id.item_guest_txt_status)
    }

    class CoOwnerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<PlaceholderImageView>(R.id.item_co_owner_img_icon)
        val name = itemView.findViewById<TextView>(R.id.item_co_owner_txt_name)
        val arrow = itemView.findViewById<ImageView>(R.id.item_guest_img_right_arrow)
    }

    /**********************************************************************************************
     * Sealed List Item
     *********************************************************************************************/
    sealed class ListItem {
        /**
         * title is a string resource id, applied with setText in bindHeader.
         */
        class TitleItem(val title: Int) : ListItem()

        sealed class PersonItem : ListItem() {
            /**
             * The wrapped guest may be an active guest or a pending invite, and bindGuest and
             * getStatusText handle the two differently.
             */
            class GuestItem(val guest: GuestUser) : PersonItem()

            /**
             * For placeholder items that require a manually generated Initials and Description (such
             * as the primary owner's initials & description)
             */
            class PlaceholderItem(val initials: String, val description: String) : PersonItem()
        }
    }

    /**
     * getItemViewType and onBindViewHolder both read this list by position, so it must only change
     * inside setGuests, which then notifies the adapter.
     */
    private val items = mutableListOf<ListItem>()

    /**********************************************************************************************
     * Interface
     *********************************************************************************************/
    fun setGuests(guests: GuestsViewModel.UsersData) {
        // Clearing first makes each call replace the list rather than append to it.
        items.clear()

        // The owner row and the co-owner header appear only when there is at least one co-owner.
        // For example, 2 co-owners and 1 guest give 7 entries with the flag on (owner header,
        // owner, co-owner header, 2 co-owners, guest header, guest) and 6 with it off. With no
        // co-owners and no guests the list is empty.
        if (guests.coOwners.isNotEmpty()) {
            if (features.isNewGuestFlowEnabled()) {
                items += ListItem.TitleItem(R.string.owner)
            }

            items += createOwnerItem(guests.primaryOwner)
            items += ListItem.TitleItem(R.string.guests_co_owners)

            items += guests.coOwners.map { ListItem.PersonItem.GuestItem(it) }
        }

        if (guests.guests.isNotEmpty()) {
            items += ListItem.TitleItem(R.string.guests_title)
            items += guests.guests.map { ListItem.PersonItem.GuestItem(it) }
        }

        // Nothing is diffed here, so the whole list is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * These numbers must match the cases in onCreateViewHolder. Because the when is an expression
     * over a sealed class, a new ListItem subclass will not compile until it is added here.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is ListItem.TitleItem -> 0
        is ListItem.PersonItem.GuestItem -> 1
        is ListItem.PersonItem.PlaceholderItem -> 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // -1 is RecyclerView.NO_POSITION. In that case the row is left with whatever it was last
        // bound to.
        if (holder.adapterPosition == -1) {
            return
        }

        val item = items[position]
        // Each cast assumes the holder was created for this item's view type. A mismatch throws
        // ClassCastException.
        when (holder) {
            is HeaderViewHolder -> bindHeader(holder, (item as ListItem.TitleItem).title)
            is GuestViewHolder -> bindGuest(holder, (item as ListItem.PersonItem.GuestItem).guest)
            is CoOwnerViewHolder -> bindCoOwner(
                holder,
                (item as ListItem.PersonItem.PlaceholderItem).initials,
                item.description
            )
        }
    }

    /**
     * Any view type outside 0 to 2 throws IllegalStateException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        0 -> HeaderViewHolder(parent.inflate(R.layout.headeritem_guest))
        1 -> GuestViewHolder(parent.inflate(R.layout.item_guest))
        2 -> CoOwnerViewHolder(parent.inflate(R.layout.item_co_owner_placeholder))
        else -> throw IllegalStateException("Unsupported Item Type")
    }

    /**********************************************************************************************
     * Private Helper Methods
     *********************************************************************************************/
    /**
     * Builds the placeholder item for the primary owner. Unless the owner header is enabled,
     * the description is suffixed with the "primary" label.
     */
    private fun createOwnerItem(coOwner: GuestsViewModel.PrimaryOwner): ListItem.PersonItem.PlaceholderItem {

        // Initials come from the first and last names, while the shown name comes from fullName.
        val coUserInitials = MyQUtils.getInitialsFromNames(coOwner.firstName, coOwner.lastName)
        var displayName = coOwner.fullName.trim()

        // The name is trimmed first, so a full name made only of whitespace also falls back to the
        // default anonymous name.
        if (displayName.isEmpty()) {
            displayName =
                    myq.sdk.common.misc.MyQTools.application
                            .getString(R.string.gdpr_anon_name_default)
        }

        // With the flag off, a display name X becomes "X (label)", where label is the text of
        // R.string.primary. With the flag on, the owner header marks the role instead.
        return if (features.isNewGuestFlowEnabled()) {
            ListItem.PersonItem.PlaceholderItem(coUserInitials, displayName)
        } else {
            val primaryDescription = myq.sdk.common.misc.MyQTools.application.getString(R.string.primary)
            ListItem.PersonItem.PlaceholderItem(
                coUserInitials,
                "$displayName ($primaryDescription)"
            )
        }
    }

    /**
     * Active guests always get the active status text. For pending invites, the ACTIVE status
     * gives an empty string, PENDING gives the pending text, and EXPIRED gives a date label built
     * from the expiration date.
     */
    private fun getStatusText(context: Context, guest: GuestUser): String = when (guest) {
        is GuestUser.ActiveGuest -> context.getString(R.string.guests_active_status)
        is GuestUser.PendingInvite -> when (guest.status) {
            GuestStatus.ACTIVE -> ""
            GuestStatus.PENDING -> context.getString(R.string.guests_pending_status)
            GuestStatus.EXPIRED -> DateUtils.getDateLabel(context, guest.expirationDate)
        }
    }

    /**********************************************************************************************
     * data Binding
     *********************************************************************************************/
    private fun bindHeader(holder: HeaderViewHolder, titleRes: Int) {
        holder.title.setText(titleRes)
    }

    private fun bindCoOwner(holder: CoOwnerViewHolder, initials: String, name: String) {
        holder.icon.initials = initials
        holder.name.text = name
        // The arrow is hidden on every bind and no click listener is set, so owner placeholder
        // rows show no arrow and take no taps from this adapter.
        holder.arrow.visibility = View.GONE
    }

    private fun bindGuest(holder: GuestViewHolder, guest: GuestUser) {
        val context = holder.itemView.context
        val displayName = when (guest) {
            is GuestUser.ActiveGuest -> guest.fullName
            is GuestUser.PendingInvite -> guest.inviteTitle
        }.ifEmpty {
            context.getString(R.string.gdpr_anon_name_default)
        }

        val userName = when (guest) {
            is GuestUser.ActiveGuest -> MyQUtils.getInitialsFromNames(guest.firstName, guest.lastName)
            is GuestUser.PendingInvite -> MyQUtils.getInitials(guest.inviteTitle)
        }

        // The status colour resource is used both for the status text colour and for the icon's
        // status indicator.
        val statusColor = ContextCompat.getColor(context, guest.status.colorRes)

        holder.icon.initials = userName
        holder.name.text = displayName
        holder.status.text = getStatusText(context, guest)
        holder.status.setTextColor(statusColor)

        holder.icon.statusIndicatorViewColor = guest.status.colorRes

        holder.itemView.setOnSafeClickListener {
            // The position is read at click time, so it reflects any moves since the row was
            // bound.
            onClickListener(holder.adapterPosition, guest)
        }
    }
}
