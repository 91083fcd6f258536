/*
 * Shows a PIN list in a RecyclerView: the primary owner first, then co-owners and quick passes,
 * each group under its own header row. bindPinsData flattens a PinsDataSource into the private
 * items list. getItemViewType maps each entry to a view-type constant. onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder casts the entry back and fills the holder. Every
 * tappable row forwards its PinInfo to clickListener. Whether the owner row shows its PIN line and
 * arrow depends on the co-owner feature flag.
 */
package com.veldetro.myq.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.inflate
import com.veldetro.myq.features.pins.PinsViewModel
import com.veldetro.myq.view.PlaceholderImageView
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleOrGone
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.PinInfo

/**
 * clickListener is handed the PinInfo of whichever row was tapped; features is read on every
 * owner-row bind.
 */
class GuestListAdapter3(
        private val features: FeatureFlags = MyQTools.features,
        private val clickListener: (PinInfo) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each constant pairs one ListItem kind with one holder and layout; getItemViewType and
     * onCreateViewHolder must agree on this pairing.
     */
    companion object {
        private const val HEADER_ITEM = 0
        private const val PIN_ITEM = 1
        private const val PLACEHOLDER_ITEM = 2
    }

    /**
     * Position-indexed backing list; only bindPinsData writes it, rebuilding it from scratch each
     * time.
     */
    private val items = mutableListOf<ListItem>()

    sealed class ListItem {
        class HeaderItem(
                @StringRes val titleRes: Int,
        ) : ListItem()

        sealed class PinItem : ListItem() {
            class GuestItem(
                    val pinInfo: PinInfo,
            ) : PinItem()

            class InitialsItem(
                    val initials: String,
                    val description: String,
                    val pinInfo: PinInfo,
            ) : PinItem()
        }
    }

    class HeaderViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val titleView: TextView = rootView.findViewById(R.id.headeritem_title)
    }

    class GuestViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val iconView: PlaceholderImageView = rootView.findViewById(R.id.item_guest_img_icon)
        val nameView: TextView = rootView.findViewById(R.id.item_guest_txt_name)
        val statusView: TextView = rootView.findViewById(R.id.item_guest_txt_status)
    }

    class CoOwnerViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val iconView: PlaceholderImageView = rootView.findViewById(R.id.item_co_owner_img_icon)
        val nameView: TextView = rootView.findViewById(R.id.item_co_owner_txt_name)
        val pinView: TextView = rootView.findViewById(R.id.item_co_owner_txt_pin)
        val arrowView: ImageView = rootView.findViewById(R.id.item_guest_img_right_arrow)
    }

    private fun bindHeaderItem(holder: HeaderViewHolder, @StringRes titleRes: Int) {
        holder.titleView.setText(titleRes)
    }

    /**
     * Puts the PIN into the guest_active_status_pin_txt_btn format string, so its placement
     * follows that resource.
     */
    private fun formatPinStatus(context: Context, pinInfo: PinInfo): String =
            context.getString(R.string.guest_active_status_pin_txt_btn, pinInfo.pin)

    private fun bindGuestItem(holder: GuestViewHolder, pinInfo: PinInfo) {
        val context = holder.rootView.context
        // Joins the two names with a space and, unlike createOwnerItem, has no fallback, so two
        // blank names give a single space.
        val fullName = pinInfo.accountUserFirstName + " " + pinInfo.accountUserLastName
        val initials = MyQUtils.getInitialsFromNames(pinInfo.accountUserFirstName, pinInfo.accountUserLastName)
        val nameText = fullName
        val initialsText = initials

        val statusColor = ContextCompat.getColor(context, R.color.black)

        holder.iconView.apply {
            this.initials = initialsText
        }
        holder.nameView.text = nameText
        holder.statusView.text = formatPinStatus(context, pinInfo)
        holder.statusView.setTextColor(statusColor)
        // Passes the R.color.green resource id itself, not a resolved color int.
        holder.iconView.statusIndicatorViewColor = R.color.green

        // Set on every bind, so a recycled holder's listener always points at the PinInfo now
        // shown.
        holder.rootView.setOnSafeClickListener {
            notifyGuestClick(pinInfo)
        }
    }

    private fun notifyGuestClick(pinInfo: PinInfo) {
        clickListener(pinInfo)
    }

    private fun bindCoOwnerItem(holder: CoOwnerViewHolder, initials: String, description: String, pinInfo: PinInfo) {
        val context = holder.rootView.context
        holder.iconView.initials = initials
        holder.nameView.text = description

        // The PIN line and arrow are only shown when the co-owner feature is on
        if (features.isCoOwnerFeatureEnabled()) {
            // A PENDING sync shows the sync_now text in vivid; any other status shows the
            // owner_pin text with the PIN in black.
            holder.pinView.let {
                it.text = if (pinInfo.syncStatus == PinInfo.SyncStatus.PENDING) {
                    context.getString(R.string.sync_now)
                } else {
                    context.getString(R.string.owner_pin, pinInfo.pin)
                }
                it.setTextColor(
                        ContextCompat.getColor(context,
                                if (pinInfo.syncStatus == PinInfo.SyncStatus.PENDING) R.color.vivid else R.color.black))
            }
            // The row only becomes clickable while the feature flag is on.
            holder.rootView.setOnSafeClickListener {
                notifyCoOwnerClick(pinInfo)
            }
        }
        // Visibility is set on every bind, so toggling the flag takes effect on the next bind.
        holder.pinView.setVisibleOrGone(features.isCoOwnerFeatureEnabled())
        holder.arrowView.setVisibleOrGone(features.isCoOwnerFeatureEnabled())
    }

    private fun createOwnerItem(pinInfo: PinInfo): ListItem.PinItem.InitialsItem {
        val initials = MyQUtils.getInitialsFromNames(pinInfo.accountUserFirstName, pinInfo.accountUserLastName)
        // Both names blank join to " ", which ifBlank treats as blank, so the anonymous default
        // name is used instead.
        val description = (pinInfo.accountUserFirstName + " " + pinInfo.accountUserLastName).let {
            it.ifBlank { MyQTools.application.getString(R.string.gdpr_anon_name_default) }
        }
        return ListItem.PinItem.InitialsItem(
                initials = initials,
                description = description,
                pinInfo = pinInfo,
        )
    }

    private fun notifyCoOwnerClick(pinInfo: PinInfo) {
        clickListener(pinInfo)
    }

    fun bindPinsData(data: PinsViewModel.PinsDataSource) {
        // Clearing first keeps repeated calls from appending to the old rows.
        items.clear()

        // Add primary owner
        items += ListItem.HeaderItem(R.string.owner)
        // The owner header and row are always added. For example, 2 co-owners and no quick passes
        // give 5 rows: owner header, owner, co-owner header, then 2 guest rows.
        items += createOwnerItem(data.primaryOwner)

        // Add co-owners
        if (data.coOwners.isNotEmpty()) {
            // Co-owners become GuestItem rows, the same as quick passes. The owner is therefore
            // the only InitialsItem and the only row bound through CoOwnerViewHolder.
            val coOwnerItems = data.coOwners.map { ListItem.PinItem.GuestItem(it) }
            items += ListItem.HeaderItem(R.string.guests_co_owners)
            items += coOwnerItems
        }

        // Add quick passes (QPs)
        if (data.quickPasses.isNotEmpty()) {
            val quickPassItems = data.quickPasses.map { ListItem.PinItem.GuestItem(it) }
            items += ListItem.HeaderItem(R.string.quick_passes_title)
            items += quickPassItems
        }

        // A whole-list refresh, because the list is rebuilt without tracking per-item changes.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The when is exhaustive over the sealed ListItem hierarchy, so it needs no else branch.
        return when (items[position]) {
            is ListItem.HeaderItem            -> HEADER_ITEM
            is ListItem.PinItem.InitialsItem  -> PLACEHOLDER_ITEM
            is ListItem.PinItem.GuestItem     -> PIN_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips binding when the holder is not attached to any adapter position.
        if (holder.adapterPosition == RecyclerView.NO_POSITION) return

        val item: ListItem = items[position]

        when(holder) {
            is CoOwnerViewHolder -> {
                // The cast only holds because a CoOwnerViewHolder is created just for
                // PLACEHOLDER_ITEM, which only an InitialsItem yields. A mismatch would throw
                // ClassCastException.
                item as ListItem.PinItem.InitialsItem
                bindCoOwnerItem(holder, item.initials, item.description, item.pinInfo)
            }
            is GuestViewHolder -> {
                item as ListItem.PinItem.GuestItem
                bindGuestItem(holder, item.pinInfo)
            }
            is HeaderViewHolder -> {
                item as ListItem.HeaderItem
                bindHeaderItem(holder, item.titleRes)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_ITEM -> HeaderViewHolder(parent.inflate(R.layout.headeritem_guest))
            PIN_ITEM -> GuestViewHolder(parent.inflate(R.layout.item_guest))
            PLACEHOLDER_ITEM -> CoOwnerViewHolder(parent.inflate(R.layout.item_co_owner_placeholder))
            else -> {
                // Only reachable if getItemViewType returned a value outside the three constants.
                throw IllegalStateException("Unsupported Item Type")
            }
        }
    }
}
