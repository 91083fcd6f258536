/*
 * Declares one operation that installs a device, given its serial and an installer code, on an
 * account, and reports the outcome to a callback.
 */
package myq.sdk.internal.api.installer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface InstallerApi {
    void installDevice(String account, String deviceSerial, String installerCode, Function1<? super ApiResult<? extends ApiError, Unit>, Unit> callback);
}
