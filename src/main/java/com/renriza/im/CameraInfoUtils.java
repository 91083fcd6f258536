package com.renriza.im;

/**
 * Helpers for the camera settings the app sends.
 */
public class CameraInfoUtils {

	/**
	 * True when the value has no fractional part, e.g. 15.0, so it can be sent without decimals.
	 */
	public static boolean isZeroAfterDecimal(double value) {
		return value == Math.rint(value) && !Double.isInfinite(value);
	}
}
