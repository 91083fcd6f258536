/*
 * Adapts a device-result callback to a suspended coroutine, resuming the waiting caller with the
 * API result handed to onResult.
 */
package myq.sdk.internal.api.device

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import myq.sdk.common.misc.communication.method.BaseCommunicationMethod
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.EthernetGateway

internal class GatewayResponseResumer(
  private val continuation: CancellableContinuation<Communication.ApiResult>,
) : BaseCommunicationMethod.DeviceResultCallback {
  /**
   * The gateway argument is dropped, and the callback must fire at most once, because resuming a
   * continuation twice throws IllegalStateException.
   */
  override fun onResult(response: Communication.ApiResult, device: EthernetGateway?) {
    continuation.resume(response)
  }
}
