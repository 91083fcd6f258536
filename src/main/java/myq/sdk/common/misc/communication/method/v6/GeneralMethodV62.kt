/*
 * Fetches countries, time zones and region content from the v6 general service and delivers each
 * as a Result through a caller callback. Each public method hands the service its own
 * RequestCallback. The country and time zone callbacks hold the outer instance so they can use its
 * mappers, while the region content callback passes the payload on unmapped. All three callbacks
 * follow the same rule: a thrown error, an unsuccessful response or a successful response with a
 * null model becomes Result.Error, and only a successful response with a model becomes
 * Result.Success.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.userservice.Country
import com.veldetro.network.framework.model.v6.general.GetCountriesV6Dto
import com.veldetro.network.framework.model.v6.general.GetTimezonesV6Dto
import com.veldetro.network.framework.model.v6.general.RegionContentV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.general.GeneralApi
import myq.sdk.common.misc.communication.method.v6.api.UserApi
import myq.sdk.data.model.TimeZoneInfo
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult.Result
import myq.sdk.data.model.mapper.from_network.v6.GeneralMapper
import myq.sdk.data.model.mapper.from_network.v6.GeneralMapper2

internal class GeneralMethodV62 @JvmOverloads constructor(
    private val generalV6Service: GeneralApi,
    private val timezoneV6DtoMapper: GeneralMapper2 = GeneralMapper2(),
    private val countryV6DtoMapper: GeneralMapper = GeneralMapper(),
) : UserApi {

    /**
     * getUsers requests the country list, and the result arrives later in CountriesCallback rather
     * than as a return value.
     */
    override fun getUsers(callback: (Result<List<Country>>) -> Unit) {
        generalV6Service.getCountries(CountriesCallback(callback, this))
    }

    override fun getPermissions(callback: (Result<List<TimeZoneInfo>>) -> Unit) {
        generalV6Service.getTimezones(TimezonesCallback(callback, this))
    }

    override fun getUserId(name: String, brand: String, region: String, callback: (Result<String>) -> Unit) {
        generalV6Service.getRegionContent(name, brand, region, CreateLocationCallback(callback))
    }

    class CreateLocationCallback(
        private val callback: (Result<String>) -> Unit,
    ) : RequestCallback<RegionContentV6Dto>() {

        override fun onError(throwable: Throwable) =
            callback(Result.Error(Communication.ApiResult(throwable)))

        /**
         * The null check on model is what makes the following !! hold, and the region payload
         * string is passed on as is.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<RegionContentV6Dto>) {
            callback(
                if (networkResponse.isSuccessful && networkResponse.model != null) {
                    val payload = networkResponse.model!!.payload
                    Result.Success(payload)
                } else {
                    Result.Error(Communication.ApiResult(networkResponse))
                },
            )
        }
    }

    class TimezonesCallback(
        private val callback: (Result<List<TimeZoneInfo>>) -> Unit,
        private val outer: GeneralMethodV62,
    ) : RequestCallback<GetTimezonesV6Dto>() {
        override fun onError(throwable: Throwable) {
            callback(Result.Error(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<GetTimezonesV6Dto>) {
            callback(
                if (networkResponse.isSuccessful && networkResponse.model != null) {
                    // mapList converts the whole GetTimezonesV6Dto into the TimeZoneInfo list
                    // through the mapper held by the outer instance.
                    val map = outer.timezoneV6DtoMapper.mapList(networkResponse.model!!)
                    Result.Success(map)
                } else {
                    Result.Error(Communication.ApiResult(networkResponse))
                },
            )
        }
    }

    class CountriesCallback(
        private val callback: (Result<List<Country>>) -> Unit,
        private val outer: GeneralMethodV62,
    ) : RequestCallback<GetCountriesV6Dto>() {

        override fun onError(throwable: Throwable) {
            callback(Result.Error(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<GetCountriesV6Dto>) {
            callback(
                if (networkResponse.isSuccessful && networkResponse.model != null) {
                    // Countries are mapped with toUserServiceList into Country objects from the
                    // user service model.
                    val userList = outer.countryV6DtoMapper.toUserServiceList(networkResponse.model!!)
                    Result.Success(userList)
                } else {
                    Result.Error(Communication.ApiResult(networkResponse))
                },
            )
        }
    }
}
