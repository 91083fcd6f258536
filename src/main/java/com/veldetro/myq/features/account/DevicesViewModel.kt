package com.veldetro.myq.features.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.network.framework.model.partnerservice.PartnerDetails
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.AccountManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.PartnerApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.external.api.partner.model.PartnerList

class DevicesViewModel constructor(
    private val partnerApi: PartnerApi = ApiRegistry.createPartnerApi(),
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val accountManager: AccountManager = MyQTools.getAccountManager(),
    private val features: FeatureFlags = MyQTools.getFeatures()
): ViewModel() {

    private val devicesEvent = SingleLiveEvent<ArrayList<PartnerDetails>>()

    val devices: LiveData<ArrayList<PartnerDetails>>
        get() = devicesEvent

    fun refresh() {
        // This only unlinks partners. The list changes only when loadDevices runs again.
        partnerApi.unlinkPartners()
    }

    fun getUsername() = accountApi.getUsername()

    fun loadDevices() {
        // The result arrives later through the fetchDevices callback.
        partnerApi.getPartners(::fetchDevices)
    }

    private fun fetchDevices(result: ApiResult<PartnerList>) {
        // A profile account sees every partner. A co-owner sees only Amazon key entries, and only
        // while the co-owner feature flag is on. Any other account gets an empty list.
        result.fold({ partnerList ->
            var results = arrayListOf<PartnerDetails>()
            if (accountManager.isProfileAccountSelected())
                // The list returned by getPartners replaces the empty one.
                results = partnerList.getPartners()
            else if (accountManager.isCoOwner()) {
                if(features.isCoOwnerPartnerAccessEnabled()) {
                    // Keep only results if it is an Amazon key
                    val devices = partnerList.getPartners().filter { device -> device.isAmazonKey() }
                    results.addAll(devices.toList())
                }
            }
            devicesEvent.value = results
        }, {
            // A failed call also posts an empty list, so observers cannot tell an error from
            // having no devices.
            devicesEvent.value = arrayListOf()
        })
    }
}
