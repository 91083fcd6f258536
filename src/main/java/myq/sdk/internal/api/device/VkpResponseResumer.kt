/*
 * Adapts the device-result callback used for VKP listeners to a coroutine, resuming the waiting
 * caller with the API result from onResult.
 */
package myq.sdk.internal.api.device

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import myq.sdk.common.misc.communication.method.BaseCommunicationMethod
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.EthernetGateway

internal class VkpResponseResumer(
  private val continuation: CancellableContinuation<Communication.ApiResult>,
) : BaseCommunicationMethod.DeviceResultCallback {
  /**
   * The gateway argument is ignored, and only the first result may arrive, because a second resume
   * of the continuation throws IllegalStateException.
   */
  override fun onResult(response: Communication.ApiResult, device: EthernetGateway?) {
    continuation.resume(response)
  }
}
