package myq.sdk.internal.api.dealer

import android.location.Location
import myq.sdk.data.model.DealerRecord
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

/**
 * Dealer lookups as Kotlin suspend functions: each returns either the result or the
 * coroutine-suspended marker, and the value arrives through the continuation.
 */
interface DealerApi {
    suspend fun searchDealers(searchString: String): ApiResult<ApiError, List<DealerRecord>>

    suspend fun searchDealersByName(searchString: String): ApiResult<ApiError, List<DealerRecord>>

    suspend fun findNearbyDealers(location: Location): ApiResult<ApiError, List<DealerRecord>>

    suspend fun getDealerDetails(dealerExternalID: String): ApiResult<ApiError, List<DealerRecord>>

    /**
     * Yields one DealerRecord, not a list.
     */
    suspend fun getDealers(): ApiResult<ApiError, DealerRecord?>

    suspend fun getFavoriteDealers(): ApiResult<ApiError, DealerRecord?>
}
