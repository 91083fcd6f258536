package com.veldetro.network.framework.service.api.v6.general;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.general.GetCountriesV6Dto;
import com.veldetro.network.framework.model.v6.general.GetTimezonesV6Dto;
import com.veldetro.network.framework.model.v6.general.RegionContentV6Dto;

/**
 * Api for interactions with general service
 */
public interface GeneralApi {

    /**
     * Takes no account or user, and the result comes back only through the callback.
     */
    void getTimezones(RequestCallback<GetTimezonesV6Dto> callback,
                      ApiVersion version);

    void getCountries(RequestCallback<GetCountriesV6Dto> callback,
                      ApiVersion version);

    /**
     * locale pushes version to position 4, so its default bit is 0x10. The GeneralRegionApi
     * variant without locale uses 8.
     */
    void getRegionContent(String accountId,
                          String userId,
                          String locale,
                          RequestCallback<RegionContentV6Dto> callback,
                          ApiVersion version);


    /**
     * Default-argument helpers: a set bit in the mask replaces the version with ApiVersion.v6_0.
     */
    final class GeneralApiDefaults {
        /**
         * version follows only callback here, at position 1, so the default bit is 1 << 1 = 2.
         * Passing 8 or 0x10 has no effect.
         */
        public static void getTimezones(
                final GeneralApi general,
                final RequestCallback<GetTimezonesV6Dto> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            // A non-null superCall always throws before the call is forwarded.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getTimezones");
            }
            general.getTimezones(callback, (defaultMask & 2) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * Same two-parameter layout as getTimezones, so the bit is 2.
         */
        public static void getCountries(
                final GeneralApi general,
                final RequestCallback<GetCountriesV6Dto> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCountries");
            }
            general.getCountries(callback, (defaultMask & 2) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * accountId 0, userId 1, locale 2, callback 3, version 4, so the bit is 0x10.
         */
        public static void getRegionContent(
                final GeneralApi general,
                final String accountId,
                final String userId,
                final String locale,
                final RequestCallback<RegionContentV6Dto> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getRegionContent");
            }
            general.getRegionContent(accountId, userId, locale, callback, (defaultMask & 0x10) != 0 ? ApiVersion.v6_0 : version);
        }
    }


}
