/*
 * Holds the face identity push-notification flag, mapped from the JSON key "push", and treats an
 * absent value as disabled.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Push notification settings for face identity
 */
public class FaceIdentityNotification {

	@Expose
	@SerializedName("push")
	private Boolean pushEnabled;

	public boolean isPushEnabled() {
		if (pushEnabled==null) {
			return false;
		}
		return pushEnabled;
	}

	public void setPushEnabled(boolean enabled) {
		// The null test keeps the comparison from unboxing null. The end result always matches a
		// plain assignment.
		if (pushEnabled==null || pushEnabled!=enabled) {
			pushEnabled = enabled;
		}
	}
}
