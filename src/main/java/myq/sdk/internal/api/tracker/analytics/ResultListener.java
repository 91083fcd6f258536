/*
 * Single callback that receives the identity provider of a user profile as its result.
 */
package myq.sdk.internal.api.tracker.analytics;

import myq.sdk.data.model.UserProfile;

public interface ResultListener {
    void onResult(UserProfile.IdentityProvider provider);
}
