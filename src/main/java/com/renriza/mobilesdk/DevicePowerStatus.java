/*
 * Holds a device's battery, solar and power-state readings parsed by Gson, and answers questions
 * about them, such as whether the battery is charging or too low for a firmware update. The
 * numeric readings are nullable Integers, and the public checks treat null as false. The
 * package-private validators take int and define the accepted ranges. The three enums map the
 * device's short JSON strings to constants, and the string setters parse those same strings
 * through Gson.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DevicePowerStatus {
    /**
     * 255 lies outside the 0 to 100 range that isBattLvValueValid accepts, so a battery reported
     * this way never counts as having a valid level.
     */
    private static final int BATTERY_LEVEL_UNINSTALLED = 255;

    public enum PowerSource {
        @Expose @SerializedName("AC") AC,
        @Expose @SerializedName("BATT") BATTERY,
        @Expose @SerializedName("SOLAR") SOLAR,
        /**
         * The JSON string contains a plus sign, so this constant can only be matched through its
         * serialized name and not its Java name.
         */
        @Expose @SerializedName("SOLAR+BATT") SOLAR_PLUS_BATTERY
    }

    public enum ShutdownReason {
        @Expose @SerializedName("battLow") BATTERY_LOW,
        @Expose @SerializedName("battOverheat") BATTERY_OVERHEAT,
        @Expose @SerializedName("battCold") BATTERY_COLD
    }

    public enum SleepMode {
        @Expose @SerializedName("FP") FULL_POWER,
        @Expose @SerializedName("FP_BOOT") FULL_POWER_BOOT,
        @Expose @SerializedName("LPDS") LOW_POWER_DEEP_SLEEP
    }

    @Expose
    @SerializedName("battTmp")
    private Integer battTmp;
    @Expose
    @SerializedName("battChrgMw")
    private Integer battChrgMw;
    @Expose
    @SerializedName("solarPwrMw")
    private Integer solarPwrMw;
    @Expose
    @SerializedName("battLv")
    private Integer battLv;
    @Expose
    @SerializedName("battLvThFwUpg")
    private Integer battLvThFwUpg;

    @Expose
    @SerializedName("pwrSrc")
    private PowerSource pwrSrc;
    @Expose
    @SerializedName("sleepMode")
    private SleepMode sleepMode;
    @Expose
    @SerializedName("shutdownReason")
    private ShutdownReason shutdownReason;

    /**
     * True if the device's battery level is at or below the threshold required for a firmware
     * update; false if either value is not valid.
     */
    public boolean batteryTooLowToUpdateFirmware() {
        // Example: level 20 with threshold 25 gives true, and so does 25 with 25. A threshold of 0
        // or 100 is invalid, so the result is then false whatever the level.
        if (!hasValidBatteryLevel()) return false;
        if (!hasValidFirmwareUpgradeBatteryLevelThreshold()) return false;
        return battLv <= battLvThFwUpg;
    }

    public Integer getBattTmp() {
        return battTmp;
    }

    public Integer getBatteryChargeMw() {
        return battChrgMw;
    }

    public Integer getBatteryLevel() {
        return battLv;
    }

    public Integer getBatteryLevelThresholdForFirmwareUpgrade() {
        return battLvThFwUpg;
    }

    public PowerSource getPowerSource() {
        return pwrSrc;
    }

    public ShutdownReason getShutdownReason() {
        return shutdownReason;
    }

    public SleepMode getSleepMode() {
        return sleepMode;
    }

    public Integer getSolarPowerMw() {
        return solarPwrMw;
    }

    public boolean hasValidBatteryLevel() {
        return battLv != null && isBattLvValueValid(battLv);
    }

    public boolean hasValidFirmwareUpgradeBatteryLevelThreshold() {
        return battLvThFwUpg != null && isBattLvThFwUpgValueValid(battLvThFwUpg);
    }

    boolean isBattChrgMwValueValid(int battChrgMw) {
        return battChrgMw >= 0;
    }

    boolean isBattLvThFwUpgValueValid(int battLvThFwUpg) {
        // Both 0 and 100 are excluded, so a valid threshold lies between 1 and 99, while a battery
        // level may be anything from 0 to 100 inclusive.
        return battLvThFwUpg > 0 && battLvThFwUpg < 100;
    }

    boolean isBattLvValueValid(int battLv) {
        return battLv >= 0 && battLv <= 100;
    }

    public boolean isBatteryCharging() {
        // Null and 0 mW both mean not charging; only a positive charge power counts.
        return battChrgMw !=null && battChrgMw > 0;
    }

    boolean isBatteryUninstalledOrBroken(int battLv) {
        return battLv == BATTERY_LEVEL_UNINSTALLED;
    }

    public boolean isSolarCellProducing() {
        return solarPwrMw != null && solarPwrMw > 0;
    }

    boolean isSolarPwrMwValueValid(int solarPwrMw) {
        return solarPwrMw >= 0;
    }

    // ======================
    // package private setters

    void setBattTmp(Integer value) {
        battTmp = value;
    }

    void setBatteryChargeMw(Integer value) {
        battChrgMw = value;
    }

    void setBatteryLevel(Integer value) {
        battLv = value;
    }

    void setBatteryLevelThresholdForFirmwareUpgrade(Integer value) {
        battLvThFwUpg = value;
    }

    void setPowerSource(PowerSource source) {
        pwrSrc = source;
    }

    void setPowerSource(String source) {
        // The string is parsed as JSON by the shared Gson instance, so it is matched against the
        // serialized names such as BATT, not the constant names such as BATTERY. The other two
        // string setters work the same way.
        pwrSrc = GsonUtils.getGson().fromJson(source, PowerSource.class);
    }

    void setShutdownReason(ShutdownReason reason) {
        shutdownReason = reason;
    }

    void setShutdownReason(String reason) {
        shutdownReason = GsonUtils.getGson().fromJson(reason, ShutdownReason.class);
    }

    void setSleepMode(SleepMode mode) {
        sleepMode = mode;
    }

    void setSleepMode(String mode) {
        sleepMode = GsonUtils.getGson().fromJson(mode, SleepMode.class);
    }

    void setSolarPowerMw(Integer value) {
        solarPwrMw = value;
    }
}
