/*
 * Keeps one random id per guest action: createShareNowId stores a new one, replacing any earlier
 * id, and createAddGuestId removes it, so a second call returns null.
 */
package myq.sdk.internal.api.tracker.other

import java.util.UUID
import myq.sdk.internal.api.tracker.other.InvitationIdProvider.GuestAction

class TrackingIdStore : InvitationIdProvider {
    private val trackingIds = HashMap<GuestAction,UUID>()

    override fun createAddGuestId(type: GuestAction): UUID? = trackingIds.remove(type)

    override fun createShareNowId(type: GuestAction): UUID = UUID.randomUUID().also { trackingIds[type] = it }

}
