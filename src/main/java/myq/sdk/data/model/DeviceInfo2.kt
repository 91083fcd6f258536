package myq.sdk.data.model

import com.veldetro.network.framework.model.ruleservice.Rule
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.property.alert.lookupName

class DeviceInfo2 : Rule {

    var deviceId2: String = ""
    var deviceType: DeviceType3 = DeviceType3.UNKNOWN

    val alertDescription: String
        get() {
            // Recomputed on every read, so it follows later changes to this object.
            return lookupName(this)
        }

    constructor() : super()

    /**
     * Null arguments become empty strings. Description and type are stored in Rule's description
     * and summary fields.
     */
    constructor(deviceId: String?, description: String?, type: String?, deviceType: DeviceType3) : super() {
        this.deviceId2 = deviceId ?: ""
        super.setDescription(description ?: "")
        super.setSummary(type ?: "")
        this.deviceType = deviceType
    }

}
