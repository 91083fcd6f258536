/*
 * Loads the devices offered for selection and publishes them through a single-shot live event. The
 * device API defaults to the registry's instance, so the view model can be built with no
 * arguments. The title and subtitle come from string resources.
 */
package com.veldetro.myq.features.alerts

import android.app.Application
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceViewModel
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.DeviceApi

class DeviceSelectViewModel @JvmOverloads constructor(
    application: Application = MyQTools.application,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi(),
) : BaseHeaderSequenceViewModel(application) {

    private val devicesState = SingleLiveEvent<List<Device2>>()
    private val selectedDeviceState = SingleLiveEvent<Device2>()
    private val pendingDeviceState = SingleLiveEvent<Device2>()

    /**
     * Exposes devicesState to observers under a public name.
     */
    val devices: SingleLiveEvent<List<Device2>> get() = devicesState

    /**
     * Drops Tend cameras and locks that are not blocked. The fetch runs on the calling thread,
     * and an empty result still posts an empty list.
     */
    fun loadFilteredDevices() {
        val full = deviceApi.allDevices
        // A device is dropped if either check returns true, so only devices that fail both checks
        // remain.
        val filtered = full.filter { device ->
            !DeviceProperties.isCameraTend(device) && !DeviceProperties.isLockNotBlocked(device)
        }
        devicesState.value = filtered

    }

    override fun getTitleResId(): Int = R.string.select_device_title
    override fun getSubtitleResId(): Int = R.string.select_device_subtitle


}
