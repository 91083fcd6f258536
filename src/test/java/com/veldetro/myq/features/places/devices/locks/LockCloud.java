package com.veldetro.myq.features.places.devices.locks;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.myq.features.places.DevicesCloud;

import java.util.Collections;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.AccountPermissions;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.v6.MyAccountAccessV6;

/**
 * The lock tests' devices as the cloud lists them: a hub and a lock connected to it (reachable
 * through the hub, PINs and timer to lock allowed, relocking after 30 s, battery at 87 %).
 */
final class LockCloud {

    static final String HUB = "{\"serial_number\":\"GW0001\",\"device_family\":\"gateway\","
            + "\"device_platform\":\"myq\",\"device_type\":\"hub\",\"name\":\"Hub\",\"state\":{\"online\":true}}";
    static final String LOCK = "{\"serial_number\":\"LK0001\",\"device_family\":\"locks\","
            + "\"device_platform\":\"myq\",\"device_type\":\"lockitron\",\"name\":\"Front door\","
            + "\"parent_device_id\":\"GW0001\",\"state\":{\"online\":true,\"bluetooth_connectability\":\"remote\","
            + "\"allow_pin_code\":true,\"allow_auto_relock\":true,\"auto_relock_enabled\":true,"
            + "\"auto_relock_time\":30,\"battery_percentage\":\"87\",\"broadcast_id\":\"BC0001\","
            + "\"lock_type\":\"lockitron\",\"firmware_version\":\"1.2\"}}";

    private LockCloud() {
    }

    /** The owner of the home (its creator) signs in and the cloud lists the hub and the lock. */
    static DevicesCloud signedInOwner() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        MyQTools.getAccountManager().setProfile(new UserProfile("Olive", "Owner", "", "en", "olive@example.com",
                "", "user-1", new UserProfile.Address(), new TimeZoneInfo(), false, false, "",
                true, true, UserProfile.IdentityProvider.MYQ));
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "user-1", new Account.MaxUsers(5, 1), null, null)));
        MyQTools.getAccountManager().setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole("role-1", AccountRole.RoleType.Owner, new AccountPermissions()))));
        cloud.signInAndList(HUB + "," + LOCK);
        return cloud;
    }
}
