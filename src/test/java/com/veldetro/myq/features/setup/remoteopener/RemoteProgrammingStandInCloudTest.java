package com.veldetro.myq.features.setup.remoteopener;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.DocumentStore;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.SetupTestSupport;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * Programming a remote against the stand-in cloud, from the home's add button (accessories, Remote
 * controls): the hub's door opener is picked, the Safety Warning and Program Mode steps show their
 * messages, Get started puts it into learn mode (the cloud's opener reports
 * it), the steps are followed, and the app says the remote is programmed.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteProgrammingStandInCloudTest {

    /** The shown view of the id (an earlier step's may stay behind, hidden). */
    private static View shown(View root, int id) {
        if (!root.isShown()) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the button, past the one-second guard of the app's buttons, and taps it (it has words). */
    private static void tap(SetupDeviceActivity setup, int id) throws InterruptedException {
        try {
            HomeScreen.await("a second", () -> false, 1);
        } catch (AssertionError oneSecondLater) {
            // the button takes taps again
        }
        View root = setup.getWindow().getDecorView();
        HomeScreen.await("the view " + setup.getResources().getResourceEntryName(id), () -> shown(root, id) != null, 20);
        assertFalse("a button without words", ((TextView) shown(root, id)).getText().toString().trim().isEmpty());
        shown(root, id).performClick();
    }

    /** Waits for the step's message (the Safety Warning's, Program Mode's) to show. */
    private static void message(SetupDeviceActivity setup, int text) throws InterruptedException {
        HomeScreen.await(setup.getString(text), () -> HomeScreen.find(setup.getWindow().getDecorView(), setup.getString(text)) != null, 20);
    }

    private static void pickFirst(SetupDeviceActivity setup, int list) throws InterruptedException {
        HomeScreen.await("a filled list", () -> {
            RecyclerView items = setup.findViewById(list);
            return items != null && items.getChildCount() > 0;
        }, 10);
        ((RecyclerView) setup.findViewById(list)).getChildAt(0).performClick();
    }

    @Test
    public void aRemoteIsProgrammed() throws Exception {
        DocumentStore store = StandInCloud.start(new File("stubs/cloud")).store();
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        home.findViewById(R.id.floating_action_button).performClick();
        DeviceSetupActivity add = SetupTestSupport.next(home, DeviceSetupActivity.class);
        SetupTestSupport.tap(add, add.getString(R.string.smart_access_accessories_title));
        SetupTestSupport.tap(add, add.getString(R.string.remote_opener_title));
        SetupDeviceActivity setup = SetupTestSupport.next(add, SetupDeviceActivity.class);

        pickFirst(setup, R.id.setup_select_gdo_recycler);
        tap(setup, R.id.setup_select_gdo_btn_next);
        message(setup, R.string.Door_Will_Move_Warning);
        tap(setup, R.id.button_next);
        pickFirst(setup, R.id.identify_remote_recycler);
        message(setup, R.string.program_mode_message);
        tap(setup, R.id.button_get_started);
        HomeScreen.await("learn mode", () -> store.get("/api/v6.0/Accounts/acc-1/Devices/CG0800000001").toString()
                .contains("\"learn_status\":\"All\""), 10);
        // The steps, the last one asking whether the door moved: each Next (the last one Yes).
        String programmed = setup.getString(R.string.program_remote_verification_success);
        for (int step = 0; step < 6; step++) {
            tap(setup, R.id.button_next);
        }
        HomeScreen.await(programmed, () -> HomeScreen.find(setup.getWindow().getDecorView(), programmed) != null, 5);
    }
}
