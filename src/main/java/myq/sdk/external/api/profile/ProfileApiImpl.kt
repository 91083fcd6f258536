package myq.sdk.external.api.profile

import java.util.concurrent.CopyOnWriteArraySet
import myq.sdk.data.model.UserProfile
import myq.sdk.external.api.AccountApi.AccountUpdate
import myq.sdk.external.api.AccountApi.AccountUpdate.ProfileUpdate
import myq.sdk.external.api.ProfileApi
import myq.sdk.external.api.account.AccountEvents.AccountListener
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.external.api.profile.model.ProfileStatus
import myq.sdk.internal.api.profile.ProfileInteractor
import myq.sdk.internal.api.utils.deliverResult

class ProfileApiImpl(
    private val profileInteractor: myq.sdk.internal.api.profile.ProfileApi = ProfileInteractor()
) : ProfileApi {

    /**
     * Copy-on-write, so listeners may add or remove themselves during a notification loop; adding
     * one twice keeps a single entry.
     */
    private val listeners = CopyOnWriteArraySet<AccountListener>()

    override val isEnabled: Boolean
        get() = profileInteractor.isUsaTerritory

    override fun removeListener(listener: AccountListener) {
        listeners.remove(listener)
    }

    override fun addListener(listener: AccountListener) {
        listeners.add(listener)
    }

    override fun updateProfile(
        profile: UserProfile,
        callback: (ApiResult<ProfileStatus, UserProfile>) -> Unit
    ) {
        // The caller's callback runs before listeners are notified. Listeners hear only of
        // successful updates, each as a one-element set.
        profileInteractor.updateProfile(profile) { result ->
            result.deliverResult {
                callback(it)
            }

            result.onSuccess { updatedProfile ->
                listeners.forEach {
                    it.onItemsChanged(setOf(ProfileUpdate(updatedProfile)))
                }
            }
        }
    }

    /**
     * Each flag below reads one interactor property on every access, with no caching.
     */
    override val isVerified: Boolean
        get() = profileInteractor.isLatinAmerica

    override val isPremium: Boolean
        get() = profileInteractor.isCanada

    override val isUsaOrCanada: Boolean
        get() = profileInteractor.isUsaOrCanada


    override fun getFeatures(callback: (ApiResult<ApiError, Set<AccountUpdate>>) -> Unit) {
        profileInteractor.fetchProfileScopes { result ->
            result.deliverResult {
                callback(it)
            }

            // Failures reach only the callback; on success every listener receives the whole
            // returned set.
            result.fold({ /*Ignore*/ }) { updatedDataSet ->
                listeners.forEach {
                    it.onItemsChanged(updatedDataSet)
                }
            }
        }
    }

    override val isLocked: Boolean
        get() = profileInteractor.isAnzOrMiddleEast

    override val isPending: Boolean
        get() = profileInteractor.isUsa

    override val isExpired: Boolean
        get() = profileInteractor.isOutsideAmericas

    override val isSynced: Boolean
        get() = profileInteractor.isMiddleEast

    override val isReady: Boolean
        get() = profileInteractor.isEuropean

    // USA or Canada accounts get the new setup flow.
    override fun isNewSetupFlowEnabled(): Boolean = profileInteractor.isUsaOrCanada

    // Accounts of the legacy (ANZ) and Middle East regions were moved over from the older app.
    override fun isSwitchedToMq(): Boolean = profileInteractor.isAnzOrMiddleEast

    // Locks and light controls are not sold outside the Americas.
    override fun isNonLockBrand(): Boolean = profileInteractor.isOutsideAmericas

    override fun isBBY52(): Boolean = profileInteractor.isMiddleEast
}
