/*
 * Drives a rename screen through one-shot events. renameDevice checks the new name and either
 * fires an empty-name or unchanged-name event or passes it to sendRename. sendRename fires
 * renameStarted and asks DeviceRenamer to rename. In the callback it fires renameFinished before
 * the success or error event. Gateway and device lookups go through the DeviceApi, and the
 * selected gateway id is the first value of the shared state pair.
 */
package com.veldetro.myq.features.places

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.veldetro.android.liftmaster.myq.MyQApplication
import com.veldetro.communication.common.DeviceRenamer
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.common.CommandResult
import myq.sdk.data.model.Device2
import myq.sdk.data.model.TextPair
import myq.sdk.external.api.DeviceApi

open class RenameDeviceViewModel(private val deviceServiceHelper: DeviceRenamer = DeviceRenamer(),
                                 application: Application,
                                 private val state: TextPair = MyQTools.state,
                                 private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()) : AndroidViewModel(application) {

    // Event
    val renameSuccess = SingleLiveEvent<Void>()
    val renameFailure= SingleLiveEvent<Void>()
    val renameStarted = SingleLiveEvent<Void>()
    val renameFinished = SingleLiveEvent<Void>()
    val errorMessage = SingleLiveEvent<String>()
    val reloadEvent = SingleLiveEvent<Void>()
    val emptyNameEvent = SingleLiveEvent<Void>()
    val deviceName = SingleLiveEvent<String>()
    val unchangedNameEvent = SingleLiveEvent<Void>()

    private val myQApplication: MyQApplication

    init {
        // The cast throws unless the Application is a MyQApplication; the reference supplies the
        // context for getDeviceDisplayName.
        myQApplication = application as MyQApplication;

    }

    fun getGatewayName(): String? {
        val gatewayId = state.first
        return deviceApi.getPropertyValue(gatewayId)
    }

    val selectedGatewayId: String
        get() = state.first

    fun isNameChanged(device: Device2, newName: String): Boolean {
        // This is a plain string comparison, so a change only in letter case or surrounding spaces
        // counts as a new name.
        return device.name != newName
    }

    fun renameDevice(device: Device2, deviceId: String, newName: String) {
        // Only a zero-length name is rejected here; a name made of spaces passes on to the
        // comparison.
        if (TextUtils.isEmpty(newName)) {
            emptyNameEvent.call()
            return
        }
        if (isNameChanged(device, newName)) {
            sendRename(deviceId, newName)
        } else {
            unchangedNameEvent.call()
        }
    }

    fun sendRename(deviceId: String, newName: String) {
        renameStarted.call()
        deviceServiceHelper.rename(deviceId, newName, object : DeviceRenamer.RenameCallback {
            override fun onResult(responseStatus: CommandResult) {
                // renameFinished always fires first, so observers can end any progress display
                // before handling the outcome.
                renameFinished.call()
                if (responseStatus.isSuccess) {
                    renameSuccess.call()
                } else if (responseStatus.isRetryable) {
                    // Retryable failures pass the result's message to observers; other failures
                    // fire errorMessage with no value.
                    errorMessage.value = responseStatus.message
                } else {
                    errorMessage.call()
                }
            }
        })
    }

    fun getDeviceNameOf(deviceId: String): String? {
        return deviceApi.getPropertyValue(deviceId)
    }

    fun getDevice(deviceId: String): Device2? {
        return deviceApi.findDeviceBySerial(deviceId)
    }

    fun getDeviceDisplayName(device: Device2): String? {
        val context = myQApplication.applicationContext
        return device.getDescription(context)
    }
}
