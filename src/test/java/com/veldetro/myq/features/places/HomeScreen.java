package com.veldetro.myq.features.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppState;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.login.SignInTest;
import com.veldetro.myq.features.places.view.ViewPagerDeviceView;
import com.veldetro.myq.features.splashscreen.SplashActivity;
import com.veldetro.myq.main.HomeTabsActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.AccountManager;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.AccountPermissions;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.v6.MyAccountAccessV6;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen as the sign-in opens it: the session a previous sign-in stored is renewed by
 * the tests' cloud, the sign-in screen starts the home screen, whose devices the cloud lists.
 */
public final class HomeScreen {

    private HomeScreen() {
    }

    /** The home screen last opened. */
    public static ActivityController<HomeTabsActivity> controller;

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
        AccountManager accounts = MyQTools.getAccountManager();
        accounts.setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "user-1", new Account.MaxUsers(5, 1), null, null)));
        accounts.setProfile(new UserProfile("Olive", "Owner", "", "en", "olive@example.com", "", "user-1",
                new UserProfile.Address(), new TimeZoneInfo(), false, false, "", true, true,
                UserProfile.IdentityProvider.MYQ));
        accounts.setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole("role-1", AccountRole.RoleType.Owner, new AccountPermissions()))));
        return signIn(cloud, deviceItems);
    }

    /**
     * Renews the stored refresh token at the sign-in screen as an app start does (the cloud
     * answering the profile, account and role it reads) and opens the home screen it starts.
     */
    public static HomeTabsActivity signIn(DevicesCloud cloud, String deviceItems) throws Exception {
        cloud.answer("/connect/token", TOKENS);
        SignInTest.answerStoredAccount(cloud::answer);
        cloud.answer("/api/v6.0/Accounts/acc-1/Devices",
                "{\"href\":\"/api/v6.0/Accounts/acc-1/Devices\",\"items\":[" + deviceItems + "]}");
        return openWithStoredSession();
    }

    /** Opens the home screen that the sign-in starts with the session a previous sign-in stored (account acc-1). */
    public static HomeTabsActivity openWithStoredSession() throws Exception {
        return openWithStoredSession("acc-1");
    }

    /** The same, with the home the previous sign-in had selected (another account the user can reach). */
    public static HomeTabsActivity openWithStoredSession(String accountId) throws Exception {
        HomeTabsActivity home = startWithStoredSession(accountId);
        DevicesCloud.await("devices listed", () -> !ApiRegistry.getDeviceApi().getAllDevices().isEmpty());
        return home;
    }

    /**
     * The app and its SDK keep the application of the JVM's first test (a phone has only one):
     * points them at this test's, where the screens' starts are recorded.
     */
    public static void useApplication(Application app) throws ReflectiveOperationException {
        for (Class<?> holder : new Class<?>[]{AppState.class, MyQTools.class}) {
            Field application = holder.getDeclaredField("application");
            application.setAccessible(true);
            application.set(null, app);
        }
    }

    /** Opens the home that the stored-session sign-in starts, with or without devices. */
    public static HomeTabsActivity startWithStoredSession(String accountId) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        useApplication(app);
        MyQTools.getAccountManager().setSelectedAccountId(accountId);
        MyQTools.getOAuthManager().setAccessToken("");
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");

        Robolectric.buildActivity(LoginActivity.class).setup();
        // The sign-in screen waits its retry delay before it routes.
        Intent started = SignInTest.awaitStart(app);
        assertNotNull("no home screen start", started);
        assertEquals(HomeTabsActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(HomeTabsActivity.class, started).setup();
        return controller.get();
    }

    /**
     * A cold start from a link at the launcher, with the session and the terms' consent that an
     * earlier start stored (account acc-1): the splash screen, then the sign-in; what it starts.
     */
    public static Intent startFromLink(String link) throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        MyQTools.getPreferenceHelper().setConsentToTermsVersion(AppConfig.INSTANCE.getVersionName());
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .addCategory(Intent.CATEGORY_BROWSABLE)).setup();
        Robolectric.buildActivity(LoginActivity.class, SignInTest.awaitStart(app)).setup();
        return SignInTest.awaitStart(app);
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

    /**
     * Runs the main looper until the condition holds, its clock keeping pace with real time (the
     * home's polling runs on it). The seconds are what an idle machine takes; a loaded one (CI
     * runs three test JVMs side by side) gets three times as long.
     */
    public static void await(String what, BooleanSupplier condition, int seconds) throws InterruptedException {
        long start = System.currentTimeMillis();
        long shown = 0;
        while (!condition.getAsBoolean() && System.currentTimeMillis() - start < seconds * 3000L) {
            Thread.sleep(20);
            long now = System.currentTimeMillis() - start;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - shown));
            shown = now;
        }
        assertTrue("no " + what, condition.getAsBoolean());
    }

    /** The row of the list that shows the text, once the list, laid out, shows it. */
    public static View row(RecyclerView list, String text) throws InterruptedException {
        await(text, () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 2000);
            return find(list, text) != null;
        }, 10);
        View row = find(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The home's page that shows each of the names, the pager laid out whole (null when none shows them all). */
    public static View page(ViewGroup pager, String... names) {
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 4000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (Arrays.stream(names).allMatch(name -> find(page, name) != null)) {
                return page;
            }
        }
        return null;
    }

    /** The view under the root that shows the text (null when none shows it). */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The home's device card that shows the name. */
    public static ViewPagerDeviceView card(View root, String name) {
        View view = find(root, name);
        assertNotNull("no card for " + name + " in " + texts(root), view);
        while (!(view instanceof ViewPagerDeviceView)) {
            view = (View) view.getParent();
        }
        return (ViewPagerDeviceView) view;
    }

    /** A finger's tap on the card's device icon (confirmed once the double-tap time has passed). */
    public static void tapIcon(ViewPagerDeviceView card) {
        View icon = card.findViewById(R.id.device_icon);
        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Taps the text in the dialog shown last: a list entry or a button. */
    public static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog for " + text, dialog);
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + texts(dialog.getWindow().getDecorView()), view);
        View item = view;
        while (item.getParent() instanceof View && !(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        if (item.getParent() instanceof ListView) {
            ListView list = (ListView) item.getParent();
            int position = list.getPositionForView(item);
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the home, the account screen (the home's account menu) and the page its row opens.
     */
    public static UserAccountActivity openAccountPage(HomeTabsActivity home, int row) throws InterruptedException {
        shadowOf(home).clickMenuItem(R.id.menu_account);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(row).performClick();
        Intent page = awaitStarted(home, UserAccountActivity.class);
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return account;
    }

    /** The started activity of the given class, after waiting for the cloud. */
    public static Intent awaitStarted(Activity from, Class<?> started) throws InterruptedException {
        DevicesCloud.await(started.getSimpleName() + " start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(started.getName(), next.getComponent().getClassName());
        return next;
    }
}
