/*
 * Adapts the internal diagnostics interactor to the public AccountApi3 contract. Each suspending
 * override calls exactly one interactor method, passing its arguments unchanged, and then maps the
 * internal result: Success keeps its data or collapses to Unit, and Error becomes Failure carrying
 * the same errorType. The only state is the injected interactor, so the calls are independent and
 * need no order. By default the constructor builds an AccountDealerDiagnosticsInteractor, but any
 * DiagnosticsApi can be passed in instead.
 */
package myq.sdk.external.api.diagnostics

import com.veldetro.network.framework.model.v6.account.HealthReportDevicesResponse
import com.veldetro.network.framework.model.v6.account.HealthReportResponse
import com.veldetro.network.framework.model.v6.account.TracedDealerResponse
import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.v6.AccountMyDealerV6
import myq.sdk.external.api.AccountApi3
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.ApiResult as InternalApiResult
import myq.sdk.internal.api.diagnostics.AccountDealerDiagnosticsInteractor
import myq.sdk.internal.api.diagnostics.DiagnosticsApi

/**
 * Implementation of the AccountApi3 interface that forwards each call
 * to the internal diagnostics interactor.
 *
 * Internal result types are mapped to the public ApiResult wrappers.
 *
 * @param diagnosticsInteractor The internal diagnostics contract.
 */
class DiagnosticsApiImpl(
    private val diagnosticsInteractor: DiagnosticsApi = AccountDealerDiagnosticsInteractor()
) : AccountApi3 {

    /**
     * checkEmail passes the email to isFeatureEnabled and returns its Boolean as is. The when has
     * no else branch, so a new InternalApiResult subtype would stop every mapping here from
     * compiling until a branch is added for it.
     */
    override suspend fun checkEmail(email: String): ApiResult<ApiError, Boolean> =
        when (val result = diagnosticsInteractor.isFeatureEnabled(email)) {
            is InternalApiResult.Success -> ApiResult.Success(result.data)
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * resetPassword calls disableFeature; on success the internal payload is read but dropped, so
     * callers get Success(Unit), while an error forwards its errorType unchanged.
     */
    override suspend fun resetPassword(email: String): ApiResult<ApiError, Unit> =
        when (val result = diagnosticsInteractor.disableFeature(email)) {
            is InternalApiResult.Success -> { result.data; ApiResult.Success(Unit) }
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * hasSession takes no input and reports the interactor's isDiagnosticsEnabled answer directly.
     */
    override suspend fun hasSession(): ApiResult<ApiError, Boolean> =
        when (val result = diagnosticsInteractor.isDiagnosticsEnabled()) {
            is InternalApiResult.Success -> ApiResult.Success(result.data)
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * getAccountInfo returns the HealthReportDevicesResponse from getDiagnosticsConfig without
     * reshaping it.
     */
    override suspend fun getAccountInfo(): ApiResult<ApiError, HealthReportDevicesResponse> =
        when (val result = diagnosticsInteractor.getDiagnosticsConfig()) {
            is InternalApiResult.Success -> ApiResult.Success(result.data)
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * deleteAccount forwards the email to sendDiagnostics, and only success or failure reaches the
     * caller.
     */
    override suspend fun deleteAccount(email: String): ApiResult<ApiError, Unit> =
        when (val result = diagnosticsInteractor.sendDiagnostics(email)) {
            is InternalApiResult.Success -> { result.data; ApiResult.Success(Unit) }
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * getAccountSettings returns the TracedDealerResponse produced by getDiagnosticsLog.
     */
    override suspend fun getAccountSettings(): ApiResult<ApiError, TracedDealerResponse> =
        when (val result = diagnosticsInteractor.getDiagnosticsLog()) {
            is InternalApiResult.Success -> ApiResult.Success(result.data)
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * logout calls clearDiagnostics and collapses any success payload to Unit.
     */
    override suspend fun logout(): ApiResult<ApiError, Unit> =
        when (val result = diagnosticsInteractor.clearDiagnostics()) {
            is InternalApiResult.Success -> { result.data; ApiResult.Success(Unit) }
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * Both arguments go to setDiagnosticsEnabled in the same order they arrive.
     */
    override suspend fun setNotifications(email: String, enabled: Boolean): ApiResult<ApiError, Unit> =
        when (val result = diagnosticsInteractor.setDiagnosticsEnabled(email, enabled)) {
            is InternalApiResult.Success -> { result.data; ApiResult.Success(Unit) }
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * The name argument is passed straight to deleteDiagnostics, and success becomes Unit.
     */
    override suspend fun updateName(name: String): ApiResult<ApiError, Unit> =
        when (val result = diagnosticsInteractor.deleteDiagnostics(name)) {
            is InternalApiResult.Success -> { result.data; ApiResult.Success(Unit) }
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * The success type is nullable, so Success may carry null from getDiagnosticsReport; callers
     * must treat that case apart from Failure.
     */
    override suspend fun getAccountDetails(): ApiResult<ApiError, AccountMyDealerV6?> =
        when (val result = diagnosticsInteractor.getDiagnosticsReport()) {
            is InternalApiResult.Success -> ApiResult.Success(result.data)
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * getAccountRoles forwards the email to getDiagnosticsStatus and returns its
     * HealthReportResponse.
     */
    override suspend fun getAccountRoles(email: String): ApiResult<ApiError, HealthReportResponse> =
        when (val result = diagnosticsInteractor.getDiagnosticsStatus(email)) {
            is InternalApiResult.Success -> ApiResult.Success(result.data)
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * verifyAccount returns the Boolean from hasDiagnostics for the given email.
     */
    override suspend fun verifyAccount(email: String): ApiResult<ApiError, Boolean> =
        when (val result = diagnosticsInteractor.hasDiagnostics(email)) {
            is InternalApiResult.Success -> ApiResult.Success(result.data)
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * addDevice hands the DealerRecord to uploadDiagnostics and reports only the outcome.
     */
    override suspend fun addDevice(dealerRecord: DealerRecord): ApiResult<ApiError, Unit> =
        when (val result = diagnosticsInteractor.uploadDiagnostics(dealerRecord)) {
            is InternalApiResult.Success -> { result.data; ApiResult.Success(Unit) }
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * removeDevice hands the DealerRecord to submitDiagnostics and reports only the outcome.
     */
    override suspend fun removeDevice(dealerRecord: DealerRecord): ApiResult<ApiError, Unit> =
        when (val result = diagnosticsInteractor.submitDiagnostics(dealerRecord)) {
            is InternalApiResult.Success -> { result.data; ApiResult.Success(Unit) }
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * refreshAccount calls resetDiagnostics; success becomes Unit and errors keep their type.
     */
    override suspend fun refreshAccount(): ApiResult<ApiError, Unit> =
        when (val result = diagnosticsInteractor.resetDiagnostics()) {
            is InternalApiResult.Success -> { result.data; ApiResult.Success(Unit) }
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }

    /**
     * Unlike the other members, this one neither suspends nor wraps a result: it reads isActive
     * directly, so it has no way to report an error.
     */
    override fun isSignedIn(): Boolean = diagnosticsInteractor.isActive
}
