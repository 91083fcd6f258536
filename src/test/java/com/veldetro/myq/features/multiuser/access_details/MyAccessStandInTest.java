package com.veldetro.myq.features.multiuser.access_details;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * A guest's My access against the stand-in cloud: signed in with Olive's home (acc-2, where the
 * user is a guest) selected, the tab shows the access period and days the cloud holds for the
 * guest, and End my access removes the guest and reloads the user's homes, asking no other home:
 * Olive's home is gone from them and the app moves on to the user's own home (acc-1).
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyAccessStandInTest {

    @Test
    public void aGuestSeesTheirScheduleAndEndsTheirAccess() throws Exception {
        List<String> requests = StandInCloud.start(new File("stubs/cloud")).requests;
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession("acc-2");
        home.findViewById(R.id.nav_guest).performClick();

        HomeScreen.await("the access period", () -> home.findViewById(R.id.access_details_txt_period) != null
                && ((TextView) home.findViewById(R.id.access_details_txt_period)).getText().toString().startsWith("9:00 AM - 5:00 PM"), 10);
        String days = ((TextView) home.findViewById(R.id.access_details_txt_days)).getText().toString();
        assertTrue(days, days.contains("Monday") && days.contains("Wednesday") && days.contains("Friday"));

        int before = requests.size();
        home.findViewById(R.id.access_details_btn_end_access).performClick();
        HomeScreen.tapInDialog("End my access");
        HomeScreen.await("the guest removed", () -> requests.contains("DELETE /api/v6.0/accounts/acc-2/users/au-4"), 10);
        BottomNavigationView tabs = home.findViewById(R.id.home_tabs_bottom_navigation);
        HomeScreen.await("the homes reloaded", () -> tabs.getSelectedItemId() == R.id.nav_home, 10);
        HomeScreen.await("the user's own home", () -> HomeScreen.find(home.getWindow().getDecorView(), "Left Garage Door") != null, 10);
        List<String> sent = new ArrayList<>(requests);
        for (String request : sent.subList(before, sent.size())) {
            assertTrue(request, !request.matches("(?i).*/accounts/(?!acc-[12](/|$)).*"));
        }
    }
}
