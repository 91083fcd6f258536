/*
 * Holds a partner name, a drawable resource id for its history icon, an analytics action and a
 * nullable key.
 */
package myq.sdk.data.model

import androidx.annotation.DrawableRes
import myq.sdk.data.model.analytics.AnalyticsEvents

data class PartnerInfo(
    val name: String,
    @DrawableRes
    val historyIcon: Int,
    val analyticsItemName: AnalyticsEvents.AnalyticsAction,
    val learnMoreUrlInsightKey: String?
)
