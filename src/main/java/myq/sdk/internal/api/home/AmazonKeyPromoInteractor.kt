/*
 * Works out which Amazon Key promo command to show for the selected account, and stores the user's
 * answers through UserPreferences. clearAmazonKey records the first-seen time once. getAmazonKey
 * then checks timed conditions in a fixed order, measured from that time and from the later times
 * that updateAmazonKey writes. setAmazonKey passes skip and resurface answers on at once, but
 * passes dismiss and continue answers on only after a count threshold is reached.
 */
package myq.sdk.internal.api.home

import myq.sdk.common.misc.AccountManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.UserPreferences
import myq.sdk.data.model.delivery.amazonkey.AmazonKeyCommand

internal class AmazonKeyPromoInteractor(
    private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper,
    private val accountManager: AccountManager = MyQTools.accountManager,
) : AmazonKeyStore {
    /**
     * Read again on every access, so each call acts on whichever account is selected at that
     * moment.
     */
    private val accountId: String
        get() = accountManager.getSelectedAccountId()

    /**
     * Returns the first reminder day with no stored timestamp. For example, with 14 stored and 60
     * unset it returns 60, and with all three stored it returns 0.
     */
    private fun findNextReminderDay(accountId: String): Int {
        for (intValue in reminderDays) {
            val promoTime = preferenceHelper.getPromoTimestamp(accountId, intValue)
            if (promoTime == 0L) {
                return intValue
            }
        }
        return 0 // Return 0 if there's no next reminderDay
    }

    /**
     * Returns the time when the reminder was first seen by the user,
     * or 0L if the reminder was never displayed.
     */
    private fun getFirstSeenTime(accountId: String): Long {
        return preferenceHelper.getPromoPrompt(accountId)
    }

    /**
     * Stores a first-seen time only when none exists yet, so repeated calls keep the original time
     * that the timed checks measure from.
     */
    override fun clearAmazonKey() {
        if (getFirstSeenTime(accountId) == 0L) {
            preferenceHelper.savePromoPrompt(accountId)
        }
    }

    override fun setAmazonKey(promo: AmazonKeyCommand) {
        if (promo is AmazonKeyCommand.SkipAction || promo is AmazonKeyCommand.ResurfaceAction) {
            updateAmazonKey(promo)
        } else if (promo is AmazonKeyCommand.DismissAction) {
            // This counter and the ads counter below are read without an account id, unlike the
            // other state here. Dismiss is stored from the third call on, and continue from the
            // fifth.
            val shownCount = preferenceHelper.getShownCount() + 1
            preferenceHelper.setShownCount(shownCount)
            if (shownCount >= 3) {
                updateAmazonKey(promo)
            }
        } else if (promo is AmazonKeyCommand.ContinueAction) {
            val shownCount = preferenceHelper.getAdsShownCount() + 1
            preferenceHelper.setAdsShownCount(shownCount)
            if (shownCount >= 5) {
                updateAmazonKey(promo)
            }
        }
    }
    
    override fun getAmazonKey(): AmazonKeyCommand? {
        // The first matching branch wins. Resurface always gets a non-zero day here, because
        // isRecurringPromoDue returns true only when some reminder day is still unset.
        return  when {
            getFirstSeenTime(accountId) == 0L -> {
                null // Return null, if it is never displayed
            }
            isFirstPromoDue(accountId) -> {
                AmazonKeyCommand.DismissAction.INSTANCE
            }
            isRecurringPromoDue(accountId) -> {
                AmazonKeyCommand.ResurfaceAction(findNextReminderDay(accountId))
            }
            isSecondPromoDue(accountId) -> {
                AmazonKeyCommand.ContinueAction.INSTANCE
            }
            isPromoWindowOpen(accountId) -> {
                AmazonKeyCommand.SkipAction.INSTANCE
            }
            else -> {
                null
            }
        }
    }

    override fun updateAmazonKey(promo: AmazonKeyCommand) {
        when (promo) {
            is AmazonKeyCommand.ContinueAction -> {
                preferenceHelper.saveAdsState(accountId)
            }
            is AmazonKeyCommand.DismissAction -> {
                preferenceHelper.setBadgeState(accountId)
            }
            is AmazonKeyCommand.SkipAction -> {
                preferenceHelper.setReminderState(accountId)
            }
            is AmazonKeyCommand.ResurfaceAction -> {
                preferenceHelper.setPromoTimestamp(accountId, promo.days)
            }
        }
    }

    fun isFirstPromoDue(accountId: String): Boolean {
        val badgeTime = preferenceHelper.getBadgeState(accountId)
        val sevenDaysInMillis = 604_800_000L
        return badgeTime == 0L &&
                System.currentTimeMillis() >= (getFirstSeenTime(accountId) + sevenDaysInMillis)
    }

    /**
     * Measured from the badge time, which is written when DismissAction is stored, so this cannot
     * be due before that happens.
     */
    fun isSecondPromoDue(accountId: String): Boolean {
        val seenTime = preferenceHelper.getBadgeState(accountId)
        val adTime = preferenceHelper.getAdsState(accountId)
        val sevenDaysInMillis = 604_800_000L
        return adTime == 0L &&
                seenTime != 0L && System.currentTimeMillis() >= (seenTime + sevenDaysInMillis)
    }

    fun isRecurringPromoDue(accountId: String): Boolean {
        // Only the first unset reminder day is tested. With first-seen time T and nothing stored,
        // it is due once now reaches T + 14 * 86,400,000 = T + 1,209,600,000 ms. Once day 14 is
        // stamped at S, it is due at S + 60 * 86,400,000.
        for ((index, reminderDay) in reminderDays.withIndex()) {
            val promoTimestamp = preferenceHelper.getPromoTimestamp(accountId, reminderDay)
            if (promoTimestamp == 0L) {
                val referenceTime = if (index == 0) {
                    getFirstSeenTime(accountId) // First reminder is measured from the first-seen time
                } else {
                    preferenceHelper.getPromoTimestamp(accountId, reminderDays[index - 1])
                }
                val intervalMillis = reminderDay * 86_400_000L
                return System.currentTimeMillis() >= (referenceTime + intervalMillis)
            }
        }
        return false
    }

    fun isPromoWindowOpen(accountId: String): Boolean {
        val reminderTime = preferenceHelper.getReminderState(accountId)
        // The window closes 2,592,000,000 ms after the first-seen time, and it also closes once
        // SkipAction has stored a reminder state.
        val endTime = getFirstSeenTime(accountId) + 2_592_000_000L
        return reminderTime == 0L && System.currentTimeMillis() <= endTime
    }

    companion object {
        private val reminderDays = listOf(14, 60, 90)
    }
}
