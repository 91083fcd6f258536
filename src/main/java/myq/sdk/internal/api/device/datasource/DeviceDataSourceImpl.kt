/*
 * Polls the device manager in a loop while the shared flow has subscribers. Each successful device
 * list is emitted and handed to the store. The pause between polls is set by delayExecution.
 */
package myq.sdk.internal.api.device.datasource

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.isActive
import myq.sdk.common.misc.DeviceManager
import myq.sdk.data.model.Device2

internal class DeviceDataSourceImpl(
	private val deviceManager: DeviceManager,
	coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : DeviceDataSource<Device2>(DeviceStoreImpl(), coroutineScope) {

	/**
	 * On any upstream error the store is cleared. With replay 0, late subscribers wait for the
	 * next poll, and polling stops when the last subscriber leaves.
	 */
	private val devices: SharedFlow<List<Device2>> =
			flow {
				if (!currentCoroutineContext().isActive)
					return@flow

				var devices = awaitDevices()

				while (true) {
					devices?.let {
						emit(it)
						handler.setStates(it)
					}

					// Waits currentDelay, which policy events can change or end early.
					delayExecution()

					if (!currentCoroutineContext().isActive)
						break

					devices = awaitDevices()
				}
			}
					.catch { handler.resetStates() }
					.shareIn(
							coroutineScope,
							SharingStarted.WhileSubscribed(),
							0,
					)

	override val data: SharedFlow<List<Device2>>
		get() = devices

	/**
	 * suspendCoroutine allows one resume per call, so each refreshDevices callback must arrive
	 * once.
	 */
	private suspend fun awaitDevices(): List<Device2>? =
			suspendCoroutine { continuation ->
				deviceManager.refreshDevices { result, devices ->
					continuation.resume(
							if (!result.isEmptyError) {
								// This error code also clears the store. Every error returns null,
								// so the loop skips that round and keeps polling.
								if (result.errorCode == "404.401")
									handler.resetStates()

								null
							} else {
								devices
							}
					)
				}
			}
}
