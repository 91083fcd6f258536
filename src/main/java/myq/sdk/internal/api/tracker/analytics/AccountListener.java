/*
 * Callback contract for account changes: a loaded profile, an updated registration, or a refresh
 * that carries no data.
 */
package myq.sdk.internal.api.tracker.analytics;

import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.UserRegistration;

public interface AccountListener {

    void onAccountLoaded(UserProfile userProfile);

    void onAccountUpdated(UserRegistration userRegistration);

    void onAccountRefresh();
}
