/*
 * Looks up a device by serial number through the v6 gateway API and publishes the result as a
 * DevicePreownedState. checkDevice runs the lookup in the view-model scope and sets loading to
 * true before the call and back to false after the state is posted. The state counts as preowned
 * when the returned email is non-empty.
 */
package com.veldetro.myq.features.setup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import kotlinx.coroutines.launch
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.method.v6.GatewayMethod

class SetupDeviceAlreadyAttachedViewModel(
    private val gatewayServices: GatewayMethod = MyQTools.networkClient.v6DeviceApi
) : ViewModel() {

    data class DevicePreownedState(
        val serialNumber: String,
        private val sourceEmail: String?
    ) {
        val isPreowned = !sourceEmail.isNullOrEmpty()
        /**
         * Read this only when isPreowned is true. A null source email throws here, but an empty
         * one is returned as an empty string.
         */
        val email: String get() = sourceEmail ?: throw IllegalStateException("Not available because device is not preowned")
    }

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> get() = _loading

    private val _state = SingleLiveEvent<DevicePreownedState>()
    val state: LiveData<DevicePreownedState> get() = _state

    fun checkDevice(serialNumber: String) {
        viewModelScope.launch {
            _loading.value = true

            // The returned value becomes the state's source email as is, and posting happens only
            // after this call returns.
            val result = gatewayServices.fetchDeviceId(serialNumber)

            _state.value = DevicePreownedState(
                serialNumber = serialNumber,
                sourceEmail = result
            )

            _loading.value = false
        }
    }
}
