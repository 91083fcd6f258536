package com.veldetro.myq.features.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.AppState;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.main.HomeTabsActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.AccountPermissions;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.v6.MyAccountAccessV6;

import org.robolectric.Robolectric;

/**
 * The home screen as the sign-in opens it: the session a previous sign-in stored is renewed by
 * the tests' cloud, the sign-in screen starts the home screen, whose devices the cloud lists.
 */
public final class HomeScreen {

    private HomeScreen() {
    }

    public static final String TOKENS =
            "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}";

    /** A device the cloud lists ("parent" empty for one without a hub). */
    public static String device(String serial, String family, String type, String name, String parent, String state) {
        return "{\"serial_number\":\"" + serial + "\",\"device_family\":\"" + family + "\",\"device_platform\":\"myq\","
                + "\"device_type\":\"" + type + "\",\"name\":\"" + name + "\","
                + (parent.isEmpty() ? "" : "\"parent_device_id\":\"" + parent + "\",")
                + "\"state\":{" + state + (state.isEmpty() ? "" : ",") + "\"online\":true}}";
    }

    /** Signs in with the stored session and opens the home screen the sign-in starts. */
    public static HomeTabsActivity open(DevicesCloud cloud, String deviceItems) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The app and its SDK keep the application of the JVM's first test: point them at this one's.
        for (Class<?> holder : new Class<?>[]{AppState.class, MyQTools.class}) {
            Field application = holder.getDeclaredField("application");
            application.setAccessible(true);
            application.set(null, app);
        }
        MyQTools.getAccountManager().setProfile(new UserProfile("Olive", "Owner", "", "en", "olive@example.com",
                "", "user-1", new UserProfile.Address(), new TimeZoneInfo(), false, false, "",
                true, true, UserProfile.IdentityProvider.MYQ));
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "user-1", new Account.MaxUsers(5, 1), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        MyQTools.getAccountManager().setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole("role-1", AccountRole.RoleType.Owner, new AccountPermissions()))));
        MyQTools.getOAuthManager().setAccessToken("");
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
        cloud.answer("/connect/token", TOKENS);
        cloud.answer("/api/v6.0/Accounts/acc-1/Devices",
                "{\"href\":\"/api/v6.0/Accounts/acc-1/Devices\",\"items\":[" + deviceItems + "]}");

        Robolectric.buildActivity(LoginActivity.class).setup();
        // The sign-in screen waits its retry delay before it routes.
        Intent started = null;
        long end = System.currentTimeMillis() + 10_000;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull("no home screen start", started);
        assertEquals(HomeTabsActivity.class.getName(), started.getComponent().getClassName());
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class, started).setup().get();
        DevicesCloud.await("devices listed", () -> !ApiRegistry.getDeviceApi().getAllDevices().isEmpty());
        return home;
    }

    /** The texts the views under the root show (shown views only). */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The started activity of the given class, after waiting for the cloud. */
    public static Intent awaitStarted(Activity from, Class<?> started) throws InterruptedException {
        Intent[] next = new Intent[1];
        DevicesCloud.await(started.getSimpleName() + " start",
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(started.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
