/*
 * Bridges the internal GeneralApi to the public UserServiceApi. Each request is forwarded to one
 * interactor method. The asynchronous result is handed to the caller's androidx Consumer through
 * deliverResult, with no transformation in this class.
 */
package myq.sdk.external.api.general

import androidx.core.util.Consumer
import com.veldetro.network.framework.model.userservice.Country
import myq.sdk.data.model.TimeZoneInfo
import myq.sdk.external.api.UserServiceApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.general.GeneralApi
import myq.sdk.internal.api.general.GeneralService
import myq.sdk.internal.api.utils.deliverResult

internal class GeneralApiImpl(
    private val generalInteractor: GeneralApi = GeneralService()
): UserServiceApi {
    /**
     * The country list comes from fetchUserServices.
     */
    override fun getUserServices(callback: Consumer<ApiResult<ApiError, List<Country>>>) {
        generalInteractor.fetchUserServices { result ->
            result.deliverResult(callback)
        }
    }

    /**
     * Served by fetchNotifications, whose result carries a list of TimeZoneInfo entries.
     */
    override fun getServiceList(callback: Consumer<ApiResult<ApiError, List<TimeZoneInfo>>>) {
        generalInteractor.fetchNotifications { result ->
            result.deliverResult(callback)
        }
    }

    /**
     * name and brand go straight to updateGeneralSetting, and the String it produces is delivered
     * to the callback.
     */
    override fun getServiceToken(name: String, brand: String, callback: Consumer<ApiResult<ApiError, String>>) {
        generalInteractor.updateGeneralSetting(name, brand) { result ->
            result.deliverResult(callback)
        }
    }
}
