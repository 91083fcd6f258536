/*
 * Builds per-device service status from a JSON object. It reads the "deviceId" string and, under
 * "current", deserializes the "HIGHLIGHT_VIDEO" and "CAM_FD_CLOUD_FR" entries with Gson into their
 * status types.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;

/**
 * Status of all of the services
 */
public class ServiceStatusFull {

	private String deviceId;
	private HighlightServiceStatus highlightServiceStatus;
	private FdfrServiceFeatureStatus fdfrServiceStatus;

	void parseJson(JsonObject json) {
		if (json!=null) {
			try {
				// A missing "deviceId" makes get return null and this call throw. The catch only
				// logs the error, so both service statuses then stay null.
				deviceId = json.get("deviceId").getAsString();

				JsonObject current = json.getAsJsonObject("current");
				if (current!=null) {
					// When a key is absent under "current", Gson receives null and the matching
					// status stays null.
					highlightServiceStatus = GsonUtils.getGson().fromJson(current.get("HIGHLIGHT_VIDEO"), HighlightServiceStatus.class);
					fdfrServiceStatus = GsonUtils.getGson().fromJson(current.get("CAM_FD_CLOUD_FR"), FdfrServiceFeatureStatus.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	public FdfrServiceFeatureStatus getFdfrServiceFeatureStatus() {
		return fdfrServiceStatus;
	}

	public HighlightServiceStatus getHighlightServiceStatus() {
		return highlightServiceStatus;
	}

}
