package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.StandInCloudRunner;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * Manage home, from the account menu's Manage account: the home's new name is saved to the cloud,
 * and Manage home opened again, once Manage account is back and refreshed, shows it.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RenameHomeTest {

    @Test
    public void aRenamedHomeShowsItsNewName() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        shadowOf(home).clickMenuItem(R.id.menu_account);
        HomeScreen.await("the account", () -> home.findViewById(R.id.layout_manage_account) != null, 10);
        home.findViewById(R.id.layout_manage_account).performClick();
        ActivityController<UserAccountActivity> accountScreen = Robolectric.buildActivity(UserAccountActivity.class,
                HomeScreen.awaitStarted(home, UserAccountActivity.class)).setup();
        UserAccountActivity account = accountScreen.get();

        account.findViewById(R.id.layout_manage_home).performClick();
        UserAccountActivity manageHome = DeviceSettingsScreen.start(account, UserAccountActivity.class);
        accountScreen.pause();
        TextView name = manageHome.findViewById(R.id.homeName);
        assertEquals("Home", name.getText().toString());
        name.setText("Lake House");
        shadowOf(manageHome).clickMenuItem(R.id.save);
        HomeScreen.await("the home renamed", () -> manageHome.isFinishing(), 10);
        assertEquals("Lake House", cloud.store().get("/api/v6.0/accounts/acc-1").getAsJsonObject().get("name").getAsString());
        // back on Manage account, whose refresh lands after any sent before the rename
        List<Account> renamed = MyQTools.getAccountManager().getAccounts();
        accountScreen.resume();
        HomeScreen.await("the accounts refreshed", () -> MyQTools.getAccountManager().getAccounts() != renamed
                && "Lake House".equals(ApiRegistry.accountApi.getCurrentDevice().getName()), 10);

        account.findViewById(R.id.layout_manage_home).performClick();
        UserAccountActivity again = DeviceSettingsScreen.start(account, UserAccountActivity.class);
        assertEquals("Lake House", ((TextView) again.findViewById(R.id.homeName)).getText().toString());
    }
}
