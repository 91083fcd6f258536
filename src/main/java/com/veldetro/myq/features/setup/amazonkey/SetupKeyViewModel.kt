/*
 * Drives the key setup screens. Most public methods start one request through an injected SDK API,
 * the network client, the remote config manager or the nested feature-flag client. Each reply
 * lands in a private SingleLiveEvent, which the UI observes through a read-only LiveData getter.
 * Callback results are set with value, while coroutine work uses postValue. Success and error
 * usually go to separate events, so an observer must watch both to learn the outcome.
 */
package com.veldetro.myq.features.setup.amazonkey

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.utility.helpers.Logger
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigManager
import myq.sdk.data.model.UserProfile
import myq.sdk.data.model.firebase_remote_config.KeySetupSuccessModel
import myq.sdk.data.model.firebase_remote_config.PromoFullscreenModelV4
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AmazonKeyApi
import myq.sdk.external.api.AmazonKeyQueryApi
import myq.sdk.external.api.UserServiceApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.external.api.model.ApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Every dependency defaults to a shared singleton from MyQTools or ApiRegistry, so tests can pass
 * fakes and a test dispatcher instead.
 */
class SetupKeyViewModel(
    private val application: Application = MyQTools.application,
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val remoteConfigManager: RemoteConfigManager = MyQTools.remoteConfigManager,
    private val generalApi: UserServiceApi = ApiRegistry.generalApi,
    private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper,
    private val amazonKeyApi: AmazonKeyQueryApi = ApiRegistry.deliveryIntegrationAltApi,
    private val amazonMShopFeatureFlagApi: AmazonMShopFeatureFlagApi = AmazonMShopFeatureFlagApi,
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val amazonKeyAdsApi: AmazonKeyApi = ApiRegistry.homeApi,
) : ViewModel() {

    /**
     * Backing events stay private and mutable; only the LiveData views below are exposed, so code
     * outside this class cannot push values.
     */
    private val _keySetupUrl: SingleLiveEvent<String> = SingleLiveEvent()
    private val _keySetupError: SingleLiveEvent<String> = SingleLiveEvent()
    private val _amazonMShopEnabled: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val _setupSuccessModel: SingleLiveEvent<KeySetupSuccessModel?> = SingleLiveEvent()
    private val _keyMarketing: SingleLiveEvent<PromoFullscreenModelV4?> = SingleLiveEvent()
    private val _keyEligible: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val _keyContinuePackageName: SingleLiveEvent<String> = SingleLiveEvent()
    private val _keyContinueError: SingleLiveEvent<String> = SingleLiveEvent()
    private val _termsAndConditionsUrl: SingleLiveEvent<String> = SingleLiveEvent()
    private val _termsAndConditionsError: SingleLiveEvent<String> = SingleLiveEvent()
    val keySetupUrl: LiveData<String> get() = _keySetupUrl
    val keySetupError: LiveData<String> get() = _keySetupError
    val amazonMShopEnabled: LiveData<Boolean> get() = _amazonMShopEnabled
    val setupSuccessModel: LiveData<KeySetupSuccessModel?> get() = _setupSuccessModel
    val keyMarketing: LiveData<PromoFullscreenModelV4?> get() = _keyMarketing
    val keyEligible: LiveData<Boolean> get() = _keyEligible
    val keyContinuePackageName: LiveData<String> get() = _keyContinuePackageName
    val keyContinueError: LiveData<String> get() = _keyContinueError
    val termsAndConditionsUrl: LiveData<String> get() = _termsAndConditionsUrl
    val termsAndConditionsError: LiveData<String> get() = _termsAndConditionsError

    /**
     * Both handlers are attached to the same result, and ApiResult decides which one runs. Success
     * publishes the string to the package-name event; an error is logged and its message is
     * published to the error event.
     */
    private fun onKeyContinueResponse(result: ApiResult<ApiError, String>) {
        result.onSuccess {
            _keyContinuePackageName.value = it
        }
        result.onError {
            val message = it.message
            Logger.errorObject(this, "Failed to get content: $message")
            _keyContinueError.value = message
        }
    }

    /**
     * Follows the same split as onKeyContinueResponse, but for the terms events; message is
     * nullable, so the error event may receive null.
     */
    private fun onTermsAndConditionsResponse(result: ApiResult<ApiError, String>) {
        result.onSuccess {
            _termsAndConditionsUrl.value = it
        }
        result.onError {
            val message: String? = it.message
            Logger.errorObject(this, "Failed to get content: $message")
            _termsAndConditionsError.value = message
        }
    }

    /**
     * startKeyContinue and loadTermsAndConditions make the same getServiceToken call with the
     * caller's string; only the handler differs, and it decides which pair of events is updated.
     */
    fun startKeyContinue(keyContinuePackageName: String) {
        generalApi.getServiceToken(keyContinuePackageName, "liftmaster") { result -> onKeyContinueResponse(result) }
    }

    fun loadTermsAndConditions(termsAndConditionsURL: String) {
        generalApi.getServiceToken(termsAndConditionsURL, "liftmaster") { result -> onTermsAndConditionsResponse(result) }
    }

    /**
     * Returns the Job so a caller or test can join it before reading setupSuccessModel; postValue
     * is needed because the block runs on the injected dispatcher, IO by default.
     */
    fun loadSetupSuccessModel(): Job {
        return viewModelScope.launch(coroutineDispatcher) { _setupSuccessModel.postValue(remoteConfigManager.getQuaternaryConfig()) }
    }

    /**
     * The remote config fetch is launched without waiting for it, so the preference write and
     * clearKey below run before marketing data arrives.
     */
    fun initKeyMarketing(isAmazonDevice: Boolean) {
        viewModelScope.launch(coroutineDispatcher) { _keyMarketing.postValue(remoteConfigManager.getSecondaryConfig()) }
        preferenceHelper.setAmazonDeviceFlow(isAmazonDevice)
        // clearKey runs only in the Amazon device flow; otherwise stored key state is left as it
        // is.
        if (isAmazonDevice) {
            amazonKeyAdsApi.clearKey()
        }
    }

    fun isAmazonAccount(): Boolean {
        val accountProfile = accountApi.userProfile
        // Uses ==, so a null identity provider simply gives false.
        return UserProfile.IdentityProvider.AMAZON == accountProfile.currentIdentityProvider
    }

    fun checkAmazonMShopEnabled() {
        val userId = accountApi.userId
        // FeatureFlagCallback reports false on failure or a missing body. On Android, Retrofit
        // delivers enqueue callbacks on the main thread by default, which setting value requires.
        amazonMShopFeatureFlagApi.fetchFeatureFlag(accountIdentifier = userId) {
            _amazonMShopEnabled.value = it
        }
    }

    fun setupKey(isReSetup: Boolean = false, amazonGroupId: String? = null) {
        val environment = SdkSettings.environment
        // Preprod is checked first, then dev, and anything else gets the prod id, so an
        // environment reporting both preprod and dev receives the preprod id.
        val privateKey: String =
            if (environment.isPreprodEnv) "YOUR_PREPROD_CLIENT_ID" else if (environment.isDevEnv) "YOUR_DEV_CLIENT_ID" else "YOUR_PROD_CLIENT_ID"
        // The group id is saved only when given; null leaves any previously saved id in place.
        if (null != amazonGroupId) {
            preferenceHelper.setAmazonGroupId(amazonGroupId)
        }
        // The setup URL comes from string resources, and the lambda forwards all three result
        // values unchanged to onKeySetupResult.
        networkClient.setupAmazonKey(
            isReSetup,
            accountApi.userId,
            privateKey,
            application.getString(R.string.myQKeySetupUrl)
        ) { success: Boolean, errorText: String?, urlText: String? ->
            onKeySetupResult(
                success,
                errorText,
                urlText
            )
        }
    }

    /**
     * Success publishes urlText and failure publishes errorText; either may be null, and the other
     * value is dropped.
     */
    private fun onKeySetupResult(success: Boolean, errorText: String?, urlText: String?) {
        if (success) {
            _keySetupUrl.setValue(urlText)
        } else {
            _keySetupError.setValue(errorText)
        }
    }

    fun checkKeyEligibilityMain(zipUrl: String) {
        // This launch uses viewModelScope's default main dispatcher, not the injected
        // coroutineDispatcher, so isKeySupported runs from the main thread.
        viewModelScope.launch {
            _keyEligible.postValue(amazonKeyApi.isKeySupported())
        }
    }

    /**
     * A single shared Retrofit client for the shopping-app flag, used as the default constructor
     * argument.
     */
    object AmazonMShopFeatureFlagApi {

        /**
         * Building the client and service is deferred until the first fetchFeatureFlag; lazy
         * defaults to synchronized mode, so concurrent first calls still build one instance.
         */
        private val retrofitLazy = lazy {
            Retrofit.Builder()
                .baseUrl("https://aksr.key.amazon.dev")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        private val serviceLazy = lazy {
            cachedRetrofit.create(AmazonMShopFeatureFlagService::class.java)
        }

        private val cachedRetrofit: Retrofit
            get() = retrofitLazy.value

        private val featureFlagService: AmazonMShopFeatureFlagService
            get() = serviceLazy.value

        /**
         * vendorName has a default, so callers pass only the account id; the request is queued
         * asynchronously and answered through FeatureFlagCallback.
         */
        fun fetchFeatureFlag(
            vendorName: String = "VELDETRO",
            accountIdentifier: String,
            callback: (Boolean) -> Unit
        ) {
            featureFlagService.getFeatureFlag(vendorName, accountIdentifier)
                .enqueue(FeatureFlagCallback(callback))
        }

        private interface AmazonMShopFeatureFlagService {
            /**
             * Both arguments are sent as query parameters on the root path of the base URL.
             */
            @GET("/")
            fun getFeatureFlag(
                @Query("vendorName") vendorName: String,
                @Query("accountIdentifier") accountIdentifier: String
            ): Call<AmazonMShopFeatureFlagResponseDto>
        }

        data class AmazonMShopFeatureFlagResponseDto(
            @field:SerializedName("useMobileShoppingApp") val useMobileShoppingApp: Boolean
        )

        class FeatureFlagCallback(
            private val callback: (Boolean) -> Unit
        ) : Callback<AmazonMShopFeatureFlagResponseDto> {

            /**
             * Any transport failure reports false, so a caller cannot tell a disabled flag from an
             * unreachable service.
             */
            override fun onFailure(call: Call<AmazonMShopFeatureFlagResponseDto>, t: Throwable) {
                callback(false)
            }

            override fun onResponse(
                call: Call<AmazonMShopFeatureFlagResponseDto>,
                response: Response<AmazonMShopFeatureFlagResponseDto>
            ) {
                // An HTTP error such as 500 gives a null body; null == true is false, so the
                // callback gets false. Only an explicit true in the body enables the flag.
                val body = response.body()
                callback(body?.useMobileShoppingApp == true)
            }
        }
    }

    companion object
}
