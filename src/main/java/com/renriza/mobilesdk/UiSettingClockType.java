/*
 * Clock formats for the user UI settings, each tied to the number 12 or 24 that is stored in JSON.
 */
package com.renriza.mobilesdk;

public enum UiSettingClockType {
    CLOCK_12HR(12),
    CLOCK_24HR(24);

    private final int intValue;

    UiSettingClockType(int intValue) { this.intValue = intValue; }

    /**
     * Any other number, such as 0, maps to null.
     */
    public static UiSettingClockType clockTypeForIntValue(int i) {
        switch (i){
            case 12: return CLOCK_12HR;
            case 24: return CLOCK_24HR;
            default: return null;
        }
    }

    public int getIntValue() { return intValue; }
}
