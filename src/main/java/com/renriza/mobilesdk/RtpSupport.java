package com.renriza.mobilesdk;

/**
 * Three states, so a capability the device never reported stays distinct from NO.
 */
public enum RtpSupport {
	
	/**
	 * Device does not know if it supports RTP.
	 */
	UNKNOWN,
	
	/**
	 * Device does not support RTP.
	 */
	NO,
	
	/**
	 * Device does support RTP.
	 */
	YES,
}
