/*
 * Holds a device's power status as Gson reads it from JSON: battery charge and solar readings,
 * battery level and its firmware-upgrade threshold, power source, shutdown reason and sleep mode.
 * The enum constants carry @SerializedName, so wire strings such as "BATT" or "LPDS" map to named
 * constants. Package-private setters let same-package code fill fields after parsing, and the two
 * String setters reuse the shared Gson instance to turn a raw wire value into an enum. The two
 * is-methods derive yes/no flags from the numeric readings.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Device power status.
 */
public class DevicePower {

	/**
	 * Indicates the device power source
	 */
	public enum PowerSource {
		@Expose
		@SerializedName("AC")
		AC,
		@Expose
		@SerializedName("BATT")
		BATTERY,
		@Expose
		@SerializedName("SOLAR")
		SOLAR,
		@Expose
		@SerializedName("SOLAR+BATT")
		SOLAR_PLUS_BATTERY
	}

	/**
	 * Indicates what kind of issue caused the device to shut down
	 */
	public enum ShutdownReason {
		@Expose
		@SerializedName("battLow")
		BATTERY_LOW,
		@Expose
		@SerializedName("battOverheat")
		BATTERY_OVERHEAT,
		@Expose
		@SerializedName("battCold")
		BATTERY_COLD
	}

	/**
	 * Describes the device's sleep mode
	 */
	public enum SleepMode {
		@Expose
		@SerializedName("FP")
		FULL_POWER,
		@Expose
		@SerializedName("FP_BOOT")
		FULL_POWER_BOOT,
		@Expose
		@SerializedName("LPDS")
		LOW_POWER_DEEP_SLEEP
	}

	@Expose
	@SerializedName("battChrgMw")
	private Integer batteryChargeMw;

	@Expose
	@SerializedName("battLv")
	private Integer batteryLevel;

	@Expose
	@SerializedName("battLvThFwUpg")
	private Integer batteryLevelThresholdForFirmwareUpgrade;

	@Expose
	@SerializedName("pwrSrc")
	private PowerSource powerSource;

	@Expose
	@SerializedName("shutdownReason")
	private ShutdownReason shutdownReason;

	@Expose
	@SerializedName("sleepMode")
	private SleepMode sleepMode;

	@Expose
	@SerializedName("solarPwrMw")
	private Integer solarPowerMw;

	void setBatteryChargeMw(Integer batteryChargeMw) {
		this.batteryChargeMw = batteryChargeMw;
	}

	void setBatteryLevel(Integer batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	void setBatteryLevelThresholdForFirmwareUpgrade(Integer batteryLevelThresholdForFirmwareUpgrade) {
		this.batteryLevelThresholdForFirmwareUpgrade = batteryLevelThresholdForFirmwareUpgrade;
	}

	void setPowerSource(String powerSource) {
		this.powerSource = GsonUtils.getGson().fromJson(powerSource, PowerSource.class);
	}

	void setSleepMode(String sleepMode) {
		this.sleepMode = GsonUtils.getGson().fromJson(sleepMode, SleepMode.class);
	}

	public Integer getBatteryChargeMw() {
		return batteryChargeMw;
	}

	public Integer getBatteryLevel() {
		return batteryLevel;
	}

	public Integer getBatteryLevelThresholdForFirmwareUpgrade() {
		return batteryLevelThresholdForFirmwareUpgrade;
	}

	public PowerSource getPowerSource() {
		return powerSource;
	}

	public ShutdownReason getShutdownReason() {
		return shutdownReason;
	}

	public SleepMode getSleepMode() {
		return sleepMode;
	}

	public Integer getSolarPowerMw() {
		return solarPowerMw;
	}

	/**
	 * The null test runs first because unboxing a null Integer would throw. A null or zero reading
	 * means not charging, and only a positive value such as 150 returns true.
	 */
	public boolean isBatteryCharging() {
		return batteryChargeMw != null && batteryChargeMw > 0;
	}

	/**
	 * Same rule as isBatteryCharging: only a positive, non-null solar reading counts as producing.
	 */
	public boolean isSolarCellProducing() {
		return solarPowerMw != null && solarPowerMw > 0;
	}

}
