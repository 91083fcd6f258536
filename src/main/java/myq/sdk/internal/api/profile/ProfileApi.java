/*
 * Declares profile operations: fetching the set of AccountApi.AccountUpdate scopes, updating a
 * UserProfile, and a group of Boolean region checks.
 */
package myq.sdk.internal.api.profile;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.UserProfile;
import myq.sdk.external.api.AccountApi;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.profile.model.ProfileStatus;
import myq.sdk.internal.api.ApiResult;

public interface ProfileApi {
    void fetchProfileScopes(Function1<? super ApiResult<? extends ApiError, ? extends Set<? extends AccountApi.AccountUpdate>>, Unit> callback);

    /**
     * Region checks return their value directly with no callback, and overlapping ones such as
     * isUsa and isUsaOrCanada are separate calls.
     */
    boolean isUsaTerritory();

    boolean isEuropean();

    boolean isUsa();

    boolean isLatinAmerica();

    boolean isAnzOrMiddleEast();

    boolean isCanada();

    boolean isOutsideAmericas();

    boolean isMiddleEast();

    boolean isUsaOrCanada();

    /**
     * Failure arrives as a ProfileStatus; success carries the UserProfile.
     */
    void updateProfile(UserProfile profile, Function1<? super ApiResult<? extends ProfileStatus, UserProfile>, Unit> callback);
}
