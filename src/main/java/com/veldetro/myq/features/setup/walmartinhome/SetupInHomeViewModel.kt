/*
 * Drives an in-home delivery setup flow: each public request method starts an SDK API or
 * remote-config call and routes the outcome into a success or error SingleLiveEvent, which screens
 * observe through LiveData getters. The delivery setup path runs getStatus, then picks a client
 * id, then authenticates, then builds a URL with a bearer header and emits it on walmartLoad.
 * Three content requests share one getServiceToken pattern, each feeding its own value/error pair.
 * The last block maps screen-facing names onto the same events and methods, so both names reach
 * one shared event object.
 */
package com.veldetro.myq.features.setup.walmartinhome

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.utility.helpers.Logger
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigManager
import myq.sdk.common.misc.helpers.RemoteConfigFlagListener
import myq.sdk.common.misc.helpers.RemoteConfigGroupListener
import myq.sdk.data.model.PromoEligibility
import myq.sdk.data.model.firebase_remote_config.ReminderPromptConfig
import myq.sdk.data.model.firebase_remote_config.SetupPromptConfig
import myq.sdk.external.api.AccountStatusApi
import myq.sdk.external.api.AuthApi
import myq.sdk.external.api.UserServiceApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult

/**
 * Dependencies default to the SDK's shared registries, so passing other instances is the only way
 * to give tests or callers different ones.
 */
class SetupInHomeViewModel(
    private val remoteConfigManager: RemoteConfigManager = MyQTools.remoteConfigManager,
    private val generalApi: UserServiceApi = ApiRegistry.generalApi,
    private val deliveryIntegrationApi: AccountStatusApi = ApiRegistry.deliveryIntegrationApi,
    private val partnerAuthApi: AuthApi = ApiRegistry.partnerAuthApi
) : ViewModel() {

    /**
     * Each value type has its own event, so a screen observing one result never gets another
     * request's output.
     */
    private val reminderPromptConfigEvent = SingleLiveEvent<ReminderPromptConfig>()

    private val setupPromptConfigEvent = SingleLiveEvent<SetupPromptConfig>()

    /**
     * The package-name, URL and terms requests each pair a value event with an error event; a
     * request fills one of the two, never a combined state.
     */
    private val walmartPackageNameEvent = SingleLiveEvent<String>()
    private val walmartPackageNameErrorEvent = SingleLiveEvent<String>()

    private val walmartUrlEvent = SingleLiveEvent<String>()
    private val walmartUrlErrorEvent = SingleLiveEvent<String>()

    private val termsAndConditionsUrlEvent = SingleLiveEvent<String>()
    private val termsAndConditionsErrorEvent = SingleLiveEvent<String>()

    private val promoEligibilityEvent = SingleLiveEvent<PromoEligibility>()
    private val walmartScreenErrorEvent = SingleLiveEvent<String>()
    /**
     * Carries the finished setup URL and auth headers, produced only by authenticate after a
     * non-blank token arrives.
     */
    private val walmartLoadEvent = SingleLiveEvent<WalmartDeliverySetup>()
    private val authErrorEvent = SingleLiveEvent<String>()

    private val linkDeliverySuccessEvent = SingleLiveEvent<String>()
    private val linkDeliveryErrorEvent = SingleLiveEvent<String>()

    /**
     * Holds what the setup screen needs to open the page: the full URL and the header map to send
     * with it.
     */
    data class WalmartDeliverySetup(
        val url: String,
        val headers: Map<String, String>
    )

    val linkDeliveryError: LiveData<String> get() = linkDeliveryErrorEvent
    /**
     * The mutable getters return the same object as their read-only twins, so a value set through
     * one reaches observers of the other.
     */
    val mutableLinkDeliveryError get() = linkDeliveryErrorEvent
    val linkDeliverySuccess: LiveData<String> get() = linkDeliverySuccessEvent
    val mutableLinkDeliverySuccess get() = linkDeliverySuccessEvent

    val walmartLoad: LiveData<WalmartDeliverySetup> get() = walmartLoadEvent
    val mutableWalmartLoad get() = walmartLoadEvent

    val authError: LiveData<String> get() = authErrorEvent
    val mutableAuthError get() = authErrorEvent

    val mutableSetupPromptConfig: SingleLiveEvent<SetupPromptConfig> get() = setupPromptConfigEvent
    val setupPromptConfig: LiveData<SetupPromptConfig> get() = setupPromptConfigEvent
    val mutableReminderPromptConfig: SingleLiveEvent<ReminderPromptConfig> get() = reminderPromptConfigEvent
    val reminderPromptConfig: LiveData<ReminderPromptConfig> get() = reminderPromptConfigEvent

    val walmartPackageName: LiveData<String> get() = walmartPackageNameEvent
    val mutableWalmartPackageName: SingleLiveEvent<String> get() = walmartPackageNameEvent
    val walmartPackageNameError: LiveData<String> get() = walmartPackageNameErrorEvent
    val mutableWalmartPackageNameError: SingleLiveEvent<String> get() = walmartPackageNameErrorEvent

    val walmartUrl: LiveData<String> get() = walmartUrlEvent
    val mutableWalmartUrl: SingleLiveEvent<String> get() = walmartUrlEvent
    val walmartUrlError: LiveData<String> get() = walmartUrlErrorEvent
    val mutableWalmartUrlError: SingleLiveEvent<String> get() = walmartUrlErrorEvent

    val walmartScreenError: LiveData<String> get() = walmartScreenErrorEvent
    val promoEligibility: LiveData<PromoEligibility> get() = promoEligibilityEvent

    val mutableTermsAndConditionsUrl: SingleLiveEvent<String> get() = termsAndConditionsUrlEvent
    val mutableTermsAndConditionsError: SingleLiveEvent<String> get() = termsAndConditionsErrorEvent

    fun requestTermsAndConditions(walmartTermsAndConditionsURL: String) {
        // The passed URL and the fixed second argument go to getServiceToken, and the callback's
        // result decides whether the terms URL or its error is published.
        generalApi.getServiceToken(walmartTermsAndConditionsURL, "liftmaster") {
            onTermsAndConditionsResult(it)
        }
    }

    private fun onTermsAndConditionsResult(result: ApiResult<ApiError, String>) {
        result.apply {
            onSuccess { termsAndConditionsUrlEvent.value = it }
            onError {
                val error = it.message
                // On failure the message is logged before it is published, so the log keeps the
                // error even if no screen observes it.
                Logger.errorObject(this@SetupInHomeViewModel, "Failed to get content: $error")
                termsAndConditionsErrorEvent.value = error
            }
        }
    }

    private fun buildLoadEvent(token: String, linkingType: String): WalmartDeliverySetup {
        // Example: linkingType "in_home_already_subscriber" gives authUrl plus
        // "/deliverysetup?source=inhomeuser"; any other value, including an empty string, gives
        // the trialuser source.
        val path = when (linkingType) {
            "in_home_already_subscriber" -> "/deliverysetup?source=inhomeuser"
            else -> "/deliverysetup?source=trialuser"
        }
        val url = "${SdkSettings.environment.authUrl}$path"
        // The token goes in as a standard bearer Authorization header, the only header in the map.
        val authHeader = mapOf("Authorization" to "Bearer $token")
        return WalmartDeliverySetup(url, authHeader)
    }

    /**
     * Sends the chosen client id as a "client_id:" prefixed string to the base URL, and turns the
     * returned access token into a load event.
     */
    private fun authenticate(clientId: String, linkingType: String) {
        partnerAuthApi.authenticate(
            SdkSettings.environment.baseUrl,
            "client_id:$clientId"
        ) {
            it.apply {
                onSuccess { token ->
                    token.accessToken.takeIf { !it.isNullOrBlank() }?.let {
                        // postValue hands the value to the main thread, so it works whichever
                        // thread the callback runs on.
                        mutableWalmartLoad.postValue(buildLoadEvent(it, linkingType))
                    }
                }
                onError { mutableAuthError.value = it.message }
            }
        }
    }

    fun linkDeliveryPartner(action: String) {
        viewModelScope.launch {
            // The action string is echoed back on success, letting the observer know which action
            // the acknowledgement was for.
            when (val result = deliveryIntegrationApi.acknowledgeStatus()) {
                is ApiResult.Success -> mutableLinkDeliverySuccess.value = action
                is ApiResult.Failure -> {
                    val error = result.errorType.message
                    mutableLinkDeliveryError.value = error
                }
            }
        }
    }

    /**
     * Authentication runs on both branches, so a failed status lookup still proceeds with the
     * fallback client id.
     */
    fun requestDeliverySetupCode(linkingType: String) {
        viewModelScope.launch {
            // Fallback client id, replaced by the Walmart partner's own one when the status lists it
            var clientId = "YOUR_CLIENT_ID.apps.example"
            when (val result = deliveryIntegrationApi.getStatus()) {
                is ApiResult.Success -> {
                    // Missing data is treated as an empty partner list, which leaves the fallback
                    // id in place.
                    val eligible = result.data?.deliveryEligiblePartners ?: listOf()
                    // The match is exact and case-sensitive, so "Walmart" would not be picked.
                    val walmart = eligible.filter { it.deliveryPartner.contentEquals("walmart") }
                    if (walmart.isNotEmpty()) {
                        // Only the first matching partner is checked; if its clientId is empty,
                        // the fallback stays even when a later match has an id.
                        walmart[0].clientId.takeIf { it.isNotEmpty() }?.let {
                            clientId = it
                        }
                    }
                    authenticate(clientId, linkingType)
                }
                is ApiResult.Failure -> authenticate(clientId, linkingType)
            }
        }
    }

    fun requestWalmartScreen() {
        viewModelScope.launch {
            // Success publishes the summary as promo eligibility; failure publishes only the error
            // message to the screen error event.
            when (val result = deliveryIntegrationApi.getStatusSummary()) {
                is ApiResult.Success -> promoEligibilityEvent.value = result.data
                is ApiResult.Failure -> {
                    val error = result.errorType.message
                    walmartScreenErrorEvent.value = error
                }
            }
        }
    }

    /**
     * Same request pattern as the terms lookup, but results land on the package-name events.
     */
    fun requestWalmartPackageName(continueToWalmartPackageName: String) {
        generalApi.getServiceToken(continueToWalmartPackageName, "liftmaster") {
            onWalmartPackageNameResult(it)
        }
    }

    private fun onWalmartPackageNameResult(result: ApiResult<ApiError, String>) {
        result.apply {
            onSuccess { walmartPackageNameEvent.value = it }
            onError {
                val error = it.message
                Logger.errorObject(this@SetupInHomeViewModel, "Failed to get content: $error")
                walmartPackageNameErrorEvent.value = error
            }
        }
    }

    /**
     * Same request pattern again; results land on the URL events.
     */
    fun requestWalmartUrl(continueToWalmartURL: String) {
        generalApi.getServiceToken(continueToWalmartURL, "liftmaster") {
            onWalmartUrlResult(it)
        }
    }

    private fun onWalmartUrlResult(result: ApiResult<ApiError, String>) {
        result.apply {
            onSuccess { walmartUrlEvent.value = it }
            onError {
                val error = it.message
                Logger.errorObject(this@SetupInHomeViewModel, "Failed to get content: $error")
                walmartUrlErrorEvent.value = error
            }
        }
    }

    fun fetchSetupPromptConfig() {
        // The listener only copies the delivered config into the event; nothing is emitted if the
        // manager never calls onResult.
        remoteConfigManager.fetchSurveyInfo(object : RemoteConfigGroupListener {
            override fun onResult(config: SetupPromptConfig) {
                mutableSetupPromptConfig.value = config
            }
        })
    }

    fun fetchReminderPromptConfig() {
        remoteConfigManager.fetchFeatureFlags(object : RemoteConfigFlagListener {
            override fun onResult(config: ReminderPromptConfig) {
                mutableReminderPromptConfig.value = config
            }
        })
    }

    // The names the in-home promo, modal, terms and setup screens use for the members above
    val promo: LiveData<ReminderPromptConfig> get() = reminderPromptConfig
    /**
     * promoStatus and finishEvent are views of the eligibility and screen-error events, so
     * finishEvent fires on a failed summary request.
     */
    val promoStatus: LiveData<PromoEligibility> get() = promoEligibility
    val finishEvent: LiveData<String> get() = walmartScreenError

    /** Setting the terms page name requests its URL (loadDealer) or the error (fetchDeviceInfo). */
    var zip: String = ""
        set(value) {
            // The field is stored before the request starts, and each assignment, even of the same
            // value, triggers a new terms request.
            field = value
            requestTermsAndConditions(value)
        }

    fun getPromoConfig(): LiveData<SetupPromptConfig> = setupPromptConfig
    /**
     * Success and error of linkDeliveryPartner are exposed here under linking names.
     */
    fun getLinkingType(): LiveData<String> = linkDeliverySuccess
    fun getLinkingError(): LiveData<String> = linkDeliveryError
    fun loadDealer(): LiveData<String> = mutableTermsAndConditionsUrl
    fun fetchDeviceInfo(): LiveData<String> = mutableTermsAndConditionsError
    /**
     * These wrappers start the same fetches as the methods they call; results arrive on the events
     * returned by the getters above.
     */
    fun loadPromo() = fetchReminderPromptConfig()
    fun loadPromoConfig() = fetchSetupPromptConfig()
    fun loadPromoStatus() = requestWalmartScreen()
    /**
     * startLinking and trackButtonClick both run the acknowledgement call and emit the passed
     * string on success.
     */
    fun startLinking(linkingType: String) = linkDeliveryPartner(linkingType)
    fun trackButtonClick(linkingType: String) = linkDeliveryPartner(linkingType)

    companion object
}
