package com.veldetro.myq.features.history;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import okhttp3.mockwebserver.RecordedRequest;

import java.util.Collections;

import myq.sdk.common.misc.MyQTools;

import myq.sdk.data.model.AccountPermissions;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.v6.MyAccountAccessV6;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The history tab's filter (menu "Select Filters", opened on the home screen's history tab by its
 * launch extra) lists the account's devices, and the one picked and saved filters the history
 * asked of the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HistoryFilterTest {

    @Test
    public void theFilterListsTheDevicesAndFiltersByThePickedOne() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList(HomeScreen.device("GW0001", "garagedoor", "wifigaragedooropener", "Garage", "",
                "\"door_state\":\"closed\"") + "," + HomeScreen.device("LP0001", "lamp", "lamp", "Porch", "",
                "\"lamp_state\":\"off\""));
        cloud.answer("/deviceHistory", "{\"device_history\":[]}");
        // The signed-in user owns the home.
        MyQTools.getAccountManager().setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole(null, AccountRole.RoleType.Owner, new AccountPermissions()))));

        ActivityController<HomeTabsActivity> screen = Robolectric.buildActivity(HomeTabsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), HomeTabsActivity.class)
                        .putExtra("navigate_to_history_motion", true)).setup();
        HomeTabsActivity home = screen.get();
        DevicesCloud.await("history asked", () -> cloud.find("GET", "/deviceHistory") != null);
        Shadows.shadowOf(home).clickMenuItem(R.id.filter_history);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        View sheet = filterSheet(home).requireView();
        assertNotNull("Porch listed", HomeScreen.find(sheet, "Porch"));
        HomeScreen.find(sheet, "Garage").performClick();
        sheet.findViewById(R.id.history_filter_apply).performClick();

        DevicesCloud.await("filtered history", () -> cloud.find("GET", "devices=GW0001") != null);
        RecordedRequest filtered = cloud.find("GET", "devices=GW0001");
        assertTrue(filtered.getPath(), filtered.getPath().contains("/deviceHistory"));
        assertNull("only the picked device", cloud.find("GET", "LP0001"));

        // The screen rebuilt (a rotation) while the sheet is open shows the history again.
        Shadows.shadowOf(home).clickMenuItem(R.id.filter_history);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        home = screen.recreate().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("fragment_history"));
    }

    /** The filter sheet the history list shows. */
    private static DialogFragment filterSheet(HomeTabsActivity home) {
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment list : tab.getChildFragmentManager().getFragments()) {
                Fragment sheet = list.getChildFragmentManager().findFragmentByTag("history_filter");
                if (sheet != null) {
                    return (DialogFragment) sheet;
                }
            }
        }
        throw new AssertionError("no filter sheet");
    }
}
