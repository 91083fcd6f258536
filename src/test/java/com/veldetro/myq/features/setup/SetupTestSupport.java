package com.veldetro.myq.features.setup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.test.core.app.ApplicationProvider;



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
}
