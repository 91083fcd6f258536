package com.veldetro.network.framework.service.v6.alerts;

import com.veldetro.network.framework.network.retrofit.v6.alerts.AlertsApi;

/**
 * Sets the Retrofit API field of {@link AlertsService}.
 */
public final class AlertsInjector {
    /**
     * Parameter retrofitService lands in field api; null is stored unchecked.
     */
    public static void injectService(AlertsService service, AlertsApi retrofitService) {
        service.alertsServiceApi = retrofitService;
    }
}
