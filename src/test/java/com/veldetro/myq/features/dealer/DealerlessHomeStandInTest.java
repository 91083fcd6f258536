package com.veldetro.myq.features.dealer;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * A home without a dealer (Olive's, whose dealer look-up the stand-in cloud answers 404): its
 * start and its account tab check the dealer badge without a crash, and the tab shows no badge.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DealerlessHomeStandInTest {

    @Test
    public void aHomeWithoutADealerShowsNoBadge() throws Exception {
        List<String> requests = StandInCloud.start(new File("stubs/cloud")).requests;
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession("acc-2");

        shadowOf(home).clickMenuItem(R.id.menu_account);
        HomeScreen.await("the badge checked", () -> !thrown.isEmpty()
                || requests.contains("GET /api/v6.0/accounts/acc-2/traceddealer"), 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown.isEmpty() ? null : thrown.get(0));
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.my_dealer_badge).getVisibility());
    }
}
