package com.veldetro.network.framework.service.api.v6.subscription;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.betafeedback.BetaFeedbackStatus;
import com.veldetro.network.framework.model.v6.subscription.FeedbackRequest;
import com.veldetro.network.framework.model.v6.subscription.UpdateFeedbackDisplayedDateTimeV6RequestDto;

/**
 * Feedback calls for one account. The default helpers follow the same version-bit scheme as the
 * other v6 APIs.
 */
public interface FeedbackApi {
    void submitFeedback(String accountId,
                        FeedbackRequest feedbackRequest,
                        RequestCallback<Void> callback,
                        ApiVersion version);

    void getFeedbackStatus(String accountId,
                           RequestCallback<BetaFeedbackStatus> callback,
                           ApiVersion version);

    void updateFeedbackDisplayedDateTime(String accountId,
                                         UpdateFeedbackDisplayedDateTimeV6RequestDto body,
                                         RequestCallback<Void> callback,
                                         ApiVersion version);

    /**
     * Default-argument helpers: a set bit in the mask replaces the version with ApiVersion.v6_0.
     */
    final class FeedbackApiDefaults {
        /**
         * version is at position 3 behind accountId, feedbackRequest and callback, so bit 8
         * selects ApiVersion.v6_0.
         */
        public static void submitFeedback(
                FeedbackApi feedbackApi,
                final String accountId,
                final FeedbackRequest feedbackRequest,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            // A non-null superCall always throws, and no request is forwarded.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: submitFeedback");
            }
            feedbackApi.submitFeedback(accountId, feedbackRequest, callback, (defaultMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * There is no request body, so version is at position 2 and the bit is 4. Passing 8 would
         * not default it.
         */
        public static void getFeedbackStatus(
                FeedbackApi feedbackApi,
                final String accountId,
                final RequestCallback<BetaFeedbackStatus> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getFeedbackStatus");
            }
            feedbackApi.getFeedbackStatus(accountId, callback, (defaultMask & 4) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * Same layout as submitFeedback, with body in the second slot, so the bit is 8 again.
         */
        public static void updateFeedbackDisplayedDateTime(
                FeedbackApi feedbackApi,
                final String accountId,
                final UpdateFeedbackDisplayedDateTimeV6RequestDto body,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateFeedbackDisplayedDateTime");
            }
            // With bit 8 clear, version is passed through unchanged, null included.
            feedbackApi.updateFeedbackDisplayedDateTime(accountId, body, callback, (defaultMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }
    }


}
