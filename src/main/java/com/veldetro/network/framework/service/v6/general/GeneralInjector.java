package com.veldetro.network.framework.service.v6.general;

import com.veldetro.network.framework.network.retrofit.v6.general.ContentLookupApi;

/**
 * Sets the {@code regionApi} field of {@link RegionContentService}.
 */
public final class GeneralInjector {
    /**
     * Stores regionApi unchecked; a repeated call replaces the earlier instance.
     */
    public static void injectService(RegionContentService service, ContentLookupApi regionApi) {
        service.authenticatedGeneralServiceV6Api = regionApi;
    }
}
