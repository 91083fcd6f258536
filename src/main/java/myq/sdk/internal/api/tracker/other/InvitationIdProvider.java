package myq.sdk.internal.api.tracker.other;

import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * Both factories take a GuestAction and return a UUID identifying the invitation flow.
 */
public interface InvitationIdProvider {

    enum GuestAction {
        ADD_GUEST_TO_ADD_ALERT,
        SHARE_NOW_TO_ADD_GUEST
    }

    /** The share-now id stored for this action, handed out once (null when there is none). */
    @Nullable
    UUID createAddGuestId(GuestAction action);

    UUID createShareNowId(GuestAction action);
}
