/*
 * Read-only holder for one Wi-Fi network that the device reports during setup. Gson fills it from
 * the JSON keys secure, securityProtocol, ssid and strength, and it has getters only.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceSetupVisibleWifi {

	@Expose
	@SerializedName("secure")
	private boolean secure;

	@Expose
	@SerializedName("securityProtocol")
	private String securityProtocol;

	@Expose
	@SerializedName("ssid")
	private String ssid;

	@Expose
	@SerializedName("strength")
	private int strength;

	public boolean getSecure() {
		return secure;
	}

	public String getSecurityProtocol() {
		return securityProtocol;
	}

	public String getSsid() {
		return ssid;
	}

	public int getStrength() {
		return strength;
	}
}
