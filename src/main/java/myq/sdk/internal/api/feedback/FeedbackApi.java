/*
 * Declares feedback calls, each keyed by a uuid: loading a form's BetaFeedbackStatus, submitting a
 * feedback body and sending a displayed-feedback body. None returns a value; each reports through
 * its delegate, and the two sends report a Boolean.
 */
package myq.sdk.internal.api.feedback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.veldetro.network.framework.model.betafeedback.BetaFeedbackStatus;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;
import myq.sdk.internal.api.feedback.model.FeedbackDisplayedBody;
import myq.sdk.internal.api.feedback.model.SubmitFeedbackBody;

public interface FeedbackApi {

    void loadFeedbackForm(String uuid, Function1<? super ApiResult<? extends ApiError, BetaFeedbackStatus>, Unit> delegate);

    void submitFeedback(String uuid, SubmitFeedbackBody body, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> delegate);

    void sendFeedbackRating(String uuid, FeedbackDisplayedBody body, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> delegate);
}
