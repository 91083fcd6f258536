/*
 * Wraps callback-based network calls in coroutines to update and fetch the user's profile, the
 * account list and the device access list. It maps the version-6 response models into the SDK's
 * UserProfile and Account types and writes them to the account data store. The public methods
 * launch on the main dispatcher and pass the result to a callback, while the internal suspend
 * functions do the work. A full fetch first refreshes feature flags, then runs three requests at
 * once, and saves only when all of them succeed. The region checks read the country code of the
 * stored profile, so they reflect whatever the last save wrote.
 */
package myq.sdk.internal.api.profile

import com.veldetro.utility.helpers.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.helpers.CountryRegionResolver
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.Account
import myq.sdk.data.model.DeviceInfo
import myq.sdk.data.model.TimeZoneInfo
import myq.sdk.data.model.UserProfile
import myq.sdk.data.model.account.invitation.AccountInvitation
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.v6.AccountV6
import myq.sdk.data.model.v6.MyAccountAccessV6
import myq.sdk.data.model.v6.MyProfileV6
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiErrorMapper
import myq.sdk.external.api.profile.model.ProfileStatus
import myq.sdk.internal.api.ApiResult
import myq.sdk.internal.api.account.data.AccountDataImpl
import myq.sdk.internal.api.account.data.AccountDataStore
import myq.sdk.internal.api.utils.updateBadgeCount

/**
 * Handles sending and receiving data retrieved from profile api.
 */
class ProfileInteractor(private val networkClient: ApiCommunicator = MyQTools.networkClient,
                        private val accountDataInteractor: AccountDataStore = AccountDataImpl(),
                        private val features: FeatureFlags = MyQTools.features,
                        private val regionHelper: CountryRegionResolver = CountryRegionResolver()) : ProfileApi {

    /**
     * Updates the profile for the user
     * @param profile the new information for the user's profile
     * @param callback A [UserProfile] is returned with the updated information if
     * the call was successful, a error message is returned otherwise
     */
    override fun updateProfile(profile: UserProfile, callback: ((ApiResult<ProfileStatus, UserProfile>) -> Unit)) {
        // A new scope is created on each call and nothing keeps a reference to it, so the launched
        // work cannot be cancelled from outside, and the callback always runs on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            callback.invoke(updateSuspend(profile))
        }
    }

    /**
     * Works in two steps: it sends the change, then reads the profile back from the server.
     * Because of the read-back, the stored and returned profile is the server's version of the
     * data, not the object the caller passed in.
     */
    internal suspend fun updateSuspend(newProfile: UserProfile): ApiResult<ProfileStatus, UserProfile> {
        return when(val profileUpdateResult = sendProfileUpdate(newProfile)) {
            is ApiResult.Success -> {
                // Only runs after the update succeeded. If this read fails, the update has already
                // been sent, but an error is returned and the stored profile stays as it was.
                when(val profileResponse = fetchProfileSuspend()) {
                    is MethodResult.Result.Success -> {
                        val userProfile = convertProfileRecord(profileResponse.value)
                        // The profile is saved before the result is built, so the region checks
                        // and later reads already see the new country code when the callback runs.
                        accountDataInteractor.saveProfile(userProfile)
                        ApiResult.Success(userProfile)
                    }
                    is MethodResult.Result.Error -> {
                        // The failed read is reported with the same ProfileStatusMessage shape as
                        // a rejected update, so callers cannot tell which of the two steps failed.
                        ApiResult.Error(ProfileStatus.ProfileStatusMessage(profileResponse.error.errorCode,
                                profileResponse.error.errorMessage))
                    }
                }
            }
            is ApiResult.Error -> profileUpdateResult
        }.identity()
    }

    /**
     * Gets the list of accounts/locations for the user
     * @param callback returns the locations associated with the logged in user if request
     * was successful, and error message if it was not successful
     */
    override fun fetchProfileScopes(callback: ((ApiResult<ApiError, Set<AccountApi.AccountUpdate>>) -> Unit)) {
        // Same pattern as updateProfile: the work runs in an unheld main-thread scope and the
        // callback receives either both updates or a single error.
        CoroutineScope(Dispatchers.Main).launch {
            callback.invoke(fetchAccountProfileSuspend())
        }
    }

    /**
     * Each region check reads accountDataInteractor.profile at call time. Until a profile has been
     * saved, the answer depends on whatever country code the store holds by default.
     */
    override fun isEuropean(): Boolean = regionHelper.isEuropean(accountDataInteractor.profile.countryCode)

    /**
     * This is true when either the ANZ check (through isLegacyRegion) or the Middle East check
     * matches.
     */
    override fun isAnzOrMiddleEast(): Boolean = isLegacyRegion() || regionHelper.isMiddleEast(accountDataInteractor.profile.countryCode)

    override fun isMiddleEast(): Boolean = regionHelper.isMiddleEast(accountDataInteractor.profile.countryCode)

    /**
     * Returns true if the account's country is a USA territory
     */
    override fun isUsaTerritory(): Boolean = regionHelper.isUsaTerritory(accountDataInteractor.profile.countryCode)

    /**
     * Returns true if the account's country is in Latin America
     */
    override fun isLatinAmerica(): Boolean = regionHelper.isLatinAmerica(accountDataInteractor.profile.countryCode)

    /**
     * Returns true if the account's country is Canada
     */
    override fun isCanada(): Boolean = regionHelper.isCanada(accountDataInteractor.profile.countryCode)

    /**
     * Returns true if the account's country is the USA or Canada
     */
    override fun isUsaOrCanada(): Boolean = regionHelper.isUsaOrCanada(accountDataInteractor.profile.countryCode)

    /**
     * Returns true if the account's country is the USA
     */
    override fun isUsa() = regionHelper.isUsa(accountDataInteractor.profile.countryCode)

    /**
     * Returns true if the account's country is outside the Americas
     */
    override fun isOutsideAmericas() = regionHelper.isOutsideAmericas(accountDataInteractor.profile.countryCode)

    /**
     * Public but not an override. It performs the ANZ check used by isAnzOrMiddleEast.
     */
    fun isLegacyRegion() = regionHelper.isAnz(accountDataInteractor.profile.countryCode)

    /**
     * Accounts are first built with empty device and invitation lists. mergeAccountData then fills
     * those lists from stored data where the account id matches.
     */
    private fun createAccountModel(account: AccountV6, devices: List<DeviceInfo>, invitations: List<AccountInvitation>) =
            Account(
                    account.id,
                    account.name,
                    account.createdBy,
                    Account.MaxUsers(account.maxUsers.guests, account.maxUsers.coOwners),
                    devices, invitations)

    private fun convertProfileRecord(myProfileV6: MyProfileV6): UserProfile {
        // An empty zoneId in the response is replaced with TimeZoneInfo.getDefault(), so the
        // stored profile never carries a blank time zone.
        return UserProfile(
                myProfileV6.firstName,
                myProfileV6.lastName,
                myProfileV6.phoneNumber,
                myProfileV6.cultureCode,
                myProfileV6.email,
                myProfileV6.analyticsId,
                myProfileV6.userId,
                myProfileV6.address,
                if (myProfileV6.timezone.zoneId.isEmpty()) TimeZoneInfo.getDefault() else myProfileV6.timezone,
                myProfileV6.mailingListOptIn,
                myProfileV6.diagnosticsOptIn,
                // UserProfile keeps the two "allow change" flags (both default true) in
                // isSmsOptedIn / isPhoneVerified.
                isSmsOptedIn = myProfileV6.allowEmailChange,
                isPhoneVerified = myProfileV6.allowPasswordChange,
                currentIdentityProvider = myProfileV6.currentIdentityProvider
        )
    }

    internal suspend fun fetchAccountProfileSuspend(): ApiResult<ApiError, Set<AccountApi.AccountUpdate>> {
        // Runs to completion before the login check. Feature flags are therefore requested even
        // for a logged-out user, and a failure here is only logged and does not stop the fetch.
        retrieveFeatures()
        return withContext(Dispatchers.Main) {
            if (networkClient.isLoggedIn()) {
                // The three requests start together but are awaited in a fixed order: profile,
                // then accounts, then devices. The first failure in that order decides the error.
                // withContext still waits for all three to finish before it returns.
                val profileAsyncRequest = async { fetchProfileSuspend() }
                val myAccountAccessAsyncRequest = async { fetchDevicesSuspend() }
                val allAccountsAsyncRequest = async { fetchAccountsSuspend() }

                //Profile Fetch
                return@withContext when (val userProfileResult = profileAsyncRequest.await()) {
                    is MethodResult.Result.Success -> {
                        val userProfile = convertProfileRecord(myProfileV6 = userProfileResult.value)

                        //Accounts Fetch
                        when (val accountListResult = allAccountsAsyncRequest.await()) {
                            is MethodResult.Result.Success -> {
                                // A successful but empty account list counts as an error, so
                                // nothing is saved, not even the profile that was fetched
                                // successfully.
                                if (accountListResult.value.isEmpty()) {
                                    ApiResult.Error(ApiError.UnknownApiError("Empty account list"))
                                } else {
                                    val accountList = accountListResult.value.map { account ->
                                        createAccountModel(account, emptyList(), emptyList())
                                    }

                                    //Device Fetch
                                    when (val deviceListResult = myAccountAccessAsyncRequest.await()) {
                                        is MethodResult.Result.Success -> {
                                            //merge w/existing data
                                            val accounts = mergeAccountData(accountList)

                                            //save data
                                            // The merged accounts replace the stored locations, so
                                            // accounts missing from the new list are dropped.
                                            accountDataInteractor.saveLocations(accounts)
                                            // The three saves happen in order (locations, profile,
                                            // members) and only in this branch. Any earlier error
                                            // leaves all stored data untouched.
                                            accountDataInteractor.saveProfile(userProfile)
                                            accountDataInteractor.saveMembers(deviceListResult.value)

                                            // The set always holds exactly two entries, a
                                            // ProfileUpdate and an AccountsUpdate. They are
                                            // distinct types, so neither can replace the other in
                                            // the set.
                                            ApiResult.Success(setOf(AccountApi.AccountUpdate.ProfileUpdate(userProfile), AccountApi.AccountUpdate.AccountsUpdate(accounts)))
                                        }
                                        is MethodResult.Result.Error -> {
                                            ApiResult.Error(ApiErrorMapper.toApiError(deviceListResult.error))
                                        }
                                    }
                                }
                            }
                            is MethodResult.Result.Error -> {
                                ApiResult.Error(ApiErrorMapper.toApiError(accountListResult.error))
                            }
                        }
                    }
                    is MethodResult.Result.Error -> ApiResult.Error(ApiErrorMapper.toApiError(userProfileResult.error))
                }
            } else {
                // No request is made when the client is not logged in. Only the feature request
                // above has already gone out.
                return@withContext ApiResult.Error(ApiError.UnknownApiError("No security token"))
            }
        }
    }

    /**
     * Keeps the users and invitations of previously stored accounts by matching on id. For
     * example, if stored A has user u1 and the new list is A and B, the result is A with u1 and B
     * with empty lists.
     */
    private fun mergeAccountData(newAccountList: List<Account>): List<Account> {
        // A null store is treated like an empty one, and in both cases the new list is returned
        // unchanged.
        val oldAccounts = accountDataInteractor.getLocations() ?: emptyList()
                if(oldAccounts.isNotEmpty()) {
                    return newAccountList.map { account ->
                        val oldAccount = oldAccounts.firstOrNull { oldAccount -> oldAccount.id == account.id }
                        oldAccount?.let {
                            account.copy(
                                    accountUsers = oldAccount.accountUsers,
                                    accountInvitations = oldAccount.accountInvitations
                            )
                        } ?: account
                    }
                }
        return newAccountList
    }

    /**
     * suspendCoroutine resumes exactly once. If the API never calls back, the caller stays
     * suspended; a second call throws IllegalStateException.
     */
    private suspend fun fetchDevicesSuspend(): MethodResult.Result<List<MyAccountAccessV6>> {
        return suspendCoroutine { fetchDevicesCallback -> networkClient.deviceStateApi.getSubscriptions { accessListResult -> fetchDevicesCallback.resume(accessListResult) } }
    }

    private suspend fun fetchAccountsSuspend(): MethodResult.Result<List<AccountV6>> {
        return suspendCoroutine { fetchAccountsCallback -> networkClient.profileApi.getAccounts { accountListResult -> fetchAccountsCallback.resume(accountListResult) } }
    }

    private suspend fun fetchProfileSuspend(): MethodResult.Result<MyProfileV6> {
        return suspendCoroutine { fetchProfileCallback -> networkClient.notificationApi.getProfile { userProfileResult -> fetchProfileCallback.resume(userProfileResult) } }
    }

    /**
     * The update response carries no payload, so success is an Empty result mapped to Unit. A
     * Rejected result becomes a ProfileStatusMessage holding the server's error code and message.
     */
    private suspend fun sendProfileUpdate(newProfile: UserProfile): ApiResult<ProfileStatus, Unit> {
        return suspendCoroutine { sendProfileUpdateCallBack ->
            networkClient.notificationApi.updateProfile(newProfile) { updateResult ->
                when (updateResult) {
                    MethodResult.Unsuccessful.Empty -> sendProfileUpdateCallBack.resume(ApiResult.Success(Unit))
                    is MethodResult.Unsuccessful.Rejected -> sendProfileUpdateCallBack.resume(ApiResult.Error(ProfileStatus.ProfileStatusMessage(
                            updateResult.error.errorCode,
                            updateResult.error.errorMessage
                    )))
                }.identity()
            }
        }
    }

    /**
     * Returns the string that getProfileEmail delivers. retrieveFeatures passes this value
     * directly to featureController.track.
     */
    private suspend fun fetchAccountIdSuspend(): MethodResult.Result<String> {
        return suspendCoroutine { fetchAccountIdCallback -> networkClient.notificationApi.getProfileEmail { result -> fetchAccountIdCallback.resume(result) } }
    }

    /**
     * getProfileEmail answers with the user's enabled feature ids joined by ", ". On success they
     * become the enabled feature flags (featureController.track) before updateBadgeCount is
     * called. On error the flags are left unchanged.
     */
    internal suspend fun retrieveFeatures() {
        when (val response = fetchAccountIdSuspend()) {
            is MethodResult.Result.Success -> {
                // The badge count is updated only after track has run, so it is computed from the
                // newly tracked flags.
                features.featureController.track(response.value)
                features.updateBadgeCount()
            }
            is MethodResult.Result.Error -> Logger.errorMessage("Error on retrieving features: ${response.error.errorMessage}")
        }.identity()
    }
}
