/*
 * Lists preset user accounts in one row layout whose controls follow an access mode: READ shows an
 * overflow menu button, EDIT shows a selection checkbox. Selection state lives in the mutable
 * UserItem objects held in items, which the mode setter, the checkbox callbacks, selectedUsers and
 * hasSelection all share. Row clicks, menu picks and long presses go to the UserActionListener,
 * and new lists arrive through updateItems.
 */
package com.veldetro.configuration.ui.presetusers

import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DiffUtil
import com.veldetro.configuration.data.models.UserAccount
import com.veldetro.configuration.ui.presetusers.PresetUsersAdapter.UserItem
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.utility.IdResources
import com.veldetro.utility.LayoutIds
import com.veldetro.utility.StringIds

class PresetUsersAdapter(
    val listener: UserActionListener
) : BaseListAdapter<UserItem>() {

    /**
     * Wraps an account with row state; isSelected is flipped in place by the row checkbox, and
     * both flags take part in equality, so a diff treats a selection change as changed content.
     */
    data class UserItem(
        val user: UserAccount,
        var checkable: Boolean = false,
        var isSelected: Boolean = false
    )

    interface UserActionListener {
        fun onUserClick(user: UserAccount)
        fun onUserMenuItemClick(item: MenuItem, user: UserAccount): Boolean
        fun onSelectionRequested(): Boolean
    }

    /**
     * Setting the mode clears every selection when leaving EDIT, then rebinds all rows so each
     * checkbox and overflow button picks up the new visibility.
     */
    var mode: PresetUsersViewModel.AccessMode = PresetUsersViewModel.AccessMode.READ
        set(value) {
            field = value
            items.setEditable(value == PresetUsersViewModel.AccessMode.EDIT)
            notifyItemRangeChanged(0, itemCount)
        }

    /**
     * Selected accounts in list order; empty when nothing is checked.
     */
    val selectedUsers: List<UserAccount>
        get() = items.filter { it.isSelected }.map { it.user }

    fun hasSelection(): Boolean {
        return items.any { it.isSelected }
    }

    override fun createViewHolder(itemView: View, viewType: Int): UserViewHolder {
        return UserViewHolder(itemView)
    }

    override fun getItemViewType(position: Int, item: UserItem): Int = LayoutIds.item_preset_user

    override fun updateItems(new: List<UserItem>) {
        // The diff must be computed before items is cleared, because the callback reads the same
        // items list as its old side.
        val diff = DiffUtil.calculateDiff(UserDiffCallback(items, new))
        items.clear()
        items.addAll(new)
        diff.dispatchUpdatesTo(this)
    }

    private class UserDiffCallback(
        private val old: List<UserItem>,
        private val new: List<UserItem>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = old.size

        override fun getNewListSize(): Int = new.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return old[oldItemPosition].user.id == new[newItemPosition].user.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Whole-item equality, so the same id with a different isSelected or checkable value
            // is reported as a change and rebound.
            return old[oldItemPosition] == new[newItemPosition]
        }

    }

    inner class UserViewHolder(itemView: View) : BaseViewHolder<UserItem>(itemView) {

        override fun bind(item: UserItem) {
            val user = item.user
            val checkBox = itemView.findViewById<CheckBox>(IdResources.cb_check)
            checkBox.applyModeVisibility(PresetUsersViewModel.AccessMode.EDIT)
            // Cleared first so that setting isChecked below does not fire the listener left over
            // from the item this recycled holder showed before.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = item.isSelected

            val btnMore = itemView.findViewById<ImageView>(IdResources.iv_row_more)
            btnMore.applyModeVisibility(PresetUsersViewModel.AccessMode.READ)

            val text = itemView.findViewById<TextView>(IdResources.tv_account_title)
            text.text = user.username

            // For example, environment staging with a null nickname gives one bullet line, and a
            // non-empty nickname adds a second.
            val details = StringBuilder("\u2022 ${user.environment}")
            if (!user.nickname.isNullOrEmpty()) {
                details.append("\n\u2022 ${user.nickname}")
            }

            val textDetails = itemView.findViewById<TextView>(IdResources.tv_account_description)
            textDetails.text = details.toString()

            checkBox.setOnCheckedChangeListener { _, isChecked ->
                item.isSelected = isChecked
            }

            btnMore.setOnClickListener {
                showPopupMenu(btnMore, user)
            }

            // Only READ consumes the long press, by letting the listener start selection; in EDIT
            // it returns false and the press is not consumed.
            itemView.setOnLongClickListener {
                if (mode == PresetUsersViewModel.AccessMode.READ) {
                    return@setOnLongClickListener listener.onSelectionRequested()
                }
                return@setOnLongClickListener false
            }

            itemView.setOnClickListener {
                listener.onUserClick(user)
                // In edit mode a row click toggles the row's checkbox
                if (mode == PresetUsersViewModel.AccessMode.EDIT) {
                    // performClick toggles the checkbox, whose listener above updates
                    // item.isSelected.
                    itemView.findViewById<CheckBox>(IdResources.cb_check).performClick()
                }
            }
        }


        private fun View.applyModeVisibility(mode: PresetUsersViewModel.AccessMode) {
            // The view is visible only when its given mode equals the adapter's current mode.
            visibility = if (mode == this@PresetUsersAdapter.mode) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        private fun showPopupMenu(anchor: View, user: UserAccount) {
            val popup = PopupMenu(anchor.context, anchor)
            popup.menuInflater.inflate(StringIds.TEXT_SECONDARY, popup.menu)
            popup.setOnMenuItemClickListener { listener.onUserMenuItemClick(it, user) }
            popup.show()
        }
    }
}
