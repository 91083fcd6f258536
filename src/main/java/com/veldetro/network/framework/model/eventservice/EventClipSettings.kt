/*
 * Describes a camera clip, read from the camera_state object of a CameraEvent, with sound and
 * motion flags, start and end times, activity zone ids and two URLs. The URL strings default to
 * empty, while the times and zone list default to null.
 */
package com.veldetro.network.framework.model.eventservice

import com.google.gson.annotations.SerializedName
import java.util.Calendar

class EventClipSettings {
    @SerializedName("has_sound")
    private var hasSound = false

    @SerializedName("has_motion")
    private var hasMotion = false

    @SerializedName("start_time")
    private var startTime: Calendar? = null

    @SerializedName("end_time")
    private var endTime: Calendar? = null

    @SerializedName("activity_zone_ids")
    private var activityZoneIds: List<String>? = null

    @SerializedName("app_url")
    private var appUrl: String? = ""

    @SerializedName("animated_image_url")
    private var animatedImageUrl: String? = ""

    companion object
}
