package com.veldetro.myq.features.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.GatewayActivity;

import java.util.Arrays;
import java.util.Collections;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.AccountPermissions;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.DeviceInfo;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.v6.MyAccountAccessV6;
import myq.sdk.common.misc.utils.feature.AppFeatures;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The video keypad's PINs: from a camera's settings the PIN row lists the keypad's PINs from the
 * PIN service, and the PIN screen (user account, edit_pin) wakes the keypad through the camera
 * cloud and adds the PIN through the PIN service, both addressing the keypad by its serial number
 * in the selected home.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = DevicesCloud.HubAddress.class)
public class KeypadPinsTest {

    private static final String KEYPAD = "{\"serial_number\":\"VKP0001\",\"device_family\":\"gateway\","
            + "\"device_platform\":\"myq\",\"device_type\":\"vkpgateway\",\"name\":\"Front Keypad\","
            + "\"state\":{\"online\":true,\"associated_camera_serial_number\":\"CAM0001\"}}";
    private static final String CAMERA = "{\"serial_number\":\"CAM0002\",\"device_family\":\"camera\","
            + "\"device_platform\":\"myq\",\"device_type\":\"bluetooth-camera\",\"name\":\"Porch\","
            + "\"state\":{\"online\":true}}";
    /** The keypad's camera as the camera cloud lists it. */
    private static final String CLOUD_CAMERAS = "{\"items\":[{\"id\":\"CAM0001\",\"alias\":\"cam-alias\","
            + "\"hw\":{\"model\":\"VKP-1\"},\"cap\":{\"cam\":{}},\"status\":{\"online\":true}}]}";
    private static final String PINS = "/accounts/acc-1/devices/VKP0001/pins";

    private static Fragment shown(FragmentActivity activity, String tag) throws InterruptedException {
        DevicesCloud.await(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The signed-in user's entry among a home's users, as sign-in loads them. */
    private static DeviceInfo me(String accountUserId) {
        DeviceInfo user = new DeviceInfo();
        user.setName(accountUserId);
        user.setLastUpdate("pat-1");
        return user;
    }

    @Test
    public void theKeypadsPinsAreListedAndAPinIsAdded() throws Exception {
        MyQApplication app = ApplicationProvider.getApplicationContext();
        DevicesCloud cloud = DevicesCloud.start(app);
        // The owner's role, which the camera settings read.
        MyQTools.getAccountManager().setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole("role-1", AccountRole.RoleType.Owner, new AccountPermissions()))));
        cloud.signInAndList(KEYPAD + "," + CAMERA);
        cloud.answer("/cxs/api/devices?", CLOUD_CAMERAS);
        DevicesCloud.startCameraHub(app);
        AppFeatures.INSTANCE.overrideFeatures("huc_vkp_alpha_2");
        cloud.answer(PINS, "{\"items\":[{\"account_user_id\":\"user-1\",\"account_user_role\":\"owner\","
                + "\"account_user_first_name\":\"Pat\",\"account_user_last_name\":\"Lee\","
                + "\"myq_pin_id\":1,\"name\":\"Me\",\"sync_status\":\"synced\"},{\"account_user_id\":\"qp-1\","
                + "\"account_user_role\":\"guest\",\"account_user_first_name\":\"Dog\",\"account_user_last_name\":\"Walker\","
                + "\"myq_pin_id\":2,\"name\":\"Dog walker\",\"sync_status\":\"synced\"}]}");

        // The camera's settings, as the devices screen opens them; their PIN row opens the PINs.
        GatewayActivity home = Robolectric.buildActivity(GatewayActivity.class).setup().get();
        home.showCameraInfo(ApiRegistry.getDeviceApi().findDeviceBySerial("CAM0002"), null, false, true);
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        GatewayActivity settings = Robolectric.buildActivity(GatewayActivity.class, opened).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.pin_row).performClick();
        Fragment pins = shown(settings, "create_pin_tag");
        RecyclerView list = pins.requireView().findViewById(R.id.pins_recycler_view);
        // Owner header and row, quick-pass header and row.
        DevicesCloud.await("PINs listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertNotNull(cloud.find("GET", "/api/v6.0" + PINS));

        // The PIN screen: the keypad is woken through the camera cloud, found online, and the PIN
        // is added and followed until the keypad has it.
        cloud.answer("/api/v6.0/Accounts/acc-1/Devices/VKP0001", KEYPAD);
        cloud.answer(PINS, "{\"myq_pin_id\":3,\"pin\":\"MjQ2OA==\",\"sync_status\":\"pending\"}");
        cloud.answer(PINS + "/3", "{\"myq_pin_id\":3,\"pin\":\"MjQ2OA==\",\"sync_status\":\"synced\"}");
        // Pat (owner PIN above) is in two homes, the keypad's (selected) listed second, whose users the
        // PIN screen loads: the PIN is Pat's in it.
        cloud.answer("/accounts/acc-1/users", "{\"account_users\":[{\"id\":\"user-1\",\"user_id\":\"pat-1\","
                + "\"first_name\":\"Pat\",\"last_name\":\"Lee\",\"email\":\"pat@example.com\",\"role\":\"owner\"}]}");
        MyQTools.getAccountManager().setProfile(new UserProfile("Pat", "Lee", "", "en", "pat@example.com", "", "pat-1",
                new UserProfile.Address(), new TimeZoneInfo(), false, false, "", true, true,
                UserProfile.IdentityProvider.MYQ));
        MyQTools.getAccountManager().setAccounts(Arrays.asList(
                new Account("acc-0", "Cabin", "", new Account.MaxUsers(0, 0), Collections.singletonList(me("cabin-user-1")), null),
                new Account("acc-1", "Home", "", new Account.MaxUsers(0, 0), null, null)));
        Intent editPin = new Intent(app, UserAccountActivity.class).putExtra("requested_fragment", "edit_pin");
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, editPin).setup().get();
        Fragment form = shown(account, "edit_pin");
        ((TextView) form.requireView().findViewById(R.id.device_pin_txt)).setText("2468");
        form.requireView().findViewById(R.id.device_edit_pin_button_save).performClick();

        DevicesCloud.await("PIN added", () -> cloud.find("POST", PINS) != null);
        RecordedRequest added = cloud.find("POST", PINS);
        String body = added.getBody().readUtf8();
        assertTrue(body, body.contains("\"MjQ2OA==\""));
        assertTrue(body, body.contains("\"account_user_id\":\"user-1\""));
        assertEquals("/api/v6.0" + PINS, added.getPath());
        // Once the keypad has the PIN, the PIN screen closes.
        DevicesCloud.await("PIN saved", account::isFinishing);
        assertNotNull(cloud.find("GET", PINS + "/3"));
    }
}
