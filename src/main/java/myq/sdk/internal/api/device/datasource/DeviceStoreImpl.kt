/*
 * Tracks door states and a polling policy for each device by id. Through a state flow it publishes
 * the entry with the smallest timeout as the current session.
 */
package myq.sdk.internal.api.device.datasource

import kotlinx.coroutines.flow.MutableStateFlow
import myq.sdk.common.DoorState.Companion.isDoorDevice
import myq.sdk.common.DoorState.Companion.toDoorStates

internal class DeviceStoreImpl : DeviceStateStore<DeviceDataSource2, Triple<String?, PollingPolicy, DeviceStateHolder?>>() {

	private val states: MutableStateFlow<Triple<String?, PollingPolicy, DeviceStateHolder?>> =
			MutableStateFlow(Triple(null, PollingPolicy.Disabled, null))

	/**
	 * An empty map gives (null, Minimal, null). Example: timeouts of 1000 and 5000 pick the 1000
	 * entry.
	 */
	override val currentState: Triple<String?, PollingPolicy, DeviceStateHolder?>
		get() =
			stateMap
					.minByOrNull { it.value.second.timeoutMillis }
					.let {
						Triple(
								it?.key,
								it?.value?.second ?: PollingPolicy.Minimal,
								it?.value?.third
						)
					}

	override val events: MutableStateFlow<Triple<String?, PollingPolicy, DeviceStateHolder?>>
		get() = states

	override fun setState(state: DeviceDataSource2) {
		stateMap[state.id] = Triple(
				state.deviceCommon.toDoorStates(),
				state.deviceCommands,
				state.stateHolder
		)

		// A state flow skips a value equal to the last one, so an unchanged session sends no new
		// event.
		states.value = currentState
	}

	override fun setStates(data: List<DeviceDataSource2>) {
		var hasUpdate = false

		stateMap.forEach { entry ->
			val exists = data.find { it.id == entry.key }

			exists?.let {
				// Drops devices whose current data matches one of their recorded door states.
				if (entry.value.first.contains(it.deviceCommon)) {
					stateMap.remove(entry.key)
					hasUpdate = true
				}
			}
		}

		data
				.filter { it.deviceCommon.isDoorDevice() }
				.forEach {
					val state = Triple(
							it.deviceCommon.toDoorStates(),
							it.deviceCommands,
							it.stateHolder
					)

					// Existing entries are kept, and a device dropped above is added again from
					// its current data.
					if (null == stateMap.putIfAbsent(it.id, state))
						hasUpdate = true
				}

		if (hasUpdate)
			states.value = currentState
	}

	override fun resetStates() {
		stateMap.clear()
		// The data source treats Minimal as a return to the default delay with no reset job.
		states.value = Triple(null, PollingPolicy.Minimal, null)
	}
}
