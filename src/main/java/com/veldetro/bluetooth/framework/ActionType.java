/*
 * Lists the kinds of state change a broadcast can carry, and turns an ordinal sent as an intent
 * extra back into its constant.
 */
package com.veldetro.bluetooth.framework;

public enum ActionType {
    ACTION_TYPE_UNKNOWN,
    ACTION_TYPE_BLUETOOTH_STATE,
    ACTION_TYPE_LOCK_STATE,
    ACTION_TYPE_INITIAL_LOCK_STATE,
    ACTION_TYPE_ENCRYPTED_STATE,
    ACTION_TYPE_SCAN_RESULT;

    private static final ActionType[] VALUES = values();

    public static ActionType fromOrdinal(int ordinal) {
        return VALUES[ordinal];
    }
}
