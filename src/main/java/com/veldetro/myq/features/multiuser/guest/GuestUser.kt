/*
 * Models a guest in one of two serializable variants that share an id, email, status, access
 * schedule and enabled flag. A pending invite adds account, title and expiry date, while an active
 * guest adds name and masked PIN and has its status fixed to ACTIVE.
 */
package com.veldetro.myq.features.multiuser.guest

import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import java.io.Serializable
import java.util.Date

sealed class GuestUser(
    val id: String,
    val email: String,
    val status: GuestStatus,
    val accessSchedule: List<AccessScheduleItem>,
    val isEnabled: Boolean,
) : Serializable {
    class PendingInvite(
        id: String,
        email: String,
        val accountId: String,
        val inviteTitle: String,
        status: GuestStatus,
        val expirationDate: Date,
        accessSchedule: List<AccessScheduleItem>,
        isEnabled: Boolean,
    ) : GuestUser(id = id, email = email, status = status, accessSchedule = accessSchedule, isEnabled = isEnabled)

    class ActiveGuest(
        id: String,
        email: String,
        val firstName: String,
        val lastName: String,
        accessSchedule: List<AccessScheduleItem>,
        isEnabled: Boolean,
        val maskedPin: String,
    ) : GuestUser(id = id, email = email, status = GuestStatus.ACTIVE, accessSchedule = accessSchedule, isEnabled = isEnabled) {
        /**
         * Joins the names with a space and trims, so an empty last name yields just the first
         * name.
         */
        val fullName: String
            get() = "$firstName $lastName".trim()
    }
}
