/*
 * Wraps the key-service delivery endpoints of the injected ServiceProvider: one request lists
 * delivery locations for the current brand, one reads delivery settings and one updates a lock's
 * settings. Each public method creates a private RequestCallback that turns the asynchronous
 * network outcome into a call on the caller's listener, so results arrive later and nothing is
 * returned. The list request reports through a nullable interface listener with a message and code
 * from Communication.ApiResult. The settings requests report through Kotlin function listeners
 * with a success flag and an optional message.
 */
package myq.sdk.common.misc.communication.method

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.ServiceProvider
import com.veldetro.network.framework.model.deliveryservice.body.UpdateDeliverySettingsBody
import com.veldetro.network.framework.model.deliveryservice.dto.delivery.DeliveryLocationsDto
import com.veldetro.network.framework.model.deliveryservice.dto.delivery.DeliverySettingsDTO
import com.veldetro.network.framework.network.GenericNetworkResponse
import myq.sdk.common.brand.BrandSettings
import myq.sdk.data.model.DeliverySettings
import myq.sdk.data.model.communication.Communication

class DeliveryMethods(
    private val networkFramework: ServiceProvider
) {
    private val brandIdKey = "brandId"

    fun fetchDeliveryList(listener: DeliveryListListener?) {
        val map = HashMap<String, String>()
        // The brand id is sent as a string under the single key brandIdKey, and
        // BrandSettings.buildId is read on every call, so a changed value is used by the next
        // request.
        map[brandIdKey] = BrandSettings.buildId.toString()
        networkFramework.keyServiceApi.getDeliveryLocations(map, DeliveryListCallback(listener))
    }

    private class DeliveryListCallback(
        private val listener: DeliveryListListener?
    ) : RequestCallback<DeliveryLocationsDto>() {

        override fun onError(t: Throwable) {
            // With a null listener the error is dropped; otherwise the message and code come from
            // an ApiResult built from the throwable, and no locations are passed.
            listener?.let {
                val result = Communication.ApiResult(t)
                it.onResult(result.errorMessage, result.errorCode, null)
            }
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<DeliveryLocationsDto>) {
            // Message and code are forwarded even for a completed response, so the listener must
            // judge success from them; locations are null when the response has no model.
            val result = Communication.ApiResult(networkResponse)
            val dto = networkResponse.model
            listener?.onResult(
                result.errorMessage,
                result.errorCode,
                dto?.deliveryLocations
            )
        }
    }

    interface DeliveryListListener {
        fun onResult(message: String, errorCode: String, deliveryLocations: ArrayList<Any>?)
    }

    fun getDeliverySettings(listener: (Boolean, String?, DeliverySettings?) -> Unit) {
        networkFramework.keyServiceApi.getDeliverySettings(
            DeliverySettingsCallback(listener)
        )
    }

    fun updateLockDeliverySettings(
        lockSerialNumber: String,
        putBody: UpdateDeliverySettingsBody,
        listener: (Boolean, String?) -> Unit
    ) {
        networkFramework.keyServiceApi.updateLockDeliverySettings(
            lockSerialNumber,
            putBody,
            UpdateDeliverySettingsCallback(listener)
        )
    }

    private class DeliverySettingsCallback(
        private val listener: (Boolean, String?, DeliverySettings?) -> Unit
    ) : RequestCallback<DeliverySettingsDTO>() {

        override fun onError(t: Throwable) {
            listener(false, "Call to getDeliverySettings failed: " + t.message, null)
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<DeliverySettingsDTO>) {
            // A missing model gives null settings, and the message stays null even when
            // isSuccessful is false, so callers must check the flag rather than the message.
            val result = networkResponse.model?.let { DeliverySettings(it) }
            listener(networkResponse.isSuccessful, null, result)
        }
    }

    private class UpdateDeliverySettingsCallback(
        private val listener: (Boolean, String?) -> Unit
    ) : RequestCallback<Void>() {

        override fun onError(t: Throwable) {
            listener(false, "Call to updateLockDeliverySettings failed: " + t.message)
        }

        override fun onSuccess(response: GenericNetworkResponse<Void>) {
            listener(response.isSuccessful, null)
        }
    }

}
