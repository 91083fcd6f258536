/*
 * Holds one invitation's inviter, owner, expiry and id for the invitations list.
 */
package com.veldetro.myq.features.account

import java.util.Date

data class InvitationItem(
    val inviterName: String,
    val ownerName: String,
    val expiresAt: Date,
    val invitationId: String,
)
