package myq.sdk.common.misc.tend;

import android.content.Context;

import kotlin.coroutines.Continuation;
import myq.sdk.external.api.model.ApiResult;

/**
 * A class that represents an interface with methods for interacting with tend APIs
 */
public interface TendService {

    /**
     * A method that initializes the Tend Connection with the given context
     * @param c A context to initialize the service with
     */
    void initialize(Context c);

    /**
     * A method that fetches the status of a device by its ID
     * @param deviceId A string of the ID of the device to get the status for
     * @return An ApiResult object containing the status of the device
     */
    Object fetchDeviceStatus(String deviceId, Continuation<? super ApiResult<TendErrorResponse, DeviceStatus2>> continuation);

    /**
     * A method that fetches the properties of a device by its ID
     * @param deviceId A string of the ID of the device to get the property state for
     * @return An ApiResult object containing the properties of the device
     */
    Object fetchDeviceInfo(String deviceId, Continuation<? super ApiResult<TendErrorResponse, PropertyState>> continuation);
}
