/*
 * Lock states whose broadcast action is a fixed prefix plus the state word. toString returns that
 * word, and it matches each @SerializedName, so Gson and fromAction use the same strings.
 * fromAction removes the prefix and compares the rest with each constant's toString. For example,
 * "com.veldetro.bluetooth.bluetooth.unlocked" leaves "unlocked" and returns UNLOCK. Any string
 * that does not match gives UNKNOWN, and a null action throws.
 */
package com.veldetro.bluetooth.peripherals.lock;

import com.veldetro.bluetooth.peripherals.PeripheralState;
import com.google.gson.annotations.SerializedName;

public enum LockState implements PeripheralState {
    @SerializedName("locked")   LOCK("locked"),
    @SerializedName("unlocked") UNLOCK("unlocked"),
    @SerializedName("unknown")  UNKNOWN("unknown")
    ;

    /**
     * Cached once so that fromAction does not copy the array on every call.
     */
    static final LockState[] VALUES = LockState.values();
    private final String action;
    private final String state;

    LockState(String state) {
        // Example: LOCK gets "com.veldetro.bluetooth.bluetooth.locked" as its action.
        this.action = "com.veldetro.bluetooth.bluetooth.".concat(state);
        this.state = state;
    }

    public static LockState fromAction(String action) {
        // replaceFirst takes a regular expression, and only the first occurrence of the prefix is
        // removed.
        String state = action.replaceFirst("com.veldetro.bluetooth.bluetooth.","");
        for (LockState lockState : VALUES) {
            if (lockState.toString().equals(state)) {
                return lockState;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public String toString() {
        return state;
    }
}
