/*
 * Points the given NotificationService at the given NotificationPhoneApi by assigning its
 * notificationServiceV6Api field; a null service throws NullPointerException.
 */
package com.veldetro.network.framework.service.v6.notification;

import com.veldetro.network.framework.network.retrofit.v6.notification.NotificationPhoneApi;

public final class NotificationEndpointBinder {

    public static void setEndpoint(
            final NotificationService notificationService, final NotificationPhoneApi notificationApi) {
        notificationService.notificationServiceV6Api = notificationApi;
    }
}
