/*
 * Holds the device-revocation screen's shared state and sends one revoke request. The activity
 * observes finished and messageId, and the fragment observes userDevices and loading.
 */
package com.veldetro.myq.features.signup

import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.network.ApiVersion
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.method.AccessCommands

internal class RegisterDeviceViewModel : ViewModel() {
    val userDevices = SingleLiveEvent<List<SignupDeviceState>>()
    val loading = SingleLiveEvent<Boolean>()
    val finished = SingleLiveEvent<Unit>()
    val messageId = SingleLiveEvent<Int>()

    /**
     * Both properties are getters, so every access re-reads MyQTools.networkClient instead of
     * keeping a reference from construction.
     */
    private val userDeviceServices: AccessCommands get() = networkClient.accountLegacyApi

    private val networkClient: ApiCommunicator get() = MyQTools.networkClient

    fun revokeUserDevice(userDeviceId: String) {
        val apiVersion = ApiVersion.v5_3

        // The loading event is handed to the request. On success, finished fires, which the
        // activity handles as a back press; on failure, the error string id is posted for a toast.
        userDeviceServices.revokeUserDeviceAccess(apiVersion, userDeviceId, loading) { success ->
            if (success) {
                finished.call()
            } else {
                messageId.value = R.string.revoke_user_device_error
            }
        }
    }
}
