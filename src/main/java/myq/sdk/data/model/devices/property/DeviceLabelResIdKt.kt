@file:JvmName("DeviceLabelResIdKt")

package myq.sdk.data.model.devices.property

import myq.sdk.data.model.Device2
import myq.sdk.res.SdkResources.SdkDrawables

/**
 * Label resource id, chosen by whether the door is open.
 */
val Device2.labelResId: Int
    get() = if (isOpenOrTiltedOpen) {
        // An open or tilted-open door takes the offline label; every other device takes the online
        // one.
        SdkDrawables.offlineLabelResId()
    } else {
        SdkDrawables.onlineLabelResId()
    }
