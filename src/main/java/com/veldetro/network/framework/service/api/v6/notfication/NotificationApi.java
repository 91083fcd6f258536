package com.veldetro.network.framework.service.api.v6.notfication;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.notification.CreatePhoneNotificationMetadataV6Dto;

/**
 * Creates or deletes phone notification metadata for an account. Both methods report only success
 * or failure through Void callbacks.
 */
public interface NotificationApi {

    void createPhoneNotificationMetadata(String accountId,
                                         CreatePhoneNotificationMetadataV6Dto pushNotificationMetadata,
                                         RequestCallback<Void> callback,
                                         ApiVersion version);

    void deletePhoneNotificationMetadata(String accountId,
                                         RequestCallback<Void> callback,
                                         ApiVersion version);

    /**
     * Default-argument helpers: a set bit in the mask replaces the version with ApiVersion.v6_0.
     */
    final class NotificationApiDefaults {
        /**
         * version is at position 3 after accountId, pushNotificationMetadata and callback, so bit
         * 8 selects ApiVersion.v6_0. A non-null superCall throws instead.
         */
        public static void createPhoneNotificationMetadata(
                final NotificationApi notificationApi,
                final String accountId,
                final CreatePhoneNotificationMetadataV6Dto pushNotificationMetadata,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createPhoneNotificationMetadata");
            }
            notificationApi.createPhoneNotificationMetadata(accountId, pushNotificationMetadata, callback, (defaultMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * With no payload, version moves to position 2 and the bit becomes 1 << 2 = 4. A mask of 8
         * here leaves version as given.
         */
        public static void deletePhoneNotificationMetadata(
                final NotificationApi notificationApi,
                final String accountId,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deletePhoneNotificationMetadata");
            }
            notificationApi.deletePhoneNotificationMetadata(accountId, callback, (defaultMask & 4) != 0 ? ApiVersion.v6_0 : version);
        }
    }
}
