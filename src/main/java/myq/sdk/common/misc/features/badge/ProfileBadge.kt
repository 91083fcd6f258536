package myq.sdk.common.misc.features.badge

import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.UserPreferences
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.ProfileApi

open class ProfileBadge(private val accountApi: AccountApi = ApiRegistry.accountApi,
                        private val profileApi: ProfileApi = ApiRegistry.profileApi,
                        private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper) : BaseBadge() {
    open fun updateCount() {
        // The badge shows only while this account has not had its subscription badge displayed and
        // the profile is in the USA or Canada.
        count = if (!preferenceHelper.isAccountSubscriptionBadgeDisplayed(accountApi.accountId)) {
            if(profileApi.isUsaOrCanada) 1 else 0
        } else {
            0
        }
    }
}
