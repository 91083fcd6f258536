package com.veldetro.myq.features.devicehealth

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceViewModel
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.UserProfile
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AccountApi3
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.DeviceLocationApi
import myq.sdk.external.api.model.ApiResult

/**
 * The device health (diagnostics) flow of the screen sequence: the health status of the device
 * selected in MyQTools.state, its health report, the dealer it is shared with and the report submit.
 */
class DiagnosticsViewModel @JvmOverloads constructor(
    application: Application,
    private val diagnosticsApi: AccountApi3 = ApiRegistry.diagnosticsApi,
    private val dealerApi: DeviceLocationApi = ApiRegistry.dealerApi,
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi(),
) : BaseHeaderSequenceViewModel(application) {

    enum class Stage(@StringRes val titleRes: Int, @StringRes val subtitleRes: Int = BaseHeaderSequenceViewModel.UNKNOWN_HEADER_RES_ID) {
        HEALTH_STATUS(R.string.app_account_device_health_title),
        HEALTH_REPORT(R.string.app_account_health_report_title),
        SELF_HELP(R.string.app_account_self_help_title),
        SET_EXPECTATIONS(R.string.app_account_set_expectations_title, R.string.app_account_set_expectations_subtitle),
        REVIEW_HEALTH_REPORT(R.string.app_account_review_health_report_title, R.string.app_account_review_health_report_subtitle),
        CONFIRM_DEALER(R.string.app_account_confirm_dealer_title, R.string.app_account_confirm_dealer_subtitle),
        REVIEW_YOUR_INFO(R.string.app_account_review_your_info_title, R.string.app_account_review_your_info_subtitle),
        CONTACT_TO_SCHEDULE(R.string.app_account_contact_to_schedule_title, R.string.app_account_contact_to_schedule_subtitle)
    }

    private var stage = Stage.HEALTH_STATUS

    private val healthReportStateData = MutableLiveData<HealthReportState>()
    private val loadingData = MutableLiveData<Boolean>()
    private val errorMessageData = SingleLiveEvent<String>()
    private val reportFlowStartedData = SingleLiveEvent<Boolean>()
    private val sharingStoppedData = SingleLiveEvent<Boolean>()
    private val submitSuccessData = SingleLiveEvent<Boolean>()
    private val phoneNumberMissingData = SingleLiveEvent<Boolean>()
    private val selectedDealerData = MutableLiveData<DealerRecord?>()

    val healthReportState: LiveData<HealthReportState> get() = healthReportStateData
    val isLoading: LiveData<Boolean> get() = loadingData
    val errorMessage: LiveData<String> get() = errorMessageData
    val reportFlowStarted: LiveData<Boolean> get() = reportFlowStartedData
    val sharingStoppedState: LiveData<Boolean> get() = sharingStoppedData
    val submitSuccess: LiveData<Boolean> get() = submitSuccessData
    val phoneNumberMissing: LiveData<Boolean> get() = phoneNumberMissingData
    val selectedDealer: LiveData<DealerRecord?> get() = selectedDealerData

    /** Null until the dealer lookup has answered. */
    var hasDealer: Boolean? = null

    var isReportSharingEnabled = true

    /** Sharing can only be chosen while the device reports to a gateway the dealer can read. */
    val isReportSharingAvailable: Boolean
        get() = (healthReportStateData.value as? DeviceHealthLoaded)?.status?.parentDevice != null

    val userProfile: UserProfile get() = accountApi.userProfile

    private val serialNumber: String get() = MyQTools.state.second ?: ""

    override fun getTitleResId(): Int = stage.titleRes

    override fun getSubtitleResId(): Int = stage.subtitleRes

    fun setStage(stage: Stage) {
        this.stage = stage
    }

    fun isSharing(): Boolean = isReportSharingEnabled

    @StringRes
    fun getDescription(): Int =
        if (hasDealer == true) R.string.app_account_self_help_description_dealer
        else R.string.app_account_self_help_description

    /**
     * Loads the health status of the selected device and, alongside, whether a dealer is saved.
     * The state is DeviceHealthSingleton (loading) until both the device and its report are known.
     */
    fun restoreState() {
        healthReportStateData.value = DeviceHealthSingleton.INSTANCE
        viewModelScope.launch {
            val device = deviceApi.findDeviceBySerial(serialNumber) ?: deviceApi.findDeviceById(serialNumber)
            val parent = device?.gatewayId?.let { deviceApi.findDeviceBySerial(it) }
            val report = when (val result = diagnosticsApi.getAccountRoles(serialNumber)) {
                is ApiResult.Success -> result.data
                is ApiResult.Failure -> null
            }
            healthReportStateData.value = DeviceHealthLoaded(DeviceHealthStatus(device, parent, null, report))
            lookUpDealer()
        }
    }

    fun resetErrors(clearErrorText: Boolean) {
        loadingData.value = false
        if (clearErrorText) errorMessageData.value = ""
    }

    /** While enabled, a status that could not be loaded is asked for again when the screen returns. */
    fun toggleHealthReportAutoRetry(enable: Boolean) {
        if (enable && healthReportStateData.value == null) restoreState()
    }

    /** Starts the report flow: the screens move on to the expectations step. */
    fun sendHealthReport() {
        reportFlowStartedData.value = true
    }

    fun loadDealer() {
        loadingData.value = true
        viewModelScope.launch {
            lookUpDealer()
            loadingData.value = false
        }
    }

    private suspend fun lookUpDealer() {
        when (val result = dealerApi.getCurrentDevice()) {
            is ApiResult.Success -> {
                hasDealer = result.data != null
                selectedDealerData.value = result.data
            }
            is ApiResult.Failure -> errorMessageData.value = result.errorType.message
        }
    }

    /** Shares the health report of the selected device with the dealer. */
    fun finishFlow() {
        if (userProfile.mobilePhone.isEmpty()) {
            phoneNumberMissingData.value = true
            return
        }
        loadingData.value = true
        viewModelScope.launch {
            val result = diagnosticsApi.setNotifications(serialNumber, isReportSharingEnabled)
            loadingData.value = false
            when (result) {
                is ApiResult.Success -> submitSuccessData.value = true
                is ApiResult.Failure -> {
                    errorMessageData.value = result.errorType.message
                    submitSuccessData.value = false
                }
            }
        }
    }

    /** Takes the shared health report of the selected device back from the dealer. */
    fun stopSharing() {
        loadingData.value = true
        viewModelScope.launch {
            val result = diagnosticsApi.updateName(serialNumber)
            loadingData.value = false
            when (result) {
                is ApiResult.Success -> sharingStoppedData.value = true
                is ApiResult.Failure -> errorMessageData.value = result.errorType.message
            }
        }
    }
}
