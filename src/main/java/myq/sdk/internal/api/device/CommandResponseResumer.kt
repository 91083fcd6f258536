/*
 * Bridges a callback-style command API to coroutines, resuming the waiting caller with the single
 * result passed to onResult.
 */
package myq.sdk.internal.api.device

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import myq.sdk.data.model.communication.Communication

internal class CommandResponseResumer(
  private val continuation: CancellableContinuation<Communication.ApiResult>,
) : Communication.ResultCallback {
  override fun onResult(response: Communication.ApiResult) {
    continuation.resume(response)
  }
}
