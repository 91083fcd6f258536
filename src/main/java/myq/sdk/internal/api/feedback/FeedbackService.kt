/*
 * Adapts the feedback endpoints of the shared network client to ApiResult callbacks. Each public
 * method forwards its arguments to networkClient.feedbackApi and wraps the caller's lambda in a
 * private adapter. The adapter turns the success flag into ApiResult.Success or ApiResult.Error
 * and calls the lambda directly, so it runs on whatever thread the network layer uses for
 * onResult.
 */
package myq.sdk.internal.api.feedback

import com.veldetro.network.framework.model.betafeedback.BetaFeedbackStatus
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.method.FeedbackMethod
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult
import myq.sdk.internal.api.feedback.model.FeedbackDisplayedBody
import myq.sdk.internal.api.feedback.model.SubmitFeedbackBody

/** Thin wrapper: network callbacks → [ApiResult]. */
internal class FeedbackService(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
) : FeedbackApi {

    override fun loadFeedbackForm(
        accountId: String,
        callback: (ApiResult<ApiError, BetaFeedbackStatus?>) -> Unit,
    ) {
        // On success the status is passed on even when it is null, so callers must handle a
        // successful result that has no status.
        networkClient.feedbackApi.getShouldPromptForFeedback(accountId, BetaFeedbackCallback(callback))
    }

    override fun submitFeedback(
        accountId: String,
        submitFeedbackBody: SubmitFeedbackBody,
        callback: (ApiResult<ApiError, Boolean>) -> Unit,
    ) {
        networkClient.feedbackApi.submitFeedback(
            accountId, submitFeedbackBody, SubmitFeedbackCallback(callback),
        )
    }

    override fun sendFeedbackRating(
        accountId: String,
        updateFeedbackDisplayedDateTimeBody: FeedbackDisplayedBody,
        callback: (ApiResult<ApiError, Boolean>) -> Unit,
    ) {
        // The body goes to the updateFeedbackDisplayedDateTime endpoint, and
        // UpdateDisplayedCallback reports the outcome.
        networkClient.feedbackApi.updateFeedbackDisplayedDateTime(
            accountId, updateFeedbackDisplayedDateTimeBody, UpdateDisplayedCallback(callback),
        )
    }

    // -- Network callback adapters ------------------------------------------------

    private class BetaFeedbackCallback(
        private val callback: (ApiResult<ApiError, BetaFeedbackStatus?>) -> Unit,
    ) : FeedbackMethod.PromptCallback {
        override fun onResult(success: Boolean, errorMessage: String?, status: BetaFeedbackStatus?) {
            // A null errorMessage becomes an empty string, so UnknownApiError always gets a
            // String. The lambda is called once for each onResult call.
            if (success) callback(ApiResult.Success(status))
            else callback(ApiResult.Error(ApiError.UnknownApiError(errorMessage ?: "")))
        }
    }

    private class SubmitFeedbackCallback(
        private val callback: (ApiResult<ApiError, Boolean>) -> Unit,
    ) : FeedbackMethod.SubmitCallback {
        override fun onResult(success: Boolean, errorMessage: String?) {
            // Success always maps to true, so the Boolean never carries false. A failure only ever
            // arrives as ApiResult.Error.
            if (success) callback(ApiResult.Success(true))
            else callback(ApiResult.Error(ApiError.UnknownApiError(errorMessage ?: "")))
        }
    }

    private class UpdateDisplayedCallback(
        private val callback: (ApiResult<ApiError, Boolean>) -> Unit,
    ) : FeedbackMethod.UpdateCallback {
        override fun onResult(success: Boolean, errorMessage: String?) {
            // Uses the same mapping as SubmitFeedbackCallback. It is a separate class because it
            // has to implement UpdateCallback.
            if (success) callback(ApiResult.Success(true))
            else callback(ApiResult.Error(ApiError.UnknownApiError(errorMessage ?: "")))
        }
    }
}
