/*
 * Callbacks for a device setup flow: power and toggle flags, the role of a found device, an error
 * string, and account changes.
 */
package myq.sdk.internal.api.tracker.analytics;

import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.UserProfile;

public interface DeviceSetupListener {

    void onPowerChanged(boolean power);
    void onDeviceFound(AccountRole accountRole);
    void onDeviceError(String value);
    void onToggle(boolean value);
    void onAccountChanged(UserProfile userProfile);
}
