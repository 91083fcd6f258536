package myq.sdk.external.api;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import myq.sdk.data.model.DealerRecord;
import myq.sdk.data.model.v6.AccountMyDealerV6;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;
import com.veldetro.network.framework.model.v6.account.HealthReportDevicesResponse;
import com.veldetro.network.framework.model.v6.account.HealthReportResponse;
import com.veldetro.network.framework.model.v6.account.TracedDealerResponse;

/**
 * Every method except isSignedIn is a Kotlin suspend function completing with an ApiResult;
 * isSignedIn answers synchronously.
 */
public interface AccountApi3 {
    /**
     * Success is a Boolean for the given email; failures come back as ApiError.
     */
    public Object checkEmail(String email, Continuation<? super ApiResult<? extends ApiError, Boolean>> continuation);

    Object resetPassword(String email, Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object hasSession(Continuation<? super ApiResult<? extends ApiError, Boolean>> continuation);

    Object getAccountInfo(Continuation<? super ApiResult<? extends ApiError, HealthReportDevicesResponse>> continuation);

    /**
     * This and the other Unit-returning calls report only completion, so no server reply can be
     * read from them.
     */
    Object deleteAccount(String email, Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object getAccountSettings(Continuation<? super ApiResult<? extends ApiError, TracedDealerResponse>> continuation);

    Object logout(Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object setNotifications(String name, boolean enabled, Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object updateName(String name, Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object getAccountDetails(Continuation<? super ApiResult<? extends ApiError, AccountMyDealerV6>> continuation);

    Object getAccountRoles(String accountId, Continuation<? super ApiResult<? extends ApiError, HealthReportResponse>> continuation);

    Object verifyAccount(String accountId, Continuation<? super ApiResult<? extends ApiError, Boolean>> continuation);

    /**
     * The argument is a full DealerRecord, not a plain id string.
     */
    Object addDevice(DealerRecord deviceId, Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object removeDevice(DealerRecord deviceId, Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object refreshAccount(Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    boolean isSignedIn();
}
