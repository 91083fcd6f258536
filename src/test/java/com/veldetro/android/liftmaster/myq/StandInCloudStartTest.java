package com.veldetro.android.liftmaster.myq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonElement;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.login.SignInTest;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.splashscreen.SplashActivity;
import com.veldetro.myq.features.startup.ConsentToTermsActivity;
import com.veldetro.myq.features.startup.SignUpSignInActivity;
import com.veldetro.myq.features.startup.StartupWelcomeActivity;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import myq.sdk.StandInCloudRunner;
import myq.sdk.common.misc.MyQTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start against the stand-in cloud (stubs/cloud), as a user runs it: the launcher
 * starts the splash screen, the terms are accepted, the consent banner answered, the welcome
 * screen's Sign in opens the browser login page, the browser's redirect with a code signs in, and
 * the home screen lists the data file's devices. Each screen's visible text is printed, and the
 * home is drawn to target/home.png where Robolectric's native graphics run.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StandInCloudStartTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    private static void print(String screen, View root) {
        List<String> texts = new ArrayList<>();
        for (String text : HomeScreen.texts(root)) {
            if (!text.trim().isEmpty()) {
                texts.add(text.trim().replace('\n', ' '));
            }
        }
        System.out.println("== " + screen + ": " + String.join(" | ", texts));
    }

    private static void print(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
    }

    private Intent next() throws InterruptedException {
        Intent next = SignInTest.awaitStart(app);
        assertNotNull("no next screen", next);
        return next;
    }

    @Test
    public void theLauncherStartSignsInAndTheHomeListsTheDevices() throws Exception {
        DevicesCloud.online(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        print(splash.get());
        Intent consent = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<ConsentToTermsActivity> terms = Robolectric.buildActivity(ConsentToTermsActivity.class, consent).setup();
        print(terms.get());
        terms.get().findViewById(R.id.consent_agree_button).performClick();
        shadowOf(splash.get()).receiveResult(consent, shadowOf(terms.get()).getResultCode(), null);
        splash.pause().resume();

        LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, next()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
        print("consent banner", banner.getWindow().getDecorView());
        banner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        print(signIn);

        StartupWelcomeActivity welcome = Robolectric.buildActivity(StartupWelcomeActivity.class, next()).setup().get();
        print(welcome);
        welcome.findViewById(R.id.button_startup_get_started).performClick();
        SignUpSignInActivity choice = Robolectric.buildActivity(SignUpSignInActivity.class, next()).setup().get();
        print(choice);
        choice.findViewById(R.id.button_sign_in).performClick();
        print(Robolectric.buildActivity(LoginActivity.class, next()).setup().get());

        // The browser (the host's part) shows the sign-in page and returns to its redirect URI with a code.
        Uri page = next().getData();
        System.out.println("== browser: " + page);
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("redirect_uri") + "?code=code-1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        print(Robolectric.buildActivity(LoginActivity.class, redirect).setup().get());

        Intent started = next();
        assertEquals(HomeTabsActivity.class.getName(), started.getComponent().getClassName());
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class, started).setup().get();
        // The home's gallery: a page for each of the data file's devices but the hub.
        List<String> names = new ArrayList<>();
        JsonElement devices = StandInCloud.start(new File("stubs/cloud")).store().get("/api/v6.0/Accounts/acc-1/Devices");
        for (JsonElement device : devices.getAsJsonObject().getAsJsonArray("items")) {
            if (!"gateway".equals(device.getAsJsonObject().get("device_family").getAsString())) {
                names.add(device.getAsJsonObject().get("name").getAsString());
            }
        }
        ViewPager pager = home.findViewById(R.id.view_pager);
        HomeScreen.await("the devices' pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == names.size(), 15);
        print(home);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (String name : names) {
                if (!shown.contains(name) && HomeScreen.find(pager, name) != null) {
                    print("home, " + name, HomeScreen.card(pager, name));
                    shown.add(name);
                }
            }
        }
        assertTrue(shown.toString(), shown.containsAll(names));

        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            View root = home.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File file = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot of the home: " + file.getAbsolutePath());
        } else {
            System.out.println("== no screenshot: Robolectric's native graphics don't run on this host");
        }
        assertTrue(MyQTools.getOAuthManager().hasRefreshToken());
    }
}
