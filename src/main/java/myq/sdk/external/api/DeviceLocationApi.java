package myq.sdk.external.api;

import android.location.Location;

import java.util.List;

import kotlin.coroutines.Continuation;
import myq.sdk.data.model.DealerRecord;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

/**
 * Every method is a Kotlin suspend function; the Object return is either the finished ApiResult or
 * the coroutine suspension marker.
 */
public interface DeviceLocationApi {
    Object getDevicesForAccount(String accountId, Continuation<? super ApiResult<? extends ApiError, ? extends List<DealerRecord>>> continuation);

    Object getDevicesForGroup(String groupIid, Continuation<? super ApiResult<? extends ApiError, ? extends List<DealerRecord>>> continuation);

    Object getDevicesNearLocation(Location location, Continuation<? super ApiResult<? extends ApiError, ? extends List<DealerRecord>>> continuation);

    Object getDevicesForUser(String userId, Continuation<? super ApiResult<? extends ApiError, ? extends List<DealerRecord>>> continuation);

    /**
     * These two yield a single DealerRecord instead of a list, and take no input.
     */
    Object getNearestDevice(Continuation<? super ApiResult<? extends ApiError, DealerRecord>> continuation);

    Object getCurrentDevice(Continuation<? super ApiResult<? extends ApiError, DealerRecord>> continuation);
}
