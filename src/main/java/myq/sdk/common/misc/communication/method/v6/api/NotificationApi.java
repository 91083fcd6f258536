/*
 * Declares notification calls keyed by serial number: delete, and update with a
 * CreatePhoneNotificationMetadataV6Dto payload, both answering only with a
 * MethodResult.Unsuccessful value.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.veldetro.network.framework.model.v6.notification.CreatePhoneNotificationMetadataV6Dto;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface NotificationApi {
    void deleteNotification(String serialNumberToDelete, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    void updateNotification(String serialNumber, CreatePhoneNotificationMetadataV6Dto notification, Function1<? super MethodResult.Unsuccessful, Unit> callback);
}
