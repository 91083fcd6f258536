package com.veldetro.myq.features.places;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.DocumentStore;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.view.DevicesPageFragment;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The grid view of a home emptied while it shows (against the stand-in cloud): the grid drops its
 * pages for its empty state, and the user's pending invitation opens the pending-invitations
 * dashboard.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeGridEmptiedStandInTest {

    @Test
    public void anEmptiedHomesGridShowsThePendingInvitations() throws Exception {
        DocumentStore store = StandInCloud.start(new File("stubs/cloud")).store();
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        HomeGridTest.pickView(home, "Grid");
        HomeScreen.await("the grid's pages", () -> home.getCurrentFragment() instanceof DevicesPageFragment
                && ((ViewPager) home.findViewById(R.id.devicesPager)).getAdapter().getCount() > 0, 10);
        ViewPager pager = home.findViewById(R.id.devicesPager);

        store.handle("PUT", "/api/v6.0/Accounts/acc-1/Devices", "{\"items\": []}");
        View root = home.getWindow().getDecorView();
        HomeScreen.await("the dashboard", () -> HomeScreen.find(root, "Lake House invited you to share access.") != null, 20);
        assertEquals(0, pager.getAdapter().getCount());
    }
}
