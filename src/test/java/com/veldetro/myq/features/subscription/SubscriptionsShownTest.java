package com.veldetro.myq.features.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import myq.sdk.ApiRegistry;
import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.AccountPermissions;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.v6.MyAccountAccessV6;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * The account's video-storage subscriptions: the subscription screen lists every camera of the
 * account with what the tests' own server says of it, cameras without a plan first.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SubscriptionsShownTest {

    /** The host the screen needs (the app's base activity). */
    public static class Host extends BaseActivity {
    }

    private static final String CAMERAS = "{\"href\":\"/api/v6.0/Accounts/acc-1/Devices\",\"count\":3,\"items\":["
            + camera("CAM001", "Driveway") + "," + camera("CAM002", "Backyard") + "," + camera("CAM003", "Alley") + "]}";

    private static String camera(String serial, String name) {
        return "{\"serial_number\":\"" + serial + "\",\"device_family\":\"camera\",\"device_platform\":\"myq\","
                + "\"device_type\":\"hawkeye-camera\",\"name\":\"" + name + "\",\"state\":{\"online\":true}}";
    }

    private static String plan(String serial, String plan, int daysLeft) {
        String end = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(daysLeft)));
        return "{\"serial_number\":\"" + serial + "\",\"has_active_subscription\":true,\"subscription_plan\":\""
                + plan + "\",\"end_date\":\"" + end + "\"}";
    }

    private SdkTestServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = SdkTestServer.start(ApplicationProvider.getApplicationContext());
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "", new Account.MaxUsers(0, 0), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        // The phone is online (the connectivity callback the app registers).
        NetworkHelper.getInstance().onAvailable(null);
        MyQTools.getAccountManager().setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole("role-1", AccountRole.RoleType.Owner, new AccountPermissions()))));
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
        cloud.answer("/connect/token", new MockResponse().setBody(
                "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
        cloud.answer("/api/v6.0/Accounts/acc-1/Devices", new MockResponse().setBody(CAMERAS));
        AtomicReference<List<Device2>> listed = new AtomicReference<>();
        ApiRegistry.getDeviceApi().setRemoteCallback((result, list) -> listed.set(list));
        await(listed::get);
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (value.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", value.get());
        return value.get();
    }

    private CameraSubscriptionViewModel showSubscriptions(Host host) {
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CameraSubscriptionFragment.Companion.newInstance(), "subscriptions").commitNow();
        return new ViewModelProvider(host).get(CameraSubscriptionViewModel.class);
    }

    @Test
    public void everyCameraIsListedWithItsPlanCamerasWithoutOneFirst() throws Exception {
        cloud.answer("/accounts/acc-1/subscriptions", new MockResponse().setBody("["
                + plan("CAM001", "myqvideo_30daystorage_monthly", 200) + "," + plan("CAM002", "free_trial", 9) + "]"));
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        List<CameraSubscriptionFragment.CameraSubscriptionData> rows =
                await(() -> showSubscriptions(host).getAccountSubscriptionsLive().getValue());

        assertEquals(3, rows.size());
        assertEquals("Alley", rows.get(0).getCameraName());
        assertEquals(host.getString(R.string.no_subscription), rows.get(0).getSubscriptionStatus());
        assertEquals("Backyard", rows.get(1).getCameraName());
        assertTrue(rows.get(1).getSubscriptionStatus(),
                rows.get(1).getSubscriptionStatus().startsWith(host.getString(R.string.free_trial)));
        assertEquals("Driveway", rows.get(2).getCameraName());
        assertEquals(host.getString(R.string.subscription_active_30days_label), rows.get(2).getSubscriptionStatus());
        RecyclerView list = host.findViewById(R.id.view_subscriptions);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void betaTrialsAndEndedPlansCountAsNoSubscription() throws Exception {
        cloud.answer("/accounts/acc-1/subscriptions", new MockResponse().setBody("["
                + plan("CAM001", "beta_trial", 30) + "," + plan("CAM002", "myqvideo_7daystorage_yearly", -2) + ","
                + plan("CAM003", "myqvideo_7daystorage_monthly", 20) + "]"));
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        List<CameraSubscriptionFragment.CameraSubscriptionData> rows =
                await(() -> showSubscriptions(host).getAccountSubscriptionsLive().getValue());

        assertEquals(3, rows.size());
        assertEquals("Backyard", rows.get(0).getCameraName());
        assertEquals(host.getString(R.string.no_subscription), rows.get(0).getSubscriptionStatus());
        assertEquals("Driveway", rows.get(1).getCameraName());
        assertEquals(host.getString(R.string.no_subscription), rows.get(1).getSubscriptionStatus());
        assertEquals("Alley", rows.get(2).getCameraName());
        assertEquals(host.getString(R.string.subscription_active_7days_label), rows.get(2).getSubscriptionStatus());
    }
}
