package myq.sdk.external.api

import com.veldetro.network.framework.model.v6.account.HealthReportDevicesResponse
import com.veldetro.network.framework.model.v6.account.HealthReportResponse
import com.veldetro.network.framework.model.v6.account.TracedDealerResponse
import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.v6.AccountMyDealerV6
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult

/**
 * Every method except isSignedIn is a Kotlin suspend function completing with an ApiResult;
 * isSignedIn answers synchronously.
 */
interface AccountApi3 {
    /**
     * Success is a Boolean for the given email; failures come back as ApiError.
     */
    suspend fun checkEmail(email: String): ApiResult<ApiError, Boolean>

    suspend fun resetPassword(email: String): ApiResult<ApiError, Unit>

    suspend fun hasSession(): ApiResult<ApiError, Boolean>

    suspend fun getAccountInfo(): ApiResult<ApiError, HealthReportDevicesResponse>

    /**
     * This and the other Unit-returning calls report only completion, so no server reply can be
     * read from them.
     */
    suspend fun deleteAccount(email: String): ApiResult<ApiError, Unit>

    suspend fun getAccountSettings(): ApiResult<ApiError, TracedDealerResponse>

    suspend fun logout(): ApiResult<ApiError, Unit>

    suspend fun setNotifications(email: String, enabled: Boolean): ApiResult<ApiError, Unit>

    suspend fun updateName(name: String): ApiResult<ApiError, Unit>

    suspend fun getAccountDetails(): ApiResult<ApiError, AccountMyDealerV6?>

    suspend fun getAccountRoles(email: String): ApiResult<ApiError, HealthReportResponse>

    suspend fun verifyAccount(email: String): ApiResult<ApiError, Boolean>

    /**
     * The argument is a full DealerRecord, not a plain id string.
     */
    suspend fun addDevice(dealerRecord: DealerRecord): ApiResult<ApiError, Unit>

    suspend fun removeDevice(dealerRecord: DealerRecord): ApiResult<ApiError, Unit>

    suspend fun refreshAccount(): ApiResult<ApiError, Unit>

    fun isSignedIn(): Boolean
}
