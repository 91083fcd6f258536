package com.veldetro.network.framework.service.api.v6.subscription

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.betafeedback.BetaFeedbackStatus
import com.veldetro.network.framework.model.v6.subscription.FeedbackRequest
import com.veldetro.network.framework.model.v6.subscription.UpdateFeedbackDisplayedDateTimeV6RequestDto

/**
 * Feedback calls for one account. As in the other v6 APIs, the version is ApiVersion.v6_0 when
 * left out.
 */
interface FeedbackApi {
    fun submitFeedback(
        accountId: String,
        feedbackRequest: FeedbackRequest,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun getFeedbackStatus(
        accountId: String,
        callback: RequestCallback<BetaFeedbackStatus>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun updateFeedbackDisplayedDateTime(
        accountId: String,
        body: UpdateFeedbackDisplayedDateTimeV6RequestDto,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )
}
