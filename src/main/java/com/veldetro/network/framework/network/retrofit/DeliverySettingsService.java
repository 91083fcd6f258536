/*
 * Retrofit endpoints for delivery partner locations and delivery settings under api/v1.2. Each
 * returns the raw response body. Paths have no leading slash, so they keep the base URL's path.
 */
package com.veldetro.network.framework.network.retrofit;

import com.veldetro.network.framework.model.deliveryservice.body.UpdateDeliverySettingsBody;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface DeliverySettingsService {

    @GET("api/v1.2/Delivery/Partners/Locations")
    Call<ResponseBody> getPartnerLocations(@QueryMap Map<String, String> options);

    @GET("api/v1.2/Deliveries/Settings")
    Call<ResponseBody> getDeliverySettings();

    /**
     * deviceSerialNumber is not marked encoded, so Retrofit percent-encodes it. The body carries
     * only the secure_locks flag.
     */
    @PUT("api/v1.2/Deliveries/Settings/locks/{deviceSerialNumber}")
    Call<ResponseBody> updateLockDeliverySettings(@Path("deviceSerialNumber") String deviceSerialNumber, @Body UpdateDeliverySettingsBody body);
}
