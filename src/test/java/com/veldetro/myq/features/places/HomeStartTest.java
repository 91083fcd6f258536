package com.veldetro.myq.features.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import myq.sdk.ApiRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The home's start, as the sign-in opens it: the account's answers (its users, fetched at every
 * start) reach the home on the main thread, and nothing throws on a background thread.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeStartTest {

    @Test
    public void theAccountsAnswersReachTheHomeOnTheMainThread() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        HomeScreen.open(cloud, HomeGalleryTest.HUB_DEVICES);
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        List<Thread> answered = new CopyOnWriteArrayList<>();
        ApiRegistry.accountChangesObservable.addListener(updates -> answered.add(Thread.currentThread()));

        HomeScreen.controller.pause().stop().start().resume();

        DevicesCloud.await("the account's users", () -> !answered.isEmpty());
        assertNull(thrown.isEmpty() ? null : thrown.get(0));
        assertEquals(Looper.getMainLooper().getThread(), answered.get(0));
    }
}
