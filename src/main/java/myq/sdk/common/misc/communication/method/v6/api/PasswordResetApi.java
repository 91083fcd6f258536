/*
 * Declares a password change that takes the email, the current password, and the new password with
 * its confirmation, reporting a MethodResult.Unsuccessful value.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface PasswordResetApi {
    void resetPassword(
            String email,
            String currentPassword,
            String newPassword,
            String confirmNewPassword,
            Function1<? super MethodResult.Unsuccessful, Unit> callback);
}
