/*
 * Builds a CategoryDeviceUiItem from the receiving device type, enabled unless told otherwise.
 */
package com.veldetro.myq.model

import myq.sdk.data.model.devices.DeviceType

fun DeviceType.createCategoryDeviceUiItem(enabled: Boolean = true): CategoryDeviceUiItem {
    return CategoryDeviceUiItem(
        device = this,
        isEnabled = enabled
    )
}
