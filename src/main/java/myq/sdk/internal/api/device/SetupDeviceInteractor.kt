/*
 * Implements the device remote API by turning callback-based network calls into suspending ones
 * and mapping their outcomes to SDK result types. Settings come from the first unpaired VKP
 * gateway known to the device manager, checked through the Tend service. Removal sends a device
 * command. Status picks a VKP listener or a v6 serial-number fetch by device type, then either
 * classifies the error or, on success, waits for subscriptions before reading the gateway from the
 * device manager.
 */
package myq.sdk.internal.api.device

import kotlinx.coroutines.suspendCancellableCoroutine
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.method.BaseCommunicationMethod
import myq.sdk.common.misc.communication.method.v6.api.CommunicationApi
import myq.sdk.common.misc.tend.TendService
import myq.sdk.common.misc.utils.awaitSubscriptions
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.EthernetGateway
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.device.model.DeviceGatewayResult
import myq.sdk.external.api.device.model.DeviceStatusResult
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.ApiResult as InternalApiResult

class SetupDeviceInteractor(
  private val networkClient: ApiCommunicator = MyQTools.networkClient,
  private val deviceManager: DeviceManager = MyQTools.deviceManager,
  private val tendSDKManager: TendService = MyQTools.tendSDKManager,
) : DeviceRemoteApi {

  override suspend fun getDeviceSettings(): DeviceStatusResult {
    return deviceManager.gatewayDevices
      .filter(::isUnpairedGateway)
      .ifEmpty { return DeviceStatusResult.DeviceStatusEmpty }
      .let { devices ->
        val device = devices.first()
        // The service name serves as the serial for the Tend lookup, while a success result
        // reports the device's own serialNumber.
        val serialNumber = DeviceProperties.getServiceName(device)
        if (serialNumber.isEmpty()) {
          return DeviceStatusResult.DeviceStatusError("Empty camera serial number")
        }
        return when (val status = tendSDKManager.fetchDeviceStatus(serialNumber)) {
          is ApiResult.Failure -> DeviceStatusResult.DeviceStatusError((status.errorType).resolveErrorCode())
          is ApiResult.Success -> DeviceStatusResult.DeviceStatusSuccess(
            serialNumber = device.serialNumber,
            online = status.data.isOnline,
          )
        }
      }
  }

  override suspend fun removeDevice(serialNumber: String): InternalApiResult<String, Unit> {
    val response =
      suspendCancellableCoroutine<Communication.ApiResult> {
        networkClient.deviceCommandApi.sendCommand(serialNumber, CommandResponseResumer(it))
      }
    // isEmptyError being true means the command reported no error, so it maps to Success;
    // otherwise the error message is passed through.
    return when (response.isEmptyError) {
      true -> InternalApiResult.Success(Unit)
      else -> InternalApiResult.Error(response.errorMessage)
    }
  }

  override suspend fun getDeviceStatus(
    serialNumber: String,
    deviceType: String,
  ): DeviceGatewayResult {
    // Only the exact, case-sensitive string "vkpgateway" takes the listener path; every other type
    // goes through the v6 serial-number fetch.
    val isVirtualGateway = deviceType == "vkpgateway"
    val response =
      when (isVirtualGateway) {
        true -> sendVkpRequest(networkClient.deviceCommandApi, serialNumber)
        false -> sendGatewayRequest(networkClient.v6DeviceApi, serialNumber)
      }
    return when (response.isEmptyError) {
      false -> {
        when {
          // Checked before the login case, so any code containing 310, such as "310" or "E3100",
          // yields Empty even if it is also a login error.
          isCode310Error(response) -> DeviceGatewayResult.DeviceGatewayEmpty
          response.isLoginError -> DeviceGatewayResult.DeviceHubError(
            returnCode = response.errorCode,
            owningPartner = response.partnerName,
            errorMessage = response.errorMessage,
          )
          else -> DeviceGatewayResult.DeviceGatewayUnset
        }
      }
      else -> {
        // The lookup below runs only after the device manager's subscriptions complete.
        deviceManager.awaitSubscriptions()
        // Success requires the serial to resolve to an online EthernetGateway; a missing device, a
        // different type or an offline gateway all give Unset.
        deviceManager
          .findDevice(serialNumber)
          ?.let { it as? EthernetGateway }
          ?.takeIf { it.isOnline }
          ?.let { DeviceGatewayResult.DeviceGatewaySuccess(it) }
          ?: DeviceGatewayResult.DeviceGatewayUnset
      }
    }
  }

  /**
   * Unpaired means a VKP gateway with no service tags and no service flag set.
   */
  private fun isUnpairedGateway(device: Device2): Boolean {
    // All three checks must hold, so a VKP gateway with tags or the flag set counts as paired and
    // is skipped.
    return DeviceProperties.isGatewayVkp(device) &&
      !DeviceProperties.hasServiceTags(device) &&
      !DeviceProperties.isServiceFlagSet(device)
  }

  private fun isCode310Error(response: Communication.ApiResult): Boolean {
    return response.errorCode.contains("310")
  }

  private suspend fun sendVkpRequest(
    communicationApi: CommunicationApi,
    serialNumber: String,
  ): Communication.ApiResult {
    // The first result the registered listener delivers completes this call through
    // VkpResponseResumer.
    return suspendCancellableCoroutine { continuation ->
      communicationApi.registerListener(serialNumber, VkpResponseResumer(continuation))
    }
  }

  private suspend fun sendGatewayRequest(
    method: BaseCommunicationMethod,
    serialNumber: String,
  ): Communication.ApiResult {
    return suspendCancellableCoroutine { continuation ->
      method.fetchBySerialNumber(serialNumber, GatewayResponseResumer(continuation))
    }
  }
}
