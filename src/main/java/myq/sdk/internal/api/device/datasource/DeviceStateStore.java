package myq.sdk.internal.api.device.datasource;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Triple;
import kotlinx.coroutines.flow.Flow;

import myq.sdk.common.DoorState;

public abstract class DeviceStateStore<State, Event> {

    /**
     * Per-id entries of door states, polling policy and holder. ConcurrentHashMap rejects null
     * keys and values.
     */
    private final ConcurrentHashMap<String, Triple<List<DoorState>, PollingPolicy, DeviceStateHolder>> stateMap =
            new ConcurrentHashMap<>();

    /**
     * Returns the live map, so changes made by callers affect this store.
     */
    public final ConcurrentHashMap<String, Triple<List<DoorState>, PollingPolicy, DeviceStateHolder>> getStateMap() {
        return stateMap;
    }

    public abstract void resetStates();

    public abstract void setState(State state);

    public abstract void setStates(List<? extends State> states);

    public abstract Flow<Event> getEvents();

    public abstract Triple<String, PollingPolicy, DeviceStateHolder> getCurrentState();
}
