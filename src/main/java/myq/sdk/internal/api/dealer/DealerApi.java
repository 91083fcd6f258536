package myq.sdk.internal.api.dealer;

import android.location.Location;

import java.util.List;

import kotlin.coroutines.Continuation;

import myq.sdk.data.model.DealerRecord;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

/**
 * Dealer lookups as Kotlin suspend functions: each returns either the result or the
 * coroutine-suspended marker, and the value arrives through the continuation.
 */
public interface DealerApi {

    /**
     * Yields one DealerRecord, not a list.
     */
    Object getDealers(Continuation<? super ApiResult<? extends ApiError, DealerRecord>> continuation);

    Object getFavoriteDealers(Continuation<? super ApiResult<? extends ApiError, DealerRecord>> continuation);

    Object searchDealers(String query, Continuation<? super ApiResult<? extends ApiError, ? extends List<DealerRecord>>> continuation);

    Object searchDealersByName(String name, Continuation<? super ApiResult<? extends ApiError, ? extends List<DealerRecord>>> continuation);

    Object findNearbyDealers(Location location, Continuation<? super ApiResult<? extends ApiError, ? extends List<DealerRecord>>> continuation);

    Object getDealerDetails(String dealerId, Continuation<? super ApiResult<? extends ApiError, ? extends List<DealerRecord>>> continuation);
}
