/*
 * Classifies a guest for invitation analytics as "family" only for GuestDetails.Empty and as
 * "other" for anything else, including null.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.data.model.invitation.guest_details.GuestDetails

internal class GuestRelationshipMapper {
    fun toRelationshipType(guestDetails: GuestDetails?): String {
        return if (guestDetails is GuestDetails.Empty) "family" else "other"
    }
}
