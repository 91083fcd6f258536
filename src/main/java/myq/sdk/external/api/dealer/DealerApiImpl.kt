/*
 * Exposes dealer lookups as suspend functions for the public DeviceLocationApi. Each method awaits
 * one DealerApi call and maps the internal result to the public one: success data is returned
 * unchanged, and the error's errorType becomes the failure. Four lookups yield a list, while the
 * two that take no argument yield a single record that may be null.
 */
package myq.sdk.external.api.dealer

import android.location.Location
import myq.sdk.data.model.DealerRecord
import myq.sdk.external.api.DeviceLocationApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.dealer.DealerApi
import myq.sdk.internal.api.dealer.DealerInteractor
import myq.sdk.internal.api.ApiResult as InternalApiResult

/**
 * Any DealerApi may be supplied, and the default builds a DealerInteractor.
 */
class DealerApiImpl(
    private val dealerInteractor: DealerApi = DealerInteractor()
) : DeviceLocationApi {

    /**
     * The zip code is passed to the search without any check or formatting.
     */
    override suspend fun getDevicesForAccount(zipCode: String): ApiResult<ApiError, List<DealerRecord>> {
        when (val result = dealerInteractor.searchDealers(zipCode)) {
            is InternalApiResult.Success -> {
                val arrayOfDealers = result.data
                return ApiResult.Success(arrayOfDealers)
            }
            is InternalApiResult.Error -> {
                return ApiResult.Failure(result.errorType)
            }
        }
    }

    /**
     * Looks dealers up by name and returns the list from the search as is.
     */
    override suspend fun getDevicesForGroup(dealerName: String): ApiResult<ApiError, List<DealerRecord>> {
        when (val result = dealerInteractor.searchDealersByName(dealerName)) {
            is InternalApiResult.Success -> {
                val responses = result.data
                return ApiResult.Success(responses)
            }
            is InternalApiResult.Error -> {
                return ApiResult.Failure(result.errorType)
            }
        }
    }

    /**
     * The whole Location is handed over, and its coordinates are not read here.
     */
    override suspend fun getDevicesNearLocation(location: Location): ApiResult<ApiError, List<DealerRecord>> {
        when (val result = dealerInteractor.findNearbyDealers(location)) {
            is InternalApiResult.Success -> {
                val responses = result.data
                return ApiResult.Success(responses)
            }
            is InternalApiResult.Error -> {
                return ApiResult.Failure(result.errorType)
            }
        }
    }

    /**
     * Details for a single dealer id still come back as a list of records.
     */
    override suspend fun getDevicesForUser(dealerId: String): ApiResult<ApiError, List<DealerRecord>> {
        when (val result = dealerInteractor.getDealerDetails(dealerId)) {
            is InternalApiResult.Success -> {
                val arrayOfDepartments = result.data
                return ApiResult.Success(arrayOfDepartments)
            }
            is InternalApiResult.Error -> {
                return ApiResult.Failure(result.errorType)
            }
        }

    }

    /**
     * A success may carry null, which callers must tell apart from a Failure.
     */
    override suspend fun getNearestDevice(): ApiResult<ApiError, DealerRecord?> {
        when (val result = dealerInteractor.getDealers()) {
            is InternalApiResult.Success -> {
                val responses = result.data
                return ApiResult.Success(responses)
            }
            is InternalApiResult.Error -> {
                return ApiResult.Failure(result.errorType)
            }
        }
    }

    override suspend fun getCurrentDevice(): ApiResult<ApiError, DealerRecord?> {
        // Reads favorite dealers but exposes at most one record, which may be null.
        when (val result = dealerInteractor.getFavoriteDealers()) {
            is InternalApiResult.Success -> {
                val responses = result.data
                return ApiResult.Success(responses)
            }
            is InternalApiResult.Error -> {
                return ApiResult.Failure(result.errorType)
            }
        }
    }
}
