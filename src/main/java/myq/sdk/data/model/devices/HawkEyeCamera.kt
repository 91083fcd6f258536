/*
 * HawkEye camera model that always shows the generic camera drawable and the HawkEye camera
 * description string.
 */
package myq.sdk.data.model.devices

import android.content.Context
import myq.sdk.res.SR

class HawkEyeCamera : CameraDevice() {

	override fun getTypeResIdForMode(compact: Boolean): Int {
        return SR.drawable.camera
    }

	override fun getDescription(context: Context): String {
        return context.getString(SR.string.hawkeye_camera)
    }
}
