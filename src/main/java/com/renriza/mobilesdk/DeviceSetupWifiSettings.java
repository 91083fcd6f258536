/*
 * Request body for the device's Wi-Fi endpoint. The caller fills the ssid, password, security
 * protocol and WEP open flag through setters, and DeviceWifiSetupManager.updateWifi serializes it
 * under the annotated JSON keys.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceSetupWifiSettings {

	@Expose
	@SerializedName("password")
	private String password;

	@Expose
	@SerializedName("securityProtocol")
	private String securityProtocol;

	@Expose
	@SerializedName("ssid")
	private String ssid;

	/**
	 * Held as a Boolean so it can be absent, in which case isWepOpen reports false.
	 */
	@Expose
	@SerializedName("wepOpen")
	private Boolean wepOpen;

	public String getSecurityProtocol() {
		return securityProtocol;
	}

	public String getSsid() {
		return ssid;
	}

	public boolean isWepOpen() {
		return ( null == wepOpen ? false : wepOpen );
	}

	public void setPassword( String password ) {
		this.password = password;
	}

	public void setSecurityProtocol( String securityProtocol ) {
		this.securityProtocol = securityProtocol;
	}

	public void setSsid( String ssid ) {
		this.ssid = ssid;
	}

	public void setWepOpen( boolean wepOpen ) {
		this.wepOpen = wepOpen;
	}
}
