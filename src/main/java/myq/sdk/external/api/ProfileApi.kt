package myq.sdk.external.api

import myq.sdk.data.model.UserProfile
import myq.sdk.external.api.AccountApi.AccountUpdate
import myq.sdk.external.api.account.AccountEvents
import myq.sdk.external.api.account.AccountEvents.AccountListener
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.external.api.profile.model.ProfileStatus

/**
 * Also inherits the AccountEvents members, so implementers must provide those too.
 */
interface ProfileApi : AccountEvents {
    val isEnabled: Boolean

    fun updateProfile(profile: UserProfile, callback: (ApiResult<ProfileStatus, UserProfile>) -> Unit)

    val isVerified: Boolean

    val isPremium: Boolean

    val isUsaOrCanada: Boolean

    /**
     * Success yields a set of AccountApi.AccountUpdate values; failures an ApiError.
     */
    fun getFeatures(callback: (ApiResult<ApiError, Set<AccountUpdate>>) -> Unit)

    val isLocked: Boolean

    val isPending: Boolean

    val isExpired: Boolean

    val isSynced: Boolean

    val isReady: Boolean

    /**
     * Brand and flow checks of the setup screens; like the flags above they follow the region of
     * the current account's country.
     */
    fun isNewSetupFlowEnabled(): Boolean

    fun isSwitchedToMq(): Boolean

    fun isNonLockBrand(): Boolean

    fun isBBY52(): Boolean
}
