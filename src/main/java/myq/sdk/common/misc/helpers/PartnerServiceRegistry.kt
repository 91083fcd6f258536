/*
 * Keeps partner data as shared state in a companion object: a fixed list of known partners, the
 * partner names last saved, an Amazon Key switch and a stored exit popup model. savePartnerNames
 * replaces the name list from a list of PartnerSummary and stores it for the selected account.
 * setAmazonKeyEnabled then keeps the "Amazon Key" entry in step with the switch. findPartner looks
 * up a name in the fixed list, and isPartnerInList checks a partner against the saved names.
 */
package myq.sdk.common.misc.helpers

import com.veldetro.network.framework.model.partnerservice.PartnerDetails
import com.veldetro.network.framework.model.partnerservice.PartnerSummary
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.PartnerInfo
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.firebase_remote_config.KeyExitModel
import myq.sdk.res.SdkResources.SdkDrawables

/**
 * Partner information
 */
open class PartnerServiceRegistry {
    companion object {
        @JvmStatic
        fun savePartnerNames(partnerNewList: ArrayList<PartnerSummary>) {
            // Builds a new list instead of editing the old one, so code that holds the previous
            // partnerNames reference keeps the old contents. For example, summaries named Ring and
            // IFTTT with the switch on give [Ring, IFTTT, Amazon Key].
            val list = ArrayList<String>()
            for (partnerSummary in partnerNewList) {
                list.add(partnerSummary.partnerName)
            }
            if (isAmazonKeyEnabled) {
                list.add("Amazon Key")
            }
            partnerNames = list
            // The account is read at save time. The partners the user has already seen (flagged)
            // are pruned to this list, so a partner that left and comes back counts as new again.
            val accountId = MyQTools.accountManager.getSelectedAccountId()
            // Stores the same list that partnerNames now holds, for the account selected at the
            // moment of the call.
            MyQTools.preferenceHelper.saveFlaggedPartners(accountId, partnerNames)
        }

        /**
         * Scans partners from the start, compares names without regard to case and returns the
         * first match, or null if nothing matches. For example, "ring" finds Ring. "Resideo" and
         * "Resideo Total Connect" are separate entries, so only a full name matches either one.
         */
        @JvmStatic
        fun findPartner(name: String): PartnerInfo? {
            for (pi in partners) {
                if (pi.name.equals(name, ignoreCase = true)) {
                    return pi
                }
            }
            return null
        }

        @JvmStatic
        fun setRemoteConfig(config: KeyExitModel?) {
            remoteConfig = config
        }

        /**
         * The order of calls matters. Calling this before savePartnerNames decides whether that
         * save appends Amazon Key. Calling it after the save edits partnerNames in place, and the
         * change is not written to preferences.
         */
        @JvmStatic
        fun setAmazonKeyEnabled(enabled: Boolean) {
            isAmazonKeyEnabled = enabled
            // Adds the name only when it is missing and the switch is on. Removes it only when it
            // is present and the switch is off. Any other combination leaves the list as it is, so
            // repeating a call with the same value changes nothing.
            if (!partnerNames.contains("Amazon Key") && isAmazonKeyEnabled) {
                partnerNames.add("Amazon Key")
            } else if (partnerNames.contains("Amazon Key") && !isAmazonKeyEnabled) {
                partnerNames.remove("Amazon Key")
            }
        }

        /**
         * Null until setRemoteConfig is called. After that it holds whatever model was passed,
         * including null.
         */
        @JvmField
        var remoteConfig: KeyExitModel? = null

        var partnerNames =
            ArrayList<String>()

        /**
         * Defaults to true, so savePartnerNames appends Amazon Key unless
         * setAmazonKeyEnabled(false) ran before it.
         */
        @JvmField
        var isAmazonKeyEnabled = true

        /**
         * List of partners and how they behave.
         */
        @JvmField
        val partners = listOf(
            PartnerInfo(
                "Alarm.com",
                SdkDrawables.alarmDotComIcon(),
                AnalyticsEvents.AnalyticsAction.ALARM_DOT_COM,
                "LearnMoreAlarmDotComURL"
            ),
            PartnerInfo(
                "Alpine Audio Connect",
                SdkDrawables.alpineIcon(),
                AnalyticsEvents.AnalyticsAction.ALPINE,
                "LearnMoreAlpineAudioURL"
            ),
            PartnerInfo("Amazon", SdkDrawables.amazonIcon(), AnalyticsEvents.AnalyticsAction.AMAZON_KEY, null),
            PartnerInfo("Amazon Key", SdkDrawables.amazonIcon(), AnalyticsEvents.AnalyticsAction.AMAZON_KEY, null),
            PartnerInfo(
                "Clare Controls",
                SdkDrawables.clareControlsIcon(),
                AnalyticsEvents.AnalyticsAction.CLARE_CONTROLS,
                "LearnMoreClareControlsURL"
            ),
            PartnerInfo(
                "Eve for Tesla",
                SdkDrawables.eveForTeslaIcon(),
                AnalyticsEvents.AnalyticsAction.EVE_FOR_TESLA,
                "LearnMoreEveForTeslaURL"
            ),
            PartnerInfo(
                "Google Assistant",
                SdkDrawables.googleIcon(),
                AnalyticsEvents.AnalyticsAction.GOOGLE_ASSISTANT,
                "LearnMoreGoogleAssistantURL"
            ),
            PartnerInfo("Google Home", SdkDrawables.googleIcon(), AnalyticsEvents.AnalyticsAction.GOOGLE_ASSISTANT, null),
            PartnerInfo(
                "IFTTT",
                SdkDrawables.iftttIcon(),
                AnalyticsEvents.AnalyticsAction.IFTTT,
                "LearnMoreIFTTTURL"
            ),
            PartnerInfo(
                "My Mitsubishi Connect",
                SdkDrawables.mitsubishiIcon(),
                AnalyticsEvents.AnalyticsAction.MY_MITSUBISHI_CONNECT,
                "LearnMoreMyMitsubishiConnectURL"
            ),
            PartnerInfo(
                "Resideo",
                SdkDrawables.resideoIcon(),
                AnalyticsEvents.AnalyticsAction.RESIDEO_HONEYWELL,
                "LearnMoreResideoTotalConnectURL"
            ),
            PartnerInfo(
                "Resideo Total Connect",
                SdkDrawables.resideoIcon(),
                AnalyticsEvents.AnalyticsAction.RESIDEO_HONEYWELL,
                "LearnMoreResideoTotalConnectURL"
            ),
            PartnerInfo(
                "Ring",
                SdkDrawables.ringIcon(),
                AnalyticsEvents.AnalyticsAction.RING,
                "LearnMoreRingURL"
            ),
            PartnerInfo(
                "Tend",
                SdkDrawables.tendIcon(),
                AnalyticsEvents.AnalyticsAction.TEND,
                "LearnMoreTendURL"
            ),
            PartnerInfo(
                "Vivint",
                SdkDrawables.vivintIcon(),
                AnalyticsEvents.AnalyticsAction.VIVINT,
                "LearnMoreVivintURL"
            ),
            PartnerInfo(
                "XFINITY Home",
                SdkDrawables.xfinityHomeIcon(),
                AnalyticsEvents.AnalyticsAction.XFINITY_HOME,
                "LearnMoreXfinityHomeURL"
            ),
            PartnerInfo(
                "Walmart InHome",
                SdkDrawables.walmartIcon(),
                AnalyticsEvents.AnalyticsAction.WALMART_INHOME,
                "LearnMoreWalmartInHomeURL"
            ),
            PartnerInfo(
                "Walmart",
                SdkDrawables.walmartIcon(),
                AnalyticsEvents.AnalyticsAction.WALMART_INHOME,
                null
            )
        )
    }

    /**
     * Are we a member of selected partners?
     */
    fun isPartnerInList(partner: PartnerDetails) =
        if (partnerNames.isNullOrEmpty()) {
            // partnerNames has a non-null type, so this branch only covers an empty list. The
            // other branch compares partnerName exactly, including case, unlike findPartner.
            false
        } else partnerNames.any { it == partner.partnerName }
}
