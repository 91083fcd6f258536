/*
 * Declares the door calls. Commands such as open, stop, rename and remove report only a
 * MethodResult.Unsuccessful value, while queries deliver typed results. Some calls take an account
 * id together with the device id, and others take the device id alone. All results arrive through
 * Kotlin Function1 callbacks whose ? super bound accepts callbacks typed on a supertype.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.veldetro.network.framework.model.v6.account.HealthReportDevicesResponse;
import com.veldetro.network.framework.model.v6.account.HealthReportResponse;
import com.veldetro.network.framework.model.v6.account.TracedDealerResponse;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.v6.AccountMyDealerV6;

public interface GarageDoorApi {
    void openDoor(String accountId, String deviceId, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    /**
     * The target state is given as the isOpen boolean rather than through a separate open or close
     * call.
     */
    void setDoorOption(String accountId, String deviceId, boolean isOpen, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    void getDoorState(String deviceId, Function1<? super MethodResult.Result<AccountMyDealerV6>, Unit> callback);
    /**
     * Delivers the lock state as a boxed Boolean inside the result.
     */
    void getDoorLockState(String accountId, String deviceId, Function1<? super MethodResult.Result<Boolean>, Unit> callback);
    void requestDoorStatus(String deviceId, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    void stopDoor(String deviceId, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    /**
     * Times, dates and time zone are all passed as separate strings; nothing here fixes their
     * format.
     */
    void setDoorSchedule(String accountId, String deviceId, String humanStartTime, String humanEndTime, String startDate, String endDate, String timeZone, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    /**
     * Delivers a HealthReportDevicesResponse for the device id alone.
     */
    void getDoorAccount(String deviceId, Function1<? super MethodResult.Result<HealthReportDevicesResponse>, Unit> callback);
    void renameDoor(String deviceId, String newDeviceName, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    void removeDoor(String accountId, String deviceId, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    void getDoorSettings(String deviceId, Function1<? super MethodResult.Result<TracedDealerResponse>, Unit> callback);
    /**
     * Needs both the account and device ids and delivers a HealthReportResponse.
     */
    void getDoorHistory(String accountId, String deviceId, Function1<? super MethodResult.Result<HealthReportResponse>, Unit> callback);
}
