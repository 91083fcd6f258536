/*
 * Counts the partners not yet flagged for the current account. It takes the total partner names
 * and subtracts the number of comma-separated entries stored for that account, never going below
 * zero. The getter recomputes and stores count on every read.
 */
package myq.sdk.common.misc.features.badge

import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.helpers.PartnerServiceRegistry
import myq.sdk.external.api.AccountApi

open class PartnerBadge(private val partnersHelper: PartnerServiceRegistry.Companion,
                        private val accountApi: AccountApi = ApiRegistry.accountApi,
                        private val prefs: UserPreferences = MyQTools.preferenceHelper) : BaseBadge() {
    override val badgeCount: Int
        get() {
            val accountId = accountApi.accountId
            val partners = partnersHelper.partnerNames

            val flaggedNames =
                    prefs.getFlaggedPartners(accountId)
                    .trim()
                    .split(",")
                    .toTypedArray()

            val totalPartners = partners?.size ?: 0
            // With 3 partners and "a,b" stored, the result is 3 − 2 = 1. An empty stored string
            // splits to [""], and the first-entry check counts that as zero flagged.
            count = (totalPartners - if (flaggedNames.getOrNull(0)?.isNotEmpty() == true) flaggedNames.size else 0).coerceAtLeast(0)
            return count
        }

    open fun updateCount() {
        count = badgeCount
    }
}
