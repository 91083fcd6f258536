package myq.sdk.external.api;

import java.util.List;

import myq.sdk.data.model.Account;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.Invitation;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.v6.DeviceSummary;

/**
 * Everything here answers synchronously. refresh and setRegion are the only void methods, and
 * neither takes a callback.
 */
public interface ClientApi {
    boolean canAccess(UserProfile user);

    /**
     * getCurrentDevice and getDefaultDevice return Account, and getConfig returns AccountRole.
     */
    Account getCurrentDevice();

    Account getDefaultDevice();

    List<DeviceSummary> getDeviceSummaries();

    List<Account> getDevices();

    AccountRole getConfig();

    String getEmail();

    List<Invitation> getNotifications();

    String getToken();

    UserProfile getAccount();

    String getUserName();

    boolean hasFeature(String feature);

    boolean isBusy();

    boolean isConnected();

    boolean isLoggedIn();

    boolean isOnline();

    boolean isRefreshing();

    boolean isVerified();

    void refresh();

    void setRegion(String region);
}
