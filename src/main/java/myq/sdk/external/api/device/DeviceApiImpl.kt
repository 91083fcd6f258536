/*
 * Gathers several device capabilities behind one DeviceApi object through Kotlin interface
 * delegation. Remote control, helper functions, property reading, property loading and polling are
 * each forwarded to a separate collaborator, so every call on this class runs in the matching
 * delegate.
 */
package myq.sdk.external.api.device

import androidx.lifecycle.LifecycleObserver
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.device.helper.DeviceHelper
import myq.sdk.external.api.device.helper.DeviceHelperImpl
import myq.sdk.external.api.device.poller.DevicePoller
import myq.sdk.external.api.device.poller.DevicePollerApiImpl
import myq.sdk.external.api.device.property.DevicePropertyLoader
import myq.sdk.external.api.device.property.DevicePropertyProvider
import myq.sdk.external.api.device.property.DevicePropertyReader
import myq.sdk.external.api.device.property.TendBatteryPoweredDeviceHelper
import myq.sdk.external.api.device.remote.DeviceRemote
import myq.sdk.external.api.device.remote.RemoteDeviceController

/**
 * Every constructor argument has a default, so no-argument construction wires up the standard
 * delegates. Passing another implementation replaces just that capability, because the delegation
 * clauses bind to whatever instances are supplied here.
 */
internal class DeviceApiImpl(
    private val deviceRemoteApi: DeviceRemote = RemoteDeviceController(),
    private val deviceHelperApi: DeviceHelper = DeviceHelperImpl(),
    private val devicePropertyHelper : DevicePropertyReader = DevicePropertyProvider(),
    private val tendBatteryPoweredDeviceHelper :       DevicePropertyLoader = TendBatteryPoweredDeviceHelper(),
    private val devicePollerApi: DevicePoller = DevicePollerApiImpl()
) : DeviceApi, DeviceRemote by deviceRemoteApi, DeviceHelper by deviceHelperApi, DevicePropertyReader by devicePropertyHelper, DevicePropertyLoader by tendBatteryPoweredDeviceHelper, DevicePoller by devicePollerApi, LifecycleObserver
