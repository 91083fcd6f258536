/*
 * Serves pro-dealer devices through DeviceListApi2 by delegating each call to an internal
 * provider, ProDealerDeviceProvider by default.
 */
package myq.sdk.external.api.prodealer

import myq.sdk.data.model.devices.DeviceCategory
import myq.sdk.external.api.DeviceListApi2
import myq.sdk.internal.api.prodealer.ProDealerDeviceProvider

class ProDealerApi(
    private val provisioningInteractor: myq.sdk.internal.api.prodealer.ProDealerApi = ProDealerDeviceProvider()
) : DeviceListApi2 {

    override fun getDevices(
        includeAll: Boolean,
        refresh: Boolean
    ): List<DeviceCategory> = provisioningInteractor.getProDealerDevices(includeAll, refresh)

    /**
     * The answer comes from the provider's isProDealer check, not from a device list.
     */
    override fun hasDevices(): Boolean {
        return provisioningInteractor.isProDealer()
    }
}
