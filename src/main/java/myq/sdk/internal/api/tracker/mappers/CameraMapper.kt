/*
 * Maps camera settings analytics data to two properties, the camera name and the motion recording
 * setting as text.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker

internal class CameraMapper {
    fun mapCamera(data: DeviceAnalyticsTracker.CameraSettingsAnalyticsDto): Map<String, String?> {
        return mapOf(
            "camera_name" to data.cameraName,
            "motion_recording" to data.motionRecording.toString(),
        )
    }

    companion object
}
