/*
 * Holds one camera event mapped from JSON by Gson, with each annotated field taking the key named
 * in its SerializedName. Callers read fields through public getters, while protected setters limit
 * writes in code to this class and its subclasses; Gson fills the fields by reflection. Two
 * computed flags classify the event from its type strings.
 */
package com.veldetro.network.framework.model.eventservice

import com.veldetro.network.framework.model.tendservices.TendMotionEvent
import com.google.gson.annotations.SerializedName
import java.util.Calendar

open class CameraEvent {
    @SerializedName("id")
    var id: String = ""
        protected set

    @SerializedName("event_at")
    var eventTime = Calendar.getInstance()
        protected set

    @SerializedName("device_id")
    var deviceId: String = ""
        protected set

    /**
     * Has no SerializedName, so Gson matches it by field name under its naming policy;
     * isCameraStateChange reads it.
     */
    var eventSubtype: String = ""

    @SerializedName("event_type")
    var eventType: String = ""
        protected set

    @SerializedName("event_by")
    var eventBy: String = ""
        protected set

    @SerializedName("source")
    var source: String = ""
        protected set

    @SerializedName("device_name")
    var deviceName: String = ""
        protected set

    @SerializedName("partner_id")
    private var partnerId = 0

    @SerializedName("partner_name")
    var partnerName: String = ""
        protected set

    var thumbnailUrl: String? = null
    var videoUrl: String = ""

    @SerializedName("is_video_url_expired")
    private var isVideoUrlExpired = false

    @SerializedName("place")
    private var place: String = ""
    private var label: String? = ""

    @SerializedName("scene_name")
    var sceneName: String = ""
        protected set

    @SerializedName("device_state")
    var deviceState: String = ""
        protected set
    private var caption: String? = ""

    @SerializedName("camera_state")
    private var cameraState: EventClipSettings? = null

    var serviceItems: List<TendMotionEvent>? = null

    /**
     * True if either the type or the subtype equals the state-change string in any letter case,
     * e.g. type EVENT with subtype MYQ_CAMERA_STATECHANGE.
     */
    val isCameraStateChange: Boolean
        get() = eventType.equals(
            "myq_camera_statechange",
            ignoreCase = true
        ) || eventSubtype.equals("myq_camera_statechange", ignoreCase = true)

    /**
     * Checks eventType only, so a scene subtype alone gives false.
     */
    val isSceneEvent: Boolean
        get() = eventType.equals("scene", ignoreCase = true) || eventType.equals(
            "scene_triggered",
            ignoreCase = true
        )

    companion object {
        private val EVENT_TYPE = "EVENT"
        private val SPECIAL_EVENT_TYPES =
            HashSet(listOf("rule", "nestcamera", "scene"))
    }
}
