/*
 * Declares a read of whether notifications are enabled, delivered as a Boolean result, and a call
 * that disables them.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface NotificationToggleApi {
    void getNotificationsEnabled(Function1<? super MethodResult.Result<Boolean>, Unit> callback);
    void disableNotifications(Function1<? super MethodResult.Unsuccessful, Unit> callback);
}
