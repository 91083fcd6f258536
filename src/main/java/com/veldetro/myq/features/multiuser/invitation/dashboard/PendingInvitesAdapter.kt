/*
 * Shows pending invitations as rows in a RecyclerView and passes each tap back to the caller
 * through three lambdas. The ListAdapter base compares each newly submitted list with the current
 * one using InviteDiffCallback. Rows are matched by invitation id and rebound only when a compared
 * field has changed. onCreateViewHolder inflates a row binding, and onBindViewHolder fills its
 * text and attaches listeners that capture the invitation bound at that moment.
 */
package com.veldetro.myq.features.multiuser.invitation.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.ItemPendingInviteBinding
import myq.sdk.data.model.Invitation

/**
 * The context supplies the message string, and each lambda receives the invitation of the row
 * whose control was tapped.
 */
class PendingInvitesAdapter(
    val context: Context,
    private val inviteAcceptedListener: (invite: Invitation) -> Unit,
    private val inviteDeclinedListener: (invite: Invitation) -> Unit,
    private val inviteDismissed: (invite: Invitation) -> Unit
) : ListAdapter<Invitation, PendingInvitesAdapter.ViewHolder>(InviteDiffCallback()) {

    inner class ViewHolder(val binding: ItemPendingInviteBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Each click handler forwards the bound invitation to its matching constructor lambda; the
     * tapped view is passed in but not read.
     */
    private fun onAcceptClick(invite: Invitation, view: View) {
        inviteAcceptedListener(invite)
    }

    private fun onDeclineClick(invite: Invitation, view: View) {
        inviteDeclinedListener(invite)
    }

    private fun onDismissClick(invite: Invitation, view: View) {
        inviteDismissed(invite)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent is given so the row gets its layout params, but it is not attached, because
        // RecyclerView adds the view itself.
        val binding = ItemPendingInviteBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = holder.binding
        val pendingInvite = getItem(position)

        // The sending account is substituted into the placeholder of the string resource.
        binding.inviteText.text =
            String.format(context.getString(R.string.pending_invite_message), pendingInvite.fromAccount)
        // Listeners are replaced on every bind, so a recycled holder never fires for the
        // invitation it showed before.
        binding.acceptButton.setOnClickListener { view -> onAcceptClick(pendingInvite, view) }
        binding.declineButton.setOnClickListener { view -> onDeclineClick(pendingInvite, view) }
        // Tapping the icon is the dismiss action.
        binding.inviteIcon.setOnClickListener { view -> onDismissClick(pendingInvite, view) }
    }

    class InviteDiffCallback : DiffUtil.ItemCallback<Invitation>() {

        /**
         * Identity is the id alone, so an edited invitation with the same id is updated in place
         * rather than removed and re-added.
         */
        override fun areItemsTheSame(oldItem: Invitation, newItem: Invitation): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Invitation, newItem: Invitation): Boolean {
            // When the ids match but any of these fields differs, DiffUtil reports a change and
            // that row is rebound.
            return oldItem.id == newItem.id &&
                    oldItem.accessSchedule == newItem.accessSchedule &&
                    oldItem.accountId == newItem.accountId &&
                    oldItem.expirationDate == newItem.expirationDate &&
                    oldItem.fromAccount == newItem.fromAccount &&
                    oldItem.ownerFirstName == newItem.ownerFirstName &&
                    oldItem.ownerFullName == newItem.ownerFullName &&
                    oldItem.ownerLastName == newItem.ownerLastName &&
                    oldItem.role == newItem.role
        }

    }
}
