package myq.sdk.internal.api.diagnostics;

import com.veldetro.network.framework.model.v6.account.HealthReportDevicesResponse;
import com.veldetro.network.framework.model.v6.account.HealthReportResponse;
import com.veldetro.network.framework.model.v6.account.TracedDealerResponse;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import myq.sdk.data.model.DealerRecord;
import myq.sdk.data.model.v6.AccountMyDealerV6;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

/**
 * All calls except isActive are suspend functions that return either the result or the suspended
 * marker.
 */
public interface DiagnosticsApi {

    /**
     * Plain boolean with no continuation, so it can be called from non-coroutine code.
     */
    boolean isActive();

    Object isFeatureEnabled(String feature, Continuation<? super ApiResult<? extends ApiError, Boolean>> continuation);

    Object disableFeature(String feature, Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object isDiagnosticsEnabled(Continuation<? super ApiResult<? extends ApiError, Boolean>> continuation);

    Object getDiagnosticsConfig(Continuation<? super ApiResult<? extends ApiError, HealthReportDevicesResponse>> continuation);

    Object sendDiagnostics(String payload, Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    /**
     * The success value is a TracedDealerResponse, not log text.
     */
    Object getDiagnosticsLog(Continuation<? super ApiResult<? extends ApiError, TracedDealerResponse>> continuation);

    Object clearDiagnostics(Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object setDiagnosticsEnabled(String deviceId, boolean enabled, Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object deleteDiagnostics(String deviceId, Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object getDiagnosticsReport(Continuation<? super ApiResult<? extends ApiError, AccountMyDealerV6>> continuation);

    /**
     * Boolean is the success value, and a failure comes as an ApiError rather than false.
     */
    Object hasDiagnostics(String deviceId, Continuation<? super ApiResult<? extends ApiError, Boolean>> continuation);

    Object getDiagnosticsStatus(String deviceId, Continuation<? super ApiResult<? extends ApiError, HealthReportResponse>> continuation);

    /**
     * Has the same signature as submitDiagnostics, so only the name tells them apart.
     */
    Object uploadDiagnostics(DealerRecord dealerRecord, Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object resetDiagnostics(Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object submitDiagnostics(DealerRecord dealerRecord, Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);
}
