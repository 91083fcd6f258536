/*
 * Turns feedback-service calls for the current account into UI events: a beta-status check, a
 * star-rating submission, and a report that the feedback prompt was displayed. Each call runs
 * asynchronously through FeedbackApi with accountApi.accountId, and its result callback fires a
 * matching success or failure event. The status check feeds straight into the report upload when
 * the server wants the prompt shown.
 */
package com.veldetro.myq.features.beta_feedback

import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.NonNullLiveData
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.utils.formatUtcNow
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.FeedbackApi
import myq.sdk.internal.api.feedback.model.FeedbackDisplayedBody
import myq.sdk.internal.api.feedback.model.SubmitFeedbackBody

/**
 * Both dependencies default to ApiRegistry instances, which lets the factory build this with no
 * arguments while callers can still pass other implementations.
 */
class BetaFeedbackViewModel(
    private val feedbackApi: FeedbackApi = ApiRegistry.feedbackApi,
    private val accountApi: AccountApi = ApiRegistry.accountApi
) : ViewModel() {

    val betaEnabledStatus = SingleLiveEvent<Boolean>()
    /**
     * Events typed Void carry no payload and are fired with call().
     */
    val statusFetchFailedEvent = SingleLiveEvent<Void>()
    val uploadSucceededEvent = SingleLiveEvent<Void>()
    val uploadFailedEvent = SingleLiveEvent<Void>()

    val feedbackSentEvent = SingleLiveEvent<Void>()
    val feedbackFailedEvent = SingleLiveEvent<Void>()
    var progress = NonNullLiveData(0f)
        private set

    fun fetchBetaStatus() {
        // Logs are uploaded only when the server asks for the feedback prompt. A failed status
        // fetch fires statusFetchFailedEvent.
        feedbackApi.getBetaFeedback(accountApi.accountId) { result ->
            result.onSuccess {
                // A null response and a false flag both publish false, so observers never receive
                // null from here.
                betaEnabledStatus.value = it?.shouldPromptForFeedback == true
                if (it?.shouldPromptForFeedback == true) {
                    uploadLogs()
                }
            }
            result.onError {
                statusFetchFailedEvent.call()
            }
        }

    }

    /**
     * starRating is sent exactly as given; no range is enforced before the request.
     */
    fun sendFeedback(starRating: Int, comments: String) {
        feedbackApi.sendFeedback(
            accountApi.accountId,
            SubmitFeedbackBody(starRating, comments)
        ) { result ->
            result.onSuccess {
                feedbackSentEvent.call()
            }
            result.onError {
                feedbackFailedEvent.call()
            }
        }
    }

    fun uploadLogs() {
        // The timestamp is the current UTC time to whole seconds, with no zone suffix, such as
        // 2000-01-02T03:04:05.
        val utcTimestamp = formatUtcNow("yyyy-MM-dd'T'HH:mm:ss");
        feedbackApi.sendFeedbackReport(
            accountApi.accountId,
            FeedbackDisplayedBody(utcTimestamp)
        ) { result ->
            result.onSuccess {
                uploadSucceededEvent.call()
            }
            result.onError {
                uploadFailedEvent.call()
            }
        }
    }

    companion object
}
