/*
 * Lists pending invitations, showing the inviter's name, the owner's initials and a date label
 * built from the expiry time. Tapping a row passes the bound position and the invitation id to the
 * click callback. The list can be reassigned, but the adapter does not refresh itself when that
 * happens.
 */
package com.veldetro.myq.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.account.InvitationItem
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.helpers.DateUtils

internal class InvitationAdapter(
    private val context: Context?,
    private val clickListener: (position: Int, invitationId: String) -> Unit,
    invitations: List<InvitationItem>
) : RecyclerView.Adapter<InvitationAdapter.InvitationViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Reassigning this does not notify the adapter; the caller must trigger a refresh for rows to
     * change.
     */
    var invitations = invitations

    override fun onBindViewHolder(holder: InvitationViewHolder, position: Int) {
        // The row is looked up with the holder's current adapter position. When that position is
        // NO_POSITION, the bind is skipped and the view keeps its previous content.
        holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let {
            val invitation = invitations[it]
            holder.titleView.text = invitation.inviterName
            holder.initialView.text = MyQUtils.getInitialsOrDefault(context, invitation.ownerName)
            holder.statusView.text = DateUtils.getDateLabel(context, invitation.expiresAt)

            holder.view.setOnClickListener {
                // Passes the position argument captured at bind time. The invitation id comes from
                // the item read above.
                clickListener.invoke(position, invitation.invitationId)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvitationViewHolder {
        val view = inflater.inflate(R.layout.item_invitation, parent, false)
        return InvitationViewHolder(view)
    }

    override fun getItemCount(): Int = invitations.size

    inner class InvitationViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.item_title)
        val initialView: TextView = view.findViewById(R.id.initial)
        val statusView: TextView = view.findViewById(R.id.item_status)
    }
}
