/*
 * Token endpoint calls: form-encoded token grants, revocation, a refresh and an Amazon
 * access-token fetch. Most take a RouteTag passed as a Retrofit @Tag, so the built OkHttp request
 * carries it for later request handling to read. DefaultImpls takes a bit mask saying which
 * arguments use their default, and substitutes the default RouteTag when that bit is set. Every
 * call returns the raw body.
 */
package com.veldetro.network.framework.network.retrofit;

import com.veldetro.network.framework.model.route_tag.RouteTag;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Tag;

public interface TokenService {

    /**
     * Each FieldMap entry becomes a form field. Retrofit rejects a null map, key or value with an
     * IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("/connect/token")
    Call<ResponseBody> requestIdsTokens(@FieldMap Map<String, String> fieldMap, @Tag RouteTag routeTag);

    /**
     * Adds the App Check token as a header. Retrofit leaves the header out when the token is null.
     */
    @FormUrlEncoded
    @POST("/connect/token")
    Call<ResponseBody> requestIdsTokensWithAppCheck(@FieldMap Map<String, String> fieldMap, @Header("Firebase-AppCheck-Token") String appCheckToken, @Tag RouteTag routeTag);

    /**
     * Unlike the token calls, this path lacks a leading slash, so it resolves under the base URL's
     * path.
     */
    @FormUrlEncoded
    @POST("connect/revocation")
    Call<ResponseBody> revokeToken(@FieldMap Map<String, String> fieldMap, @Tag RouteTag routeTag);

    /**
     * Neither form-encoded nor given a body, so Retrofit posts an empty body. The fixed IsRefresh
     * header marks this request.
     */
    @Headers("IsRefresh: true")
    @POST("/connect/token")
    Call<ResponseBody> requestTokenRefresh(@Tag RouteTag routeTag);

    /**
     * Takes no tag, so this request carries no RouteTag.
     */
    @GET("api/v1.0/externalaccounts/amazon/accesstoken")
    Call<ResponseBody> requestAmazonAccessToken();

    /**
     * Hits the same endpoint as requestIdsTokens; only the default tag in DefaultImpls differs.
     */
    @FormUrlEncoded
    @POST("/connect/token")
    Call<ResponseBody> requestIdsTokenForDeliverySetup(@FieldMap Map<String, String> fieldMap, @Tag RouteTag routeTag);

    // Fills in the default route tag when the bit for it is set in the defaults mask.
    final class DefaultImpls {

        /**
         * routeTag is the second argument, so bit 2 selects its default. With a mask of 2 the call
         * is tagged PARTNER_OAUTH whatever tag was passed; with 0 the passed tag is used. A
         * non-null superCall always throws.
         */
        public static Call requestIdsTokenForDeliverySetup(TokenService service, Map fieldMap, RouteTag routeTag, int defaultsMask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestIDSTokenForDeliverySetup");
            }
            return service.requestIdsTokenForDeliverySetup(fieldMap, (defaultsMask & 2) != 0 ? RouteTag.PARTNER_OAUTH : routeTag);
        }

        /**
         * Bit 2 marks routeTag as defaulted; a mask of 2 tags the call OAUTH, and 0 keeps the
         * given tag.
         */
        public static Call requestIdsTokens(TokenService service, Map fieldMap, RouteTag routeTag, int defaultsMask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestIDSTokens");
            }
            return service.requestIdsTokens(fieldMap, (defaultsMask & 2) != 0 ? RouteTag.OAUTH : routeTag);
        }

        /**
         * routeTag is the third argument here, so its bit is 4. A mask of 4 gives OAUTH; a mask of
         * 2 alone leaves the passed tag untouched.
         */
        public static Call requestIdsTokensWithAppCheck(TokenService service, Map fieldMap, String appCheckToken, RouteTag routeTag, int defaultsMask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestIDSTokensWithAppCheck");
            }
            return service.requestIdsTokensWithAppCheck(fieldMap, appCheckToken, (defaultsMask & 4) != 0 ? RouteTag.OAUTH : routeTag);
        }

        /**
         * routeTag is the only argument, so bit 1 selects the OAUTH default.
         */
        public static Call requestTokenRefresh(TokenService service, RouteTag routeTag, int defaultsMask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestTokenRefresh");
            }
            return service.requestTokenRefresh((defaultsMask & 1) != 0 ? RouteTag.OAUTH : routeTag);
        }

        /**
         * Bit 2 marks routeTag as defaulted, and revocation then falls back to AUTHENTICATED
         * rather than OAUTH.
         */
        public static Call revokeToken(TokenService service, Map fieldMap, RouteTag routeTag, int defaultsMask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: revokeToken");
            }
            return service.revokeToken(fieldMap, (defaultsMask & 2) != 0 ? RouteTag.AUTHENTICATED : routeTag);
        }
    }
}
