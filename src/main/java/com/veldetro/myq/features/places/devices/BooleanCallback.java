package com.veldetro.myq.features.places.devices;

/**
 * Receives a boolean result.
 */
public interface BooleanCallback {
	/**
	 * The flag reports whether the operation succeeded.
	 */
	public void onResult(boolean success);
}
