/*
 * Supplies a handler of the generic type for a device within an activity, and resets or refreshes
 * its state.
 */
package myq.sdk.common.misc;

import android.app.Activity;
import myq.sdk.data.model.Device2;

public interface DeviceHandler <TypeHandler> {

    void resetState();

    TypeHandler getDeviceHandler(Device2 device, Activity activity);

    void refreshState();

    interface DeviceHandlerFactory<T> {
        /**
         * Creates a handler from the given account manager.
         */
        DeviceHandler<T> createHandler(AccountManager account);
    }
}
