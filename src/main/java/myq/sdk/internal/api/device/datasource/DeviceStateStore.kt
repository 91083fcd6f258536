package myq.sdk.internal.api.device.datasource

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import myq.sdk.common.DoorState

abstract class DeviceStateStore<State, Event> {

    /**
     * Per-id entries of door states, polling policy and holder. ConcurrentHashMap rejects null
     * keys and values. Callers get the live map, so their changes affect this store.
     */
    val stateMap: ConcurrentHashMap<String, Triple<List<DoorState>, PollingPolicy, DeviceStateHolder>> =
        ConcurrentHashMap()

    abstract fun resetStates()

    abstract fun setState(state: State)

    abstract fun setStates(data: List<State>)

    abstract val events: Flow<Event>

    abstract val currentState: Triple<String?, PollingPolicy, DeviceStateHolder?>
}
