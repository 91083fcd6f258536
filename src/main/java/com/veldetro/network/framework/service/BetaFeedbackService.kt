/*
 * Implements FeedbackApi by forwarding each feedback operation to the injected
 * SubscriptionFeedbackApi and queuing the resulting call through the inherited enqueueCall. Every
 * method passes apiVersion.value and the account id first, then any request body. It also names
 * the response class that the callback expects and labels the call with its own method name. The
 * init block must inject betaFeedbackServiceV6 before any override runs.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.betafeedback.BetaFeedbackStatus
import com.veldetro.network.framework.model.v6.subscription.FeedbackRequest
import com.veldetro.network.framework.model.v6.subscription.UpdateFeedbackDisplayedDateTimeV6RequestDto
import com.veldetro.network.framework.network.retrofit.v6.subscription.SubscriptionFeedbackApi
import com.veldetro.network.framework.service.api.v6.subscription.FeedbackApi
import javax.inject.Inject

/**
 * Feedback API implementation
 */
class BetaFeedbackService : ApiService(), FeedbackApi {
    init {
        // Injection stays in init so the lateinit field is set before any FeedbackApi call;
        // reading it earlier would throw.
        FrameworkComponentHolder.getComponent().injectBetaFeedbackService(this)
    }

    /**
     * Despite the V6 suffix, the version that is sent comes from each caller's apiVersion, not
     * from this field.
     */
    @Inject
    lateinit var betaFeedbackServiceV6: SubscriptionFeedbackApi

    /**
     * Submits feedback based on the provided request data.
     *
     */
    override fun submitFeedback(
        accountId: String,
        data: FeedbackRequest,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) = enqueueCall(
        betaFeedbackServiceV6.submitFeedback(
            apiVersion.value,
            accountId,
            data
        ),
        callback,
        Void::class.java,
        "submitFeedback"
    )

    /**
     * Retrieves feedback status information.
     *
     */
    override fun getFeedbackStatus(
        accountId: String,
        callback: RequestCallback<BetaFeedbackStatus>,
        apiVersion: ApiVersion
    ) = enqueueCall(
        betaFeedbackServiceV6.getFeedbackStatus(
            apiVersion.value,
            accountId
        ),
        callback,
        BetaFeedbackStatus::class.java,
        "getFeedbackStatus"
    )

    /**
     * Puts feedback status information, updating the time the feedback pop-up was shown.
     *
     */
    override fun updateFeedbackDisplayedDateTime(
        accountId: String,
        data: UpdateFeedbackDisplayedDateTimeV6RequestDto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) = enqueueCall(
        betaFeedbackServiceV6.putFeedbackStatus(
            apiVersion.value,
            accountId,
            data
        ),
        callback,
        Void::class.java,
        "updateFeedbackDisplayedDateTime"
    )
}
