package myq.sdk.internal.api.diagnostics

import com.veldetro.network.framework.model.v6.account.HealthReportDevicesResponse
import com.veldetro.network.framework.model.v6.account.HealthReportResponse
import com.veldetro.network.framework.model.v6.account.TracedDealerResponse
import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.v6.AccountMyDealerV6
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

/**
 * All calls except isActive are suspend functions that return either the result or the suspended
 * marker.
 */
interface DiagnosticsApi {
    suspend fun submitDiagnostics(dealer: DealerRecord): ApiResult<ApiError, Unit>

    /**
     * Plain boolean with no continuation, so it can be called from non-coroutine code.
     */
    val isActive: Boolean

    suspend fun getDiagnosticsConfig(): ApiResult<ApiError, HealthReportDevicesResponse>

    suspend fun isFeatureEnabled(name: String): ApiResult<ApiError, Boolean>

    suspend fun isDiagnosticsEnabled(): ApiResult<ApiError, Boolean>

    suspend fun sendDiagnostics(name: String): ApiResult<ApiError, Unit>

    /**
     * The success value is a TracedDealerResponse, not log text.
     */
    suspend fun getDiagnosticsLog(): ApiResult<ApiError, TracedDealerResponse>

    suspend fun clearDiagnostics(): ApiResult<ApiError, Unit>

    suspend fun setDiagnosticsEnabled(name: String, enabled: Boolean): ApiResult<ApiError, Unit>

    suspend fun disableFeature(name: String): ApiResult<ApiError, Unit>

    suspend fun deleteDiagnostics(name: String): ApiResult<ApiError, Unit>

    suspend fun getDiagnosticsReport(): ApiResult<ApiError, AccountMyDealerV6>

    suspend fun getDiagnosticsStatus(name: String): ApiResult<ApiError, HealthReportResponse>

    /**
     * Boolean is the success value, and a failure comes as an ApiError rather than false.
     */
    suspend fun hasDiagnostics(name: String): ApiResult<ApiError, Boolean>

    /**
     * Has the same signature as submitDiagnostics, so only the name tells them apart.
     */
    suspend fun uploadDiagnostics(dealer: DealerRecord): ApiResult<ApiError, Unit>

    suspend fun resetDiagnostics(): ApiResult<ApiError, Unit>
}
