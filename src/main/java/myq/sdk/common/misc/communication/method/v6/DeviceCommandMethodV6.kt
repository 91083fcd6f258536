/*
 * Adapts a device-registry service to the CommunicationApi callbacks by turning each call into one
 * DeviceRegistryApi request for the given serial number. Every method reads the selected account
 * id from AccountManager at call time and passes it into the request. It also stamps that id as
 * the tag on the ApiResult handed back, so a caller can tell which account a late response belongs
 * to. Requests without a response body share one wrapper that forwards success and error the same
 * way.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.deviceservice.Device2 as DeviceDto
import com.veldetro.network.framework.model.v6.devices.RegisterVkpV6RequestDto
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.devices.DeviceRegistryApi
import myq.sdk.common.misc.AccountManager
import myq.sdk.common.misc.communication.method.BaseCommunicationMethod
import myq.sdk.common.misc.communication.method.v6.api.CommunicationApi
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.EthernetGateway

/**
 * Holds no state beyond the two injected collaborators. The account is looked up again on every
 * call, so switching the selected account between calls changes which account later requests
 * target.
 */
internal class DeviceCommandMethodV6(
    private val vkpRemoteServicesV6: DeviceRegistryApi,
    private val accountManager: AccountManager
) : CommunicationApi {

    override fun registerListener(serialNumber: String, callback: BaseCommunicationMethod.DeviceResultCallback) {
        val accountId = accountManager.getSelectedAccountId()
        val userProfile = accountManager.getProfile()
        // The time zone, culture and country code come from the current profile and travel with
        // the serial number in the registration request.
        val registerVkpV6RequestDto = RegisterVkpV6RequestDto(serialNumber, userProfile.timeZoneId, userProfile.culture, userProfile.countryCode)
        vkpRemoteServicesV6.addDevice(accountId, registerVkpV6RequestDto, object : RequestCallback<DeviceDto>() {
            override fun onError(throwable: Throwable) {
                val apiResult = Communication.ApiResult(throwable)
                apiResult.tag = accountId
                callback.onResult(apiResult, null)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<DeviceDto>) {
                val apiResult = Communication.ApiResult(networkResponse)
                apiResult.tag = accountId
                // If a response arrives but is not marked successful, its model is ignored and the
                // callback gets the failure-describing ApiResult with a null gateway. onError
                // likewise passes null as the device.
                val deviceDto = if (networkResponse.isSuccessful) networkResponse.model else null
                val ethernetGateway = if (deviceDto != null) Device2.createFromBase(deviceDto, accountId) as EthernetGateway else null
                callback.onResult(apiResult, ethernetGateway)
            }
        })
    }

    override fun sendMessage(serialNumber: String, name: String, callback: Communication.ResultCallback) {
        val accountId = accountManager.getSelectedAccountId()
        vkpRemoteServicesV6.renameDevice(accountId, serialNumber, UpdateNameBody(name), wrapVoidCallback(accountId, callback))
    }

    override fun sendCommand(serialNumber: String, callback: Communication.ResultCallback) {
        val accountId = accountManager.getSelectedAccountId()
        vkpRemoteServicesV6.deleteDevice(accountId, serialNumber, wrapVoidCallback(accountId, callback))
    }

    override fun sendEvent(serialNumber: String, callback: Communication.ResultCallback) {
        val accountId = accountManager.getSelectedAccountId()
        vkpRemoteServicesV6.logSuccessfulPairingOfOfflineGDO(accountId, serialNumber, wrapVoidCallback(accountId, callback))
    }

    /**
     * Builds the RequestCallback shared by body-less requests. Both paths wrap the response or
     * throwable in an ApiResult tagged with accountId and call the single-argument onResult, so
     * callers can tell the outcome only from the ApiResult.
     */
    private fun wrapVoidCallback(accountId: String, callback: Communication.ResultCallback): RequestCallback<Void> {
        return object : RequestCallback<Void>() {
            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                val result = Communication.ApiResult(networkResponse)
                result.tag = accountId
                callback.onResult(result)
            }

            override fun onError(throwable: Throwable) {
                val result = Communication.ApiResult(throwable)
                result.tag = accountId
                callback.onResult(result)
            }
        }
    }
}
