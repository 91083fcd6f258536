package com.veldetro.myq.features.subscription;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * The account's video storage against the stand-in cloud (account, Video storage): the camera's
 * row shows the plan the cloud holds for it.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SubscriptionStandInCloudTest {

    @Test
    public void theCameraShowsTheAccountsPlan() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        shadowOf(home).clickMenuItem(R.id.menu_account);
        shadowOf(Looper.getMainLooper()).idle();
        View storage = home.findViewById(R.id.layout_video_storage);
        HomeScreen.await("the video storage row", storage::isShown, 10);
        storage.performClick();
        CameraSubscriptionActivity subscriptions = Robolectric.buildActivity(CameraSubscriptionActivity.class,
                HomeScreen.awaitStarted(home, CameraSubscriptionActivity.class)).setup().get();

        String plan = subscriptions.getString(R.string.subscription_active_30days_label);
        HomeScreen.await("the camera's plan", () -> {
            RecyclerView list = subscriptions.findViewById(R.id.view_subscriptions);
            if (list == null) {
                return false;
            }
            list.measure(0, 0);
            list.layout(0, 0, 1080, 2000);
            View row = HomeScreen.find(list, "Driveway Camera");
            return row != null && HomeScreen.find((View) row.getParent(), plan) != null;
        }, 15);
    }
}
