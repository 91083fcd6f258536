package com.veldetro.network.framework.service.api.v6.general;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.general.RegionContentV6Dto;

/**
 * Api for interactions with general service
 */
public interface GeneralRegionApi {
    /**
     * Unlike GeneralApi.getRegionContent, this takes no locale. Version is at position 3, so its
     * default bit is 8, not 0x10.
     */
    void getRegionContent(String accountId,
                          String userId,
                          RequestCallback<RegionContentV6Dto> callback,
                          ApiVersion version);

    /**
     * Default-argument helpers: a set bit in the mask replaces the version with ApiVersion.v6_0.
     */
    final class GeneralRegionApiDefaults {
        /**
         * A non-null superCall throws. Otherwise v6_0 replaces version only when bit 8 of
         * defaultMask is set.
         */
        public static void getRegionContent(
                final GeneralRegionApi region,
                final String accountId,
                final String userId,
                final RequestCallback<RegionContentV6Dto> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getRegionContent");
            }
            region.getRegionContent(accountId, userId, callback, (defaultMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }
    }


}
