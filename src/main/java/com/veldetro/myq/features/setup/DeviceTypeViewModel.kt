/*
 * Builds the list of operator types offered for setup once, when the view model is constructed,
 * and exposes it as read-only LiveData. Which entries appear depends on two profile flags and a
 * feature toggle read at that moment, so later changes to them do not update the list.
 */
package com.veldetro.myq.features.setup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.external.api.ProfileApi

class DeviceTypeViewModel(private val profileApi: ProfileApi = ApiRegistry.profileApi) : ViewModel() {

    private val deviceTypes = MutableLiveData<List<OperatorType>>()

    init {
        populateDeviceTypes()
    }

    private fun populateDeviceTypes() {
        val isSmart = profileApi.isReady
        val isLocked = profileApi.isLocked
        val types = mutableListOf<OperatorType>()
        if (!isSmart) {
            types.add(OperatorType.COMMERCIAL)
        }
        types.add(OperatorType.GATE)
        types.add(OperatorType.MYQ)
        // LIGHT needs the profile to be neither ready nor locked. For example, ready=false and
        // locked=false with the toggle off yield COMMERCIAL, GATE, MYQ, LIGHT.
        if (!isSmart && !isLocked) {
            types.add(OperatorType.LIGHT)
        }
        if (MyQTools.features.isQlinkEnabled()) {
            types.add(OperatorType.Q_LINK)
        }
        deviceTypes.value = types
    }

    fun getDeviceTypes(): LiveData<List<OperatorType>> = deviceTypes
}
