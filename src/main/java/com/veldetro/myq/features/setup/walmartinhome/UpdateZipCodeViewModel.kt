/*
 * Lets the user change the postal code on their account profile, then decides whether a follow-up
 * promotion screen may be shown. updateZipCode saves a modified profile through profileApi. Only
 * if that save succeeds does requestWalmartScreen ask deliveryIntegrationApi for the status
 * summary. The outcome reaches observers of walmartScreenAvailable as one Boolean event, and a
 * failure at either step gives false.
 */
package com.veldetro.myq.features.setup.walmartinhome

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.veldetro.myq.common.SingleLiveEvent

import kotlinx.coroutines.launch

import myq.sdk.ApiRegistry
import myq.sdk.common.misc.AccountManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.PromoEligibility
import myq.sdk.external.api.AccountStatusApi
import myq.sdk.external.api.ProfileApi
import myq.sdk.external.api.model.ApiResult

@Suppress("MemberVisibilityCanBePrivate")
class UpdateZipCodeViewModel(
    private val deliveryIntegrationApi: AccountStatusApi = ApiRegistry.deliveryIntegrationApi,
    private val accountManager: AccountManager = MyQTools.accountManager,
    private val profileApi: ProfileApi = ApiRegistry.profileApi
) : ViewModel()
{
	private val zipCodeEvent = SingleLiveEvent<String>()
	/**
	 * Copies the current profile and replaces only the postal code inside its address. getProfile
	 * is read twice: once for the outer copy and once for the address.
	 */
	private fun buildZipCodeProfile(zipCode: String) =
		accountManager.getProfile().copy(address = accountManager.getProfile().address.copy(streetPostalCode = zipCode))

	val zipCode: LiveData<String>
		get() = zipCodeEvent
	
	val walmartScreenAvailable: LiveData<Boolean>
		get() = walmartScreenAvailableEvent
	
	fun loadZipCode()
	{
		zipCodeEvent.value = accountManager.getProfile().streetPostalCode
	}
	
	fun updateZipCode(zipCode: String)
	{
		val userProfile = buildZipCodeProfile(zipCode)
		profileApi.updateProfile(userProfile)
		{ profileResult ->
			// first handler receives the updated profile, second the error
			profileResult.fold(
				{ requestWalmartScreen() },
				{ walmartScreenAvailableEvent.value = false }
			)
		}
	}

	private val walmartScreenAvailableEvent = SingleLiveEvent<Boolean>()
	private fun requestWalmartScreen()
	{
		viewModelScope.launch {
			when (val result = deliveryIntegrationApi.getStatusSummary())
			{
				is ApiResult.Success ->
				{
					// Only PromoEligibility.Promo gives true; every other eligibility value gives
					// false.
					walmartScreenAvailableEvent.value = when (result.data)
					{
						PromoEligibility.Promo -> true
						else -> false
					}
				}
				is ApiResult.Failure ->
				{
					walmartScreenAvailableEvent.value = false
				}
			}
		}
	}
}
