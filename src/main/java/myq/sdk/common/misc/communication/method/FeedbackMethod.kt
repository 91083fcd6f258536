/*
 * Wraps three account feedback calls on the general service API: asking whether to prompt for
 * feedback, submitting a rating with comments, and recording when the prompt was shown. Each
 * public method maps its SDK body to the network request type and hands the framework a private
 * adapter. The adapter turns the framework's success or error callback into the caller's success
 * flag plus message. Failures that reach onError are logged before the caller hears of them.
 */
package myq.sdk.common.misc.communication.method

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.ServiceProvider
import com.veldetro.network.framework.model.betafeedback.BetaFeedbackStatus
import com.veldetro.network.framework.model.v6.subscription.FeedbackRequest
import com.veldetro.network.framework.model.v6.subscription.UpdateFeedbackDisplayedDateTimeV6RequestDto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.utility.helpers.Logger
import myq.sdk.internal.api.feedback.model.FeedbackDisplayedBody
import myq.sdk.internal.api.feedback.model.SubmitFeedbackBody

class FeedbackMethod(private val networkFramework: ServiceProvider) {

    interface SubmitCallback {
        fun onResult(success: Boolean, errorMessage: String?)
    }

    interface UpdateCallback {
        fun onResult(success: Boolean, errorMessage: String?)
    }

    interface PromptCallback {
        fun onResult(success: Boolean, errorMessage: String?, status: BetaFeedbackStatus?)
    }

    fun getShouldPromptForFeedback(
        accountId: String,
        callback: PromptCallback
    ) {
        networkFramework.generalServiceApi.getFeedbackStatus(
            accountId,
            PromptCallbackAdapter(callback)
        )
    }

    fun submitFeedback(
        accountId: String,
        submitFeedbackBody: SubmitFeedbackBody,
        callback: SubmitCallback
    ) {
        // Only starRating and comments are carried from the SubmitFeedbackBody into the request.
        networkFramework.generalServiceApi.submitFeedback(
            accountId,
            FeedbackRequest(submitFeedbackBody.starRating, submitFeedbackBody.comments),
            SubmitCallbackAdapter(callback)
        )
    }

    fun updateFeedbackDisplayedDateTime(
        accountId: String,
        updateFeedbackDisplayedDateTimeBody: FeedbackDisplayedBody,
        callback: UpdateCallback
    ) {
        networkFramework.generalServiceApi.updateFeedbackDisplayedDateTime(
            accountId,
            updateFeedbackDisplayedDateTimeBody.let {
                // Only displayedDateTime is copied into the request DTO.
                UpdateFeedbackDisplayedDateTimeV6RequestDto(it.displayedDateTime)
            },
            UpdateCallbackAdapter(callback)
        )
    }

    /**
     * Splits a delivered response on isSuccessful. A successful one passes the parsed model as
     * status with no error; otherwise the error body becomes the message and status is null.
     */
    private class PromptCallbackAdapter(
        private val callback: PromptCallback
    ) : RequestCallback<BetaFeedbackStatus>() {

        override fun onSuccess(networkResponse: GenericNetworkResponse<BetaFeedbackStatus>) {
            if (networkResponse.isSuccessful) {
                callback.onResult(
                    success = true,
                    errorMessage = null,
                    status = networkResponse.model
                )
            } else {
                callback.onResult(
                    success = false,
                    errorMessage = networkResponse.errorBody,
                    status = null
                )
            }
        }

        /**
         * Reached when the call produced no response at all; the throwable's message, which may be
         * null, is passed to the caller as the error.
         */
        override fun onError(throwable: Throwable) {
            Logger.errorObject(this, "Call to getShouldPromptForFeedback failed" + throwable.message)
            callback.onResult(
                success = false,
                errorMessage = throwable.message,
                status = null
            )
        }
    }

    private class SubmitCallbackAdapter(
        private val callback: SubmitCallback
    ) : RequestCallback<Void>() {

        /**
         * Forwards isSuccessful and errorBody as they are, so the message is whatever errorBody
         * holds, even when the call succeeded.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback.onResult(networkResponse.isSuccessful, networkResponse.errorBody)
        }

        override fun onError(throwable: Throwable) {
            Logger.errorObject(this, "Call to submitFeedback failed" + throwable.message)
            callback.onResult(false, throwable.message)
        }
    }

    private class UpdateCallbackAdapter(
        private val callback: UpdateCallback
    ) : com.veldetro.network.framework.RequestCallback<Void>() {

        /**
         * Same mapping as SubmitCallbackAdapter: the success flag and error body come straight
         * from the response.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback.onResult(networkResponse.isSuccessful, networkResponse.errorBody)
        }

        /**
         * Logs the failure, then reports false with the throwable's message.
         */
        override fun onError(throwable: Throwable) {
            Logger.errorObject(this, "Call to updateFeedbackDisplayedDateTime failed" + throwable.message)
            callback.onResult(false, throwable.message)
        }
    }
}
