package myq.sdk.data.model

import com.veldetro.network.framework.model.ruleservice.Rule
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.property.alert.lookupName

class DeviceInfo2 : Rule {

    /**
     * The serial number of the device the alert is for.
     */
    var deviceId2: String = ""
    var deviceType: DeviceType3 = DeviceType3.UNKNOWN

    /**
     * The alert's id, which is Rule's deviceId (the id an alert's update names).
     */
    var id: String
        get() = deviceId
        set(value) {
            deviceId = value
        }
    var linkedAlertId: String = ""
    var stopped: Boolean = false
    var motionDetected: Boolean = false
    var keyDelivery: Boolean = false
    var pushNotification: Boolean = false
    var emailNotification: Boolean = false
    var notificationDelayMinutes: Int = 0

    /**
     * Set when the alert covers the whole day on every day.
     */
    var allDay: Boolean = false

    val alertDescription: String
        get() {
            // Recomputed on every read, so it follows later changes to this object.
            return lookupName()
        }

    constructor() : super()

    /**
     * Null arguments become empty strings. Description and type are stored in Rule's description
     * and summary fields.
     */
    constructor(deviceId: String?, description: String?, type: String?, deviceType: DeviceType3) : super() {
        this.deviceId2 = deviceId ?: ""
        ruleDescription = description ?: ""
        summary = type ?: ""
        this.deviceType = deviceType
    }

}
