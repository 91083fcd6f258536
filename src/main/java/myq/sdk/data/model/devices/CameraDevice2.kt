package myq.sdk.data.model.devices

import android.content.Context
import myq.sdk.common.DoorState
import myq.sdk.data.model.Device2
import myq.sdk.res.SR

class CameraDevice2 : Device2() {

    companion object

    /**
     * Online comes only from the "online" setting; a missing setting counts as offline.
     */
    override fun isOnline(): Boolean {
        return getBooleanSetting("online", false)
    }

    /**
     * Returns a status label resource, Online or Offline, not a duration.
     */
    override fun getPollInterval(deviceState: DoorState, time: Long, flag: Boolean): Int {
        return if (isOnline()) {
            SR.string.Online
        } else {
            SR.string.Offline
        }
    }

    override fun getDefaultNameRes(): Int {
        return SR.string.Camera
    }

    override fun getDescription(context: Context): String {
        return context.getString(SR.string.tend_camera)
    }

    override fun getTypeResIdForMode(flag: Boolean): Int {
        return SR.drawable.ic_camera
    }

    /**
     * Null when deviceJson is null; "" when the key is absent.
     */
    override fun getSerialNumParamName(): String? {
        return this.deviceJson?.optString("online_change_time", "")
    }

    override fun getStatusText(
        deviceState: DoorState,
        time: Long,
        flag: Boolean,
        context: Context
    ): String {
        return ""
    }

    /**
     * The device id serves as the serial number.
     */
    override fun getSerialNumber(): String {
        return deviceId
    }
}
