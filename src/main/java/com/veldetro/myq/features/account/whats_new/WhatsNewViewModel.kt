/*
 * Backs a what's-new promotions screen. On creation it loads promotion entries from remote config,
 * removes the Amazon and Walmart entries the current account may not see, and publishes the rest.
 * The request methods set a loading flag that all of them share, run an async lookup, and post a
 * one-shot result, which may be null. fetchPdpData works on its own: it parses a single
 * space-separated remote value into product details, or records why it couldn't.
 */
package com.veldetro.myq.features.account.whats_new

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.pdp.model.PdpDataItem
import com.veldetro.myq.features.pdp.utils.LoadState
import com.veldetro.myq.features.pdp.utils.isValidPrice
import com.veldetro.network.framework.model.partnerservice.PartnerDetails
import com.veldetro.utils.extensions.isValidUrl
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.PromoEligibility
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.firebase_remote_config.WhatsNewModel
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AccountStatusApi
import myq.sdk.external.api.FirebaseConfigApi
import myq.sdk.external.api.PartnerApi
import myq.sdk.external.api.model.ApiResult

/**
 * Each dependency defaults to a registry or tool instance, so callers may supply their own.
 */
class WhatsNewViewModel(
    private val whatsNewApi: FirebaseConfigApi = ApiRegistry.whatsNewApi,
    private val deliveryIntegrationApi: AccountStatusApi = ApiRegistry.deliveryIntegrationApi,
    private val partnerApi: PartnerApi = ApiRegistry.createPartnerApi(),
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val features: FeatureFlags = MyQTools.features,
) : ViewModel() {

    private val _promotions = MutableLiveData<List<WhatsNewModel>>()
    private val _loading = MutableLiveData<Boolean>()
    /**
     * The Amazon and Walmart results are posted here; a failed lookup posts null rather than
     * skipping the post.
     */
    private val _walmartScreen = SingleLiveEvent<PromoEligibility>()
    private val _amazonScreen = SingleLiveEvent<PartnerDetails>()
    private val _pdpData = MutableLiveData<PdpDataItem>()
    /**
     * Starts as NONE, so observers see no error state before fetchPdpData has run.
     */
    private val _loadState = MutableLiveData<LoadState>().apply { value = LoadState.NONE }

    val pdpData: LiveData<PdpDataItem> get() = _pdpData

    val loadState: LiveData<LoadState> get() = _loadState

    val amazonScreen: LiveData<PartnerDetails>
        get() = _amazonScreen

    val walmartScreen: LiveData<PromoEligibility>
        get() = _walmartScreen

    val promotions: LiveData<List<WhatsNewModel>>
        get() = _promotions

    val loading: LiveData<Boolean>
        get() = _loading

    init {
        // Promotions load once when the ViewModel is created. fetchItems stays public so the list
        // can be reloaded.
        fetchItems()
    }

    /**
     * Only refreshes the remote config; nothing is recorded locally as seen.
     */
    fun markWhatsNewSeen() {
        whatsNewApi.refreshRemoteConfig()
    }

    fun requestAmazonScreen() {
        // The flag is set before launching, so it turns on straight away. It is shared, so with
        // overlapping requests the first one to finish clears it.
        _loading.value = true

        viewModelScope.launch {
            // Null when the partner call fails or no partner is flagged isAmazonKey.
            _amazonScreen.value = awaitAmazonItem()
            _loading.value = false
        }
    }

    fun requestWalmartScreen() {
        _loading.value = true

        viewModelScope.launch {
            // Any non-success status result is posted as null.
            _walmartScreen.value = deliveryIntegrationApi.getStatusSummary().unwrapValue()
            _loading.value = false
        }
    }

    fun fetchItems() {
        viewModelScope.launch {
            _loading.value = true
            _promotions.value = filterPromotions(whatsNewApi.getRemoteConfigs())
            _loading.value = false
        }
    }

    private fun filterPromotions(list: List<WhatsNewModel>): List<WhatsNewModel> {
        val newList = mutableListOf<WhatsNewModel>()
        for (item in list) {
            // Matching uses the exact string, and any other destination is always kept. Example: a
            // co-owner without the profile account selected and with the flag on keeps an Amazon
            // entry, loses a Walmart entry and keeps an untagged one.
            val visible = when (item.internalNavigation) {
                "toAmazonKeyPromotion" -> isAmazonPromotionVisible()
                "toWalmartPromotion" -> isWalmartPromotionVisible()
                else -> true
            }

            if (visible) {
                newList.add(item)
            }
        }

        return newList
    }

    private suspend fun awaitAmazonItem(): PartnerDetails? {
        // The coroutine stays suspended until getPartners invokes its callback.
        return (suspendCoroutine { continuation ->
            partnerApi.getPartners { result ->
                continuation.resume(
                    result.unwrapValue()?.partnerList?.firstOrNull {
                        it.isAmazonKey
                    }
                )
            }
        })
    }

    private fun isAmazonPromotionVisible(): Boolean {
        // A co-owner still gets the Amazon promotion, but only while the feature flag is on.
        return accountApi.isProfileAccountSelected || (accountApi.isCoOwner && features.isAmazonKeyCoOwnerEnabled())
    }

    private fun isWalmartPromotionVisible(): Boolean {
        return accountApi.isProfileAccountSelected
    }

    /**
     * Any result that isn't Success maps to null, and the error details are discarded.
     */
    private fun <T> ApiResult<*, T>.unwrapValue(): T? {
        return (this as? ApiResult.Success)?.data
    }

    fun fetchPdpData() {
        viewModelScope.launch {
            MyQTools.networkClient.cameraApi.getConfirmationCode(
                "inapp_pdp_camera_call_to_action",
                "Liftmaster"
            ) { result ->
                when {
                    // Result kinds other than Error and Success leave loadState unchanged.
                    result is MethodResult.Result.Error -> {
                        _loadState.value = LoadState.NETWORK
                    }

                    result is MethodResult.Result.Success -> {
                        // Space-separated value holding a price, an image URL and an optional features text
                        val values = result.value.split(" ")
                        var price: String = ""
                        var imageUrl: String = ""
                        var features: String = ""

                        // Each token is checked as a price, then as a URL, and otherwise treated
                        // as features text. A later token of the same kind overwrites an earlier
                        // one, so two prices and no URL end in DATA.
                        if (values.size in 2..3) {
                            values.forEach {
                                when {
                                    isValidPrice(it) -> price = it
                                    it.isValidUrl() -> imageUrl = it
                                    else -> features = it
                                }
                            }

                            if (price.isNotBlank() && imageUrl.isNotBlank()) {
                                _loadState.value = LoadState.NONE
                                _pdpData.value = PdpDataItem(price, imageUrl, features)
                                // Returning here skips the DATA fallback below.
                                return@getConfirmationCode
                            }
                        }

                        // Reached when the token count is not 2 or 3, or when the price or the
                        // image URL is missing.
                        _loadState.value = LoadState.DATA
                    }
                }
            }
        }
    }
}
