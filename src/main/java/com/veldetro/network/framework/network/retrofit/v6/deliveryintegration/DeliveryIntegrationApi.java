/*
 * Retrofit calls for delivery partners: one links a named partner by posting a PartnerBody, the
 * other lists partners for a postal code. The caller supplies the API version segment for each
 * path.
 */
package com.veldetro.network.framework.network.retrofit.v6.deliveryintegration;

import com.veldetro.network.framework.model.v6.deliveryintegration.PartnerBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DeliveryIntegrationApi {
    @POST("api/{apiVersion}/deliveries/partners/{deliveryPartner}/link")
    Call<ResponseBody> linkDeliveryPartner(
            @Path("apiVersion") String apiVersion,
            @Path("deliveryPartner") String deliveryPartner,
            @Body PartnerBody body);

    /**
     * A null postalCode leaves the query parameter out of the URL entirely rather than sending an
     * empty value.
     */
    @GET("api/{apiVersion}/deliveries/partners")
    Call<ResponseBody> getDeliveryPartners(
            @Path("apiVersion") String apiVersion,
            @Query("postalCode") String postalCode);
}
