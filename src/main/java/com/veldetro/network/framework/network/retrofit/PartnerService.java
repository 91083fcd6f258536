/*
 * Partner listing, newest-partner lookup, and linking or unlinking a partner, each returning the
 * raw body. The two listing paths lack a leading slash, so they keep the base URL's path. The link
 * and unlink paths start with "/" and resolve from the host root.
 */
package com.veldetro.network.framework.network.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface PartnerService {

    /**
     * Each map entry becomes a query parameter.
     */
    @GET("api/v5/partners")
    Call<ResponseBody> getPartners(@QueryMap Map<String, String> params);

    @GET("api/v5/partners/newest")
    Call<ResponseBody> getNewestPartners(@Query("brandId") String brandId);

    /**
     * Linking uses GET while unlinking uses DELETE. Retrofit percent-encodes partnerId in both.
     */
    @GET("/api/v5/partners/{partnerId}/link")
    Call<ResponseBody> linkPartner(@Path("partnerId") String partnerId);

    @DELETE("/api/v5/partners/{partnerId}/unlink")
    Call<ResponseBody> unlinkPartner(@Path("partnerId") String partnerId);
}
