/*
 * Holds the notifications on/off state for one device, read and changed through the AccountApi3
 * passed in. Construction starts refresh at once, so loading begins true and notificationsEnabled
 * reads true until the first result arrives. Error messages go to a separate SingleLiveEvent, not
 * to the state LiveData.
 */
package com.veldetro.myq.features.places.devices

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import kotlinx.coroutines.launch
import myq.sdk.external.api.AccountApi3
import myq.sdk.external.api.model.ApiResult

class DeviceDiagnosticsNotificationsViewModel(
    private val deviceId: String,
    private val diagnosticsApi: AccountApi3
) : ViewModel() {

    private val _notificationsEnabled = MutableLiveData(true)
    val notificationsEnabled: LiveData<Boolean> get() = _notificationsEnabled

    private val _loading = MutableLiveData(true)
    val loading: LiveData<Boolean> get() = _loading

    private val _errorMessage = SingleLiveEvent<String>()
    val errorMessage: LiveData<String> get() = _errorMessage

    init {
        refresh()
    }

    /**
     * Loads the current notification state for the device.
     */
    fun refresh() {
        viewModelScope.launch {
            _loading.value = true
            // On success the returned data becomes the flag, while on failure the flag keeps its
            // old value and the message is posted, and loading is cleared after either branch.
            when (val result = diagnosticsApi.verifyAccount(deviceId)){
                is ApiResult.Success -> _notificationsEnabled.value = result.data
                is ApiResult.Failure -> _errorMessage.value = result.errorType.message
            }

            _loading.value = false
        }
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // Enabling calls deleteAccount and disabling calls resetPassword.
            val result = if (enabled) {
                diagnosticsApi.deleteAccount(deviceId)
            } else {
                diagnosticsApi.resetPassword(deviceId)
            }

            when(result){
                is ApiResult.Success -> _notificationsEnabled.value = enabled
                is ApiResult.Failure -> {
                    // A failed request sets the flag to the opposite of what was asked, e.g. a
                    // failed enable leaves it false so a bound switch returns to off.
                    _notificationsEnabled.value = !enabled
                    _errorMessage.value = result.errorType.message
                }
            }
        }
    }
}
