package com.veldetro.bluetooth.framework.firmware.nordic

import android.app.Activity
import no.nordicsemi.android.dfu.DfuBaseService

/**
 * The service that runs the Nordic firmware upload, named in [FirmwareConfig.dfuBaseService].
 * Tapping its notification opens the app at its launch activity.
 */
class DfuService : DfuBaseService() {

    override fun getNotificationTarget(): Class<out Activity>? {
        val className = packageManager.getLaunchIntentForPackage(packageName)?.component?.className
            ?: return null
        @Suppress("UNCHECKED_CAST")
        return Class.forName(className) as Class<out Activity>
    }
}
