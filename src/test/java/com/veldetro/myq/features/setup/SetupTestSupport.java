package com.veldetro.myq.features.setup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.myq.features.places.HomeScreen;

import org.robolectric.Robolectric;



/**
 * Shared setup of the setup-flow tests: the app (and with it the SDK) as the application class
 * starts it, and waiting for answers that arrive on the main looper.
 */
public final class SetupTestSupport {

    private SetupTestSupport() {
    }

    /** The application; the application class (MyQApplication) has started the SDK. */
    public static Application startSdk() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Runs the main looper until the live data holds a value (network answers arrive on other threads). */
    public static <T> T await(LiveData<T> data) throws InterruptedException {
        for (int i = 0; i < 500 && data.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (data.getValue() == null) {
                Thread.sleep(10);
            }
        }
        return data.getValue();
    }

    /** Runs the main looper until the condition holds or about five seconds pass. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                Thread.sleep(10);
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * The phone's side of a set-up, as a user who starts one has it: Bluetooth on, location on and
     * granted to the app (host settings of the test).
     */
    public static void bluetoothAndLocationOn() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Taps the view that shows the text on the activity's screen and lets the tap take effect. */
    public static void tap(Activity activity, String text) {
        View view = HomeScreen.find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError(text + " not in " + HomeScreen.texts(activity.getWindow().getDecorView()));
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that the given one started last (and checks its class). */
    public static <A extends FragmentActivity> A next(Activity from, Class<A> started) throws InterruptedException {
        Intent intent = HomeScreen.awaitStarted(from, started);
        return Robolectric.buildActivity(started, intent).setup().get();
    }
}
