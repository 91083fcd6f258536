/*
 * Registers an installer for the selected account. installDevice reads the selected account id
 * from the store and passes it, with the company type, employee id and employee name, to the v6
 * method API's resetPassword call. It then turns the asynchronous result into an ApiResult for the
 * caller's callback: a rejection becomes an UnknownApiError carrying only the server message, and
 * an empty result counts as success.
 */
package myq.sdk.internal.api.installer

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult
import myq.sdk.internal.api.account.data.AccountDataImpl
import myq.sdk.internal.api.account.data.AccountDataStore

internal class InstallerRegistrationApiImpl(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val accountDataInteractor: AccountDataStore = AccountDataImpl(),
) : InstallerApi {

    override fun installDevice(
        companyType: String,
        employeeId: String,
        employeeName: String,
        callback: (ApiResult<ApiError, Unit>) -> Unit,
    ) {
        // The selected account id is read fresh on every call, so an account selected in the store
        // is picked up by the next registration.
        val selectedAccountId = accountDataInteractor.getSelectedAccountId()
        networkClient.v6MethodApi
            .resetPassword(selectedAccountId, companyType, employeeId, employeeName) { result ->
                when (result) {
                    is MethodResult.Unsuccessful.Rejected -> {
                        // The rejection's error code is dropped here, so only its message reaches
                        // the caller.
                        ApiError.UnknownApiError(result.error.errorMessage)
                            .let { error ->
                                callback(ApiResult.Error(error))
                            }
                    }
                    // Empty carries no payload, so the registration is reported as Unit.
                    MethodResult.Unsuccessful.Empty -> {
                        callback(ApiResult.Success(Unit))
                    }
                }.identity()
            }
    }
}
