package myq.sdk.external.api.installer

import myq.sdk.external.api.OperationApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.ApiResult as InteractorResult
import myq.sdk.internal.api.installer.InstallerApi
import myq.sdk.internal.api.installer.InstallerRegistrationApiImpl
import myq.sdk.internal.api.utils.deliverResult

/**
 * Implementation of `OperationApi`.
 *
 * Acts as a bridge between the public API contract and the internal
 * `InstallerApi`. Delegates device installation logic and hands
 * the result to the callback as an `ApiResult`.
 */
class InstallerApiImpl(
    private val installerInteractor: InstallerApi = InstallerRegistrationApiImpl()
): OperationApi {

    override fun runOperation(
        companyType: String, employeeId: String,
        employeeName: String, callback: (ApiResult<ApiError, Unit>) -> Unit
    ) {
        // Converts the internal InteractorResult into the public ApiResult. callback runs only
        // through this continuation, whenever installDevice invokes it.
        val continuation: (InteractorResult<ApiError, Unit>) -> Unit = { result ->
            result.deliverResult(callback)
        }

        // The three strings are not checked here, so empty values reach the interactor unchanged.
        installerInteractor.installDevice(
            companyType, employeeId, employeeName,
            continuation
        )
    }
}
