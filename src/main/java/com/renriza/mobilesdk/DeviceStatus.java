/*
 * Holds a device's online, deleted, firmware-upgrade, power and location state. The state is
 * either read by Gson from JSON or set from an integer bit field through setStatus. The Boolean
 * flags may stay null when their keys are absent, and each is-method reports null as false.
 * isAfterFirmwareUpdate latches: once setStatus or setFirmwareUpdateInProgress sees an upgrade it
 * turns true, and only setIsAfterFirmwareUpdate can clear it.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceStatus {

	private static final int DEVICE_FW_IN_UPGRADE            = 0x80000;
	private static final int OFFLINE                         = 1;
	private static final int ONLINE                          = 2;

	@Expose
	@SerializedName( "deleted" )
	private Boolean deleted;

	@Expose
	@SerializedName("geoLocation")
	private DeviceGeoLocation geoLocation;

	private boolean isAfterFirmwareUpdate = false;

	@Expose
	@SerializedName( "pwr" )
	private DevicePowerStatus mPower;

	@Expose
	@SerializedName( "online" )
	private Boolean online;

	@Expose
	@SerializedName( "upgradeInProgress" )
	private Boolean upgradeInProgress;

	public DeviceGeoLocation getGeoLocation() {
		return geoLocation;
	}

	public DevicePowerStatus getPower() {
		return mPower;
	}

	public boolean isAfterFirmwareUpdate() {
		return isAfterFirmwareUpdate;
	}

	boolean isDeleted() {
		return ( null == deleted ? false : deleted );
	}

	public boolean isFirmwareUpgradeInProgress() {
		return ( null == upgradeInProgress ? false : upgradeInProgress );
	}

	public boolean isOnline() {
		return ( null == online ? false : online );
	}

	void setDeleted( boolean deleted ) {

		this.deleted = deleted;
	}

	public void setFirmwareUpdateInProgress( boolean updateInProgress ) {
		this.upgradeInProgress = updateInProgress;

		if ( true == updateInProgress ) {
			isAfterFirmwareUpdate = true;
		}
	}

	public void setIsAfterFirmwareUpdate( boolean isAfterUpdate ) {
		this.isAfterFirmwareUpdate = isAfterUpdate;
	}

	void setOnline( boolean online ) {

		this.online = online;
	}

	void setPower( DevicePowerStatus pwr ) {
		this.mPower = pwr;
	}

	void setStatus( int status ) {
		// OFFLINE takes precedence over ONLINE: status 3 gives false, 2 gives true, and 0 (neither
		// bit set) gives false.
		online = ( 0 != ( status & OFFLINE ) ? false :  ( 0 != ( status & ONLINE ) ) );

		if ( 0 != ( status & DEVICE_FW_IN_UPGRADE ) ) {
			upgradeInProgress = true;
			isAfterFirmwareUpdate = true;
		} else {
			// This branch leaves isAfterFirmwareUpdate alone. For example, status 0x80002 followed
			// by status 2 ends with upgradeInProgress false, online true and isAfterFirmwareUpdate
			// still true.
			upgradeInProgress = false;
		}
	}
}
