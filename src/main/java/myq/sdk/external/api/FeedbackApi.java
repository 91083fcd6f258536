/*
 * Declares three asynchronous feedback calls, each reporting through a Kotlin Function1 that
 * receives an ApiResult whose failure side is any ApiError subtype.
 */
package myq.sdk.external.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.veldetro.network.framework.model.betafeedback.BetaFeedbackStatus;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.internal.api.feedback.model.FeedbackDisplayedBody;
import myq.sdk.internal.api.feedback.model.SubmitFeedbackBody;

public interface FeedbackApi {
    /**
     * Looks up status for the given wifiDsn; success yields a BetaFeedbackStatus.
     */
    void getBetaFeedback(String wifiDsn, Function1<? super ApiResult<? extends ApiError, BetaFeedbackStatus>, Unit> callback);

    /**
     * Both send calls name a target service and succeed with a Boolean; they differ only in the
     * body type passed.
     */
    void sendFeedback(String serviceName, SubmitFeedbackBody submitFeedbackBody, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);

    void sendFeedbackReport(String serviceName, FeedbackDisplayedBody feedbackDisplayedBody, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);
}
