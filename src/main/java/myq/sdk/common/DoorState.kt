/*
 * Maps device states to integer codes and text labels and back, and gives the target states a
 * command can move a device into. fromIntValue and fromStringValue turn raw values into a state,
 * falling back to UNKNOWN. getCommandStates gives the command targets for a state, and
 * isIntermediate tells whether a state is a transition still under way.
 */
package myq.sdk.common

/**
 * Integer codes are all distinct, but several states share the same label. fromStringValue returns
 * the first declared of those, so the later ones cannot be got from text.
 */
enum class DoorState private constructor(val intValue: Int, val stringValue: String) {
    NOT_INITIALIZED(0, ""),
    UNKNOWN(-1, "unknown"),
    OFFLINE(10, ""),
    OPEN(1, "open"),
    OPENING(4, "opening"),
    CLOSING(5, "closing"),
    CLOSED(2, "closed"),
    STOPPED(3, "stopped"),
    MOVING(8, "moving"),
    POSILOCK_DOWN(6, ""),
    AUTO_REVERSE(7, ""),
    NOT_CLOSED_TILT_SWITCH(9, ""),
    OFF(20, "Off"),
    ON(21, "On"),
    LOCKED(30, "locked"),
    UNLOCKED(31, "unlocked"),
    LIVE_STREAM_PLAYING(15, ""),
    LIVE_STREAM_STOPPED(16, ""),
    BLUETOOTH_NOT_SUPPORTED(100, ""),
    BLUETOOTH_OFF(101, ""),
    BLUETOOTH_LOCATION_NOT_ENABLED(102, ""),
    BLUETOOTH_SCANNING(103, ""),
    BLUETOOTH_DEVICE_DISCOVERED(104, ""),
    BLUETOOTH_SCAN_TIMEOUT(105, ""),
    BLUETOOTH_CONNECTING(106, ""),
    BLUETOOTH_CONNECT_FAILURE(107, ""),
    BLUETOOTH_CONNECTED(108, ""),
    BLUETOOTH_DISCONNECTED(109, ""),
    BLUETOOTH_ENABLED(110, ""),
    ENCRYPTED_PIPE_ENABLED(111, "");

    /**
     * Compares by identity, which is enough because enum constants are singletons; with no
     * arguments it returns false.
     */
    fun isState(vararg states: DoorState): Boolean {
        for (state in states) {
            if (state === this) {
                return true
            }
        }
        return false
    }

    companion object {

        private val intermediateDoorStates = listOf<DoorState>(
            OPENING, CLOSING, MOVING
        )

        /**
         * A null or unmatched code gives UNKNOWN; for example, 4 gives OPENING and 11 gives
         * UNKNOWN. Codes are unique, so the scan order never matters.
         */
        fun fromIntValue(integer: Int?): DoorState {
            for (state in DoorState.values()) {
                if (integer != null && state.intValue == integer) {
                    return state
                }
            }
            return UNKNOWN
        }

        /**
         * Matches labels ignoring case, so "OFF" and "off" both give OFF; a null value matches no
         * label and yields UNKNOWN.
         */
        fun fromStringValue(value: String?): DoorState {
            for (state in DoorState.values()) {
                if (state.stringValue.equals(value, ignoreCase = true)) {
                    return state
                }
            }
            return UNKNOWN
        }

        // States the device can be commanded into from the given state; other states map to themselves.
        fun getCommandStates(state: DoorState): List<DoorState> {
            // Toggles map to one opposite target, so OPEN gives [CLOSED] and ON gives [OFF].
            // MOVING and UNKNOWN return several candidates instead, and any state not listed maps
            // to itself.
            var nextState: DoorState
            when (state) {
                OPEN, CLOSING, STOPPED -> nextState = CLOSED
                OPENING, CLOSED -> nextState = OPEN
                MOVING -> return listOf<DoorState>(OPEN, CLOSED)
                OFF -> nextState = ON
                ON -> nextState = OFF
                LOCKED -> nextState = UNLOCKED
                UNLOCKED -> nextState = LOCKED
                UNKNOWN -> return listOf<DoorState>(
                        CLOSED,
                        OPEN,
                        OFF,
                        ON,
                        LOCKED,
                        UNLOCKED
                )
                else -> nextState = state
            }
            return listOf<DoorState>(nextState)
        }

        /**
         * True only for OPENING, CLOSING and MOVING; STOPPED, for example, gives false.
         */
        fun isIntermediate(state: DoorState): Boolean {
            return intermediateDoorStates.contains(state)
        }

        /**
         * The states a device in this state is heading for, as getCommandStates gives them.
         */
        fun DoorState.toDoorStates(): List<DoorState> = getCommandStates(this)

        /**
         * True while a door is between states, so its target state is still to be seen.
         */
        fun DoorState.isDoorDevice(): Boolean = isIntermediate(this)
    }
}
