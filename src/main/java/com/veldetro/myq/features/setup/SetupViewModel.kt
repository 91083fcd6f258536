/*
 * Feeds the device setup screen three streams, all filled by one refresh call from the pro-dealer
 * device list API and the feature flags. Both dependencies default to global registry instances
 * and can be replaced through the constructor.
 */
package com.veldetro.myq.features.setup

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.devices.DeviceCategory
import myq.sdk.external.api.DeviceListApi2

class SetupViewModel(
    private val proDealer: DeviceListApi2 = ApiRegistry.deviceListApiProDealer,
    private val features: FeatureFlags = MyQTools.features
) : ViewModel() {
    /**
     * Kept private and exposed only as read-only LiveData through the getters, so refresh is the
     * only writer.
     */
    private val categoriesLiveData = SingleLiveEvent<List<DeviceCategory>>()
    private val eventLiveData = SingleLiveEvent<Unit>()
    private val scanQrEnabledLiveData = SingleLiveEvent<Boolean>()

    fun getCategories(): LiveData<List<DeviceCategory>> {
        return categoriesLiveData
    }

    fun getScanQrEnabled(): LiveData<Boolean> {
        return scanQrEnabledLiveData
    }

    fun getNavigationEvent(): LiveData<Unit> {
        return eventLiveData
    }

    fun refresh(fromCache: Boolean, forceReload: Boolean) {
        // The event is sent only when devices exist; when there are none, nothing is posted and
        // the observer never fires.
        if (proDealer.hasDevices()) {
            eventLiveData.value = Unit
        }

        scanQrEnabledLiveData.value = features.isQrScannerEnabled()

        // Both booleans pass unchanged to getDevices, and all three assignments use value, which
        // LiveData requires to happen on the main thread.
        categoriesLiveData.value = proDealer.getDevices(fromCache, forceReload)
    }
}
