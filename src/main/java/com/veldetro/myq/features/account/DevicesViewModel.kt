/*
 * Loads the partner devices to show for the current account and publishes them through devices.
 * loadDevices requests the partner list, and fetchDevices filters it by account role and a feature
 * flag. Success and failure both post a list, possibly empty, so observers always get an update.
 */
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
import myq.sdk.external.api.partner.model.PartnerPair

class DevicesViewModel constructor(
    private val partnerApi: PartnerApi = ApiRegistry.createPartnerApi(),
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val accountManager: AccountManager = MyQTools.accountManager,
    private val features: FeatureFlags = MyQTools.features
): ViewModel() {

    private val devicesEvent = SingleLiveEvent<ArrayList<PartnerDetails>>()

    val devices: LiveData<ArrayList<PartnerDetails>>
        get() = devicesEvent

    /**
     * Only calls partnerApi.unlinkPartners. This call posts nothing to devices.
     */
    fun refresh() {
        partnerApi.unlinkPartners()
    }

    fun getUsername() = accountApi.userName

    fun loadDevices() {
        partnerApi.getPartners(::fetchDevices)
    }

    /**
     * A profile account gets the received list instance itself. A co-owner with
     * isAmazonKeyCoOwnerEnabled gets only entries whose isAmazonKey is true, so three partners
     * with one such entry give one. Any other account, or a co-owner with the flag off, gets an
     * empty list.
     */
    private fun fetchDevices(result: ApiResult<PartnerPair, PartnerList>) {
        result.fold({ partnerList ->
            var results = arrayListOf<PartnerDetails>()
            if (accountManager.isProfileAccountSelected())
                results = partnerList.partnerList
            else if (accountManager.isCoOwner()) {
                if(features.isAmazonKeyCoOwnerEnabled()) {
                    // Keep only results if it is an Amazon key
                    val devices = partnerList.partnerList.filter { device -> device.isAmazonKey }
                    results.addAll(devices.toList())
                }
            }
            devicesEvent.value = results
        }, {
            // A failed request posts an empty list rather than keeping the previous one.
            devicesEvent.value = arrayListOf()
        })
    }
}
