/*
 * Camera variant that replaces only the description string and the icon drawable; all else comes
 * from CameraDevice.
 */
package myq.sdk.data.model.devices

import android.content.Context
import myq.sdk.res.SR

class VkpCameraDevice : CameraDevice() {

    override fun getDescription(context: Context): String {
        return context.getString(SR.string.vkp_camera)
    }

    override fun getTypeResIdForMode(flag: Boolean): Int {
        return SR.drawable.ic_vkp_camera
    }
}
