package myq.sdk.common.misc.features.badge

import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.PartnerServiceRegistry
import myq.sdk.common.misc.utils.feature.FeatureFlags

/**
 * Collects and reflects all badge data on right now displayed.
 *
 * The app should have a single MainBadge code snippet.
 * For all various badges which app has check out and refresh functionality on this class
 */
class MainBadge(
    private val features: FeatureFlags = MyQTools.features,
    val invitationBadge: AccountsBadge = AccountsBadge(ApiRegistry.accountApi),
    val worksWithBadge: PartnerBadge = PartnerBadge(PartnerServiceRegistry.Companion),
    val updateFirmwareBadge: LockDeviceBadge = LockDeviceBadge(MyQTools.deviceManager),
    val messageCenterBadge: MessageCenterBadge = MessageCenterBadge(features),
    private val myqVideoStorageBadge: ProfileBadge = ProfileBadge(ApiRegistry.accountApi),
    val whatIsNewBadge: WhatIsNewBadge = WhatIsNewBadge(),
    val myDealerBadge: MyDealerBadge = MyDealerBadge(
        diagnosticsApi = ApiRegistry.diagnosticsApi,
        preferenceHelper = MyQTools.preferenceHelper,
        features = features
    )

) : BaseBadge() {
    /**
     * Sums the child counts as they currently stand; reading this does not refresh any of them.
     */
    override val badgeCount: Int
        get() = updateFirmwareBadge.badgeCount +
                messageCenterBadge.badgeCount +
                invitationBadge.badgeCount +
                myqVideoStorageBadge.badgeCount +
                whatIsNewBadge.badgeCount +
                myDealerBadge.badgeCount


    /**
     * When callback you should update main menu
     *
     * @param refreshCallback
     */
    override fun refresh(refreshCallback: () -> Unit) {
        super.refresh(refreshCallback)

        invitationBadge.refresh()
        updateFirmwareBadge.updateCount()
        messageCenterBadge.refreshCount()
        worksWithBadge.updateCount()
        myqVideoStorageBadge.updateCount()
        myDealerBadge.refresh { refreshCallback() }

        // The callback goes to myDealerBadge and whatIsNewBadge, which each call it once their
        // count is loaded; the other refreshes above count at once and take no callback.
        whatIsNewBadge.refresh { refreshCallback() }
    }

    /**
     * Refresh and update count
     */
    fun refresh() {
        // Same as refresh with a callback that does nothing.
        refresh { }
    }

    companion object {
        @Volatile
        private var INSTANCE: MainBadge? = null

        @JvmStatic
        fun get(): MainBadge {
            // Double-checked locking. The volatile read skips the lock once the instance is set,
            // and the second check stops two threads from each building one.
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = MainBadge()
                    }
                }
            }
            // INSTANCE is always set by now. A mutable property is not smart-cast, so
            // requireNotNull turns it into a non-null value.
            return requireNotNull(INSTANCE)
        }
    }
}
