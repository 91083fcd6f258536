/*
 * Implements the permission API by forwarding each call to a smart-device interactor and relaying
 * its result to the caller's Consumer through deliverResult.
 */
package myq.sdk.external.api.smartdevice

import androidx.core.util.Consumer
import myq.sdk.external.api.UserPermissionApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.smartdevice.SmartDeviceApi
import myq.sdk.internal.api.smartdevice.SmartDeviceApiImpl
import myq.sdk.internal.api.utils.deliverResult

class SmartDeviceService(private val smartDeviceInteractor: SmartDeviceApi = SmartDeviceApiImpl()) :
    UserPermissionApi {
    override fun grantPermission(smartDeviceUUID: String, deviceToken: String, callback: Consumer<ApiResult<ApiError, Boolean>>) {
        // Both the UUID and the device token go to setSmartDeviceEnabled; this is the only method
        // that uses the token.
        smartDeviceInteractor.let { it.setSmartDeviceEnabled(smartDeviceUUID, deviceToken) { result -> result.deliverResult(callback) } }
    }

    override fun fetchPermissionList(smartDeviceId: String, callback: Consumer<ApiResult<ApiError, List<String>>>) {
        // The id is passed to fetchSmartDevices, whose result holds a list of strings.
        smartDeviceInteractor.let { it.fetchSmartDevices(smartDeviceId) { result -> result.deliverResult(callback) } }
    }

    override fun revokePermission(smartDeviceId: String, callback: Consumer<ApiResult<ApiError, Boolean>>) {
        // Forwards to isSmartDeviceOnline, so the Boolean delivered is that call's answer.
        smartDeviceInteractor.let { it.isSmartDeviceOnline(smartDeviceId) { result -> result.deliverResult(callback) } }
    }
}
