package com.veldetro.myq.features.places.devices

/**
 * The motion settings of a camera as last loaded or saved: recording on, sensitivity (1-5) and
 * person detection; a failed save puts the controls back to these.
 */
data class CachedSettings(
    val isMotionRecordingEnabled: Boolean,
    val sensitivity: Int,
    val isPeopleDetectionEnabled: Boolean
)
