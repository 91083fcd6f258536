/*
 * Sends an InstallerProgram built from the company type, employee id and employee name to the
 * account installer service for the given account, and reports the outcome through a callback that
 * always takes an Unsuccessful value. The nested callback turns a thrown error or an unsuccessful
 * response into Rejected, and a successful response into Empty.EMPTY.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.accountservice.InstallerProgram
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.accounts.AccountInstallerApi
import myq.sdk.common.misc.communication.method.v6.api.PasswordResetApi
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult.Unsuccessful

class EmployeeMethodV6(
    private val remoteService: AccountInstallerApi,
) : PasswordResetApi {

    override fun resetPassword(
        activeAccountId: String,
        companyType: String,
        employeeId: String,
        employeeName: String,
        callback: (Unsuccessful) -> Unit,
    ) {
        val installerProgram = InstallerProgram(companyType, employeeId, employeeName)
        remoteService.saveInstallerProgram(activeAccountId, installerProgram, AddEmployeeCallback(callback))
    }

    class AddEmployeeCallback(
        private val callback: (Unsuccessful) -> Unit,
    ) : RequestCallback<InstallerProgram>() {

        override fun onError(throwable: Throwable) {
            callback(Unsuccessful.Rejected(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<InstallerProgram>) {
            // The response model is never read here; only isSuccessful decides, so a successful
            // response with no body still yields Empty.EMPTY.
            if (networkResponse.isSuccessful) {
                callback(Unsuccessful.Empty.EMPTY)
            } else {
                callback(Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
            }
        }
    }
}
