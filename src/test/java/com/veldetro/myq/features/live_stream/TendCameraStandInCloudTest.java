package com.veldetro.myq.features.live_stream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * An offline camera of the third-party camera service, on the home against the stand-in cloud: a
 * tap opens the service's app (installed on the phone) on the camera, with the token the cloud
 * hands out for it.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TendCameraStandInCloudTest {

    @Test
    public void aTapOpensTheCameraInTheServicesApp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(app);
        // The service's app is on the phone.
        PackageInfo service = new PackageInfo();
        service.packageName = "com.tendinsights.tendsecure";
        shadowOf(app.getPackageManager()).installPackage(service);
        ViewPager pager = HomeScreen.openWithStoredSession().findViewById(R.id.view_pager);

        HomeScreen.await("the camera's card", () -> {
            if (HomeScreen.find(pager, "Backyard Camera") == null && pager.getAdapter() != null) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
            }
            return HomeScreen.find(pager, "Backyard Camera") != null;
        }, 15);
        HomeScreen.tapIcon(HomeScreen.card(pager, "Backyard Camera"));

        HomeScreen.await("the service's app", () -> shadowOf(app).peekNextStartedActivity() != null
                && "tendsecure".equals(shadowOf(app).peekNextStartedActivity().getScheme()), 10);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("tendsecure://tendinsights.com/app/c/devices/0001/stream?accessToken=tend-access-1", opened.getDataString());
    }
}
