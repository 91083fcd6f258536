/*
 * Keeps a badge count of items from the message provider, gated by the messaging-center feature
 * flag.
 */
package myq.sdk.common.misc.features.badge

import myq.sdk.common.misc.ItemProvider
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.utils.feature.FeatureFlags

/**
 * Displays as number of unread message in message center
 */
open class MessageCenterBadge(
    private val feature: FeatureFlags = MyQTools.features,
    private val messageProvider: ItemProvider = MyQUtils.getItemProvider(feature)
): BaseBadge() {

    open fun refreshCount() {
        // With the flag off the count is 0 and the provider is not read.
        count = if (feature.isMessagingCenterEnabled()) messageProvider.count else 0
    }
}
