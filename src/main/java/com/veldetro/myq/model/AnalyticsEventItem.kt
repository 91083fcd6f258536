/*
 * Pairs an analytics action with a mutable count, an id and a URL.
 */
package com.veldetro.myq.model

import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction

class AnalyticsEventItem(
    val itemId: Int,
    var itemCount: Int,
    var analyticsItemName: AnalyticsAction,
    val Url: String
)
