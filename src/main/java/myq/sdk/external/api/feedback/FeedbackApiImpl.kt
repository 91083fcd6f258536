/*
 * Adapts the internal feedback service to the public FeedbackApi. Each method forwards its
 * arguments unchanged to one interactor call. When that call answers, the result goes through
 * deliverResult into the caller's callback. The interactor is the only state, and it defaults to a
 * new FeedbackService for each instance.
 */
package myq.sdk.external.api.feedback

import com.veldetro.network.framework.model.betafeedback.BetaFeedbackStatus
import myq.sdk.external.api.FeedbackApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.feedback.FeedbackService
import myq.sdk.internal.api.feedback.model.FeedbackDisplayedBody
import myq.sdk.internal.api.feedback.model.SubmitFeedbackBody
import myq.sdk.internal.api.utils.deliverResult

internal class FeedbackApiImpl(
    private val feedbackInteractor: myq.sdk.internal.api.feedback.FeedbackApi = FeedbackService()
) : FeedbackApi {

    /**
     * Served by loadFeedbackForm. A successful result may carry a null BetaFeedbackStatus, which
     * the callback's type permits.
     */
    override fun getBetaFeedback(accountId: String, callback: (ApiResult<ApiError, BetaFeedbackStatus?>) -> Unit) {
        feedbackInteractor.loadFeedbackForm(accountId) { result ->
            result.deliverResult { callback(it) }
        }
    }

    /**
     * The body is passed to submitFeedback without any checks here.
     */
    override fun sendFeedback(accountId: String, submitFeedbackBody: SubmitFeedbackBody, callback: (ApiResult<ApiError, Boolean>) -> Unit) {
        feedbackInteractor.submitFeedback(accountId, submitFeedbackBody) { result ->
            result.deliverResult { callback(it) }
        }
    }

    /**
     * The displayed-time body is sent through sendFeedbackRating, and the callback receives a
     * Boolean result.
     */
    override fun sendFeedbackReport(accountId: String, updateFeedbackDisplayedDateTimeBody: FeedbackDisplayedBody, callback: (ApiResult<ApiError, Boolean>) -> Unit) {
        feedbackInteractor.sendFeedbackRating(accountId, updateFeedbackDisplayedDateTimeBody) { result ->
            result.deliverResult { callback(it) }
        }
    }
}
