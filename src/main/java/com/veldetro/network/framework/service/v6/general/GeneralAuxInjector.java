package com.veldetro.network.framework.service.v6.general;

import com.veldetro.network.framework.network.retrofit.v6.general.GeneralInfoApi;

/**
 * Sets the {@code generalApi} field of {@link GeneralService}.
 */
public final class GeneralAuxInjector {
    /**
     * Parameter v6Api goes into generalApi; null is accepted and stored.
     */
    public static void injectService(GeneralService service, GeneralInfoApi v6Api) {
        service.generalServiceV6Api = v6Api;
    }
}
