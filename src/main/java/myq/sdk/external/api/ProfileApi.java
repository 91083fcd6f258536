package myq.sdk.external.api;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.UserProfile;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.external.api.profile.model.ProfileStatus;
import myq.sdk.external.api.account.AccountEvents;

/**
 * Also inherits the AccountEvents members, so implementers must provide those too.
 */
public interface ProfileApi extends AccountEvents {
    public boolean isEnabled();

    public void updateProfile(UserProfile profile, Function1<? super ApiResult<? extends ProfileStatus, UserProfile>, Unit> callback);

    public boolean isVerified();

    public boolean isPremium();

    public boolean isActive();

    /**
     * Success yields a set of AccountApi.AccountUpdate values; failures an ApiError.
     */
    public void getFeatures(Function1<? super ApiResult<? extends ApiError, ? extends Set<? extends AccountApi.AccountUpdate>>, Unit> callback);

    public boolean isLocked();

    public boolean isPending();

    public boolean isExpired();

    public boolean isSynced();

    public boolean isReady();
}
