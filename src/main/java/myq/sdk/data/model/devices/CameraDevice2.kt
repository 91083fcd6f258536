/*
 * Camera device model whose online flag comes from the "online" setting. That flag picks the
 * Online or Offline string resource. The description, icon and default name are fixed camera
 * resources, and the status text is always empty.
 */
package myq.sdk.data.model.devices

import android.content.Context
import myq.sdk.common.DoorState
import myq.sdk.data.model.Device2
import myq.sdk.res.SR

class CameraDevice2 : Device2() {

    override val isOnline: Boolean
        get() = getBooleanSetting("online", false)

    /**
     * The result is a string resource id chosen by isOnline. When the "online" setting is missing
     * it reads false, which gives Offline.
     */
    override fun getPollInterval(deviceState: DoorState, time: Long, flag: Boolean): Int {
        return if (isOnline) {
            SR.string.Online
        } else {
            SR.string.Offline
        }
    }

    override val defaultNameRes: Int
        get() = SR.string.Camera

    override fun getDescription(context: Context): String {
        return context.getString(SR.string.tend_camera)
    }

    override fun getTypeResIdForMode(flag: Boolean): Int {
        return SR.drawable.ic_camera
    }

    /**
     * Null when overrideJson is null, and an empty string when the key is absent.
     */
    override val serialNumParamName: String?
        get() = this.overrideJson?.optString("online_change_time", "")

    override fun getStatusText(
        deviceState: DoorState,
        time: Long,
        flag: Boolean,
        context: Context
    ): String {
        return ""
    }

    /**
     * Reads always return deviceId, while writes are passed to the parent's serialNumber.
     */
    override var serialNumber: String
        get() = deviceId
        set(value) {
            super.serialNumber = value
        }
    companion object
}
