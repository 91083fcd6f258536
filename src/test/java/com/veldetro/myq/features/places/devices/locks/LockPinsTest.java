package com.veldetro.myq.features.places.devices.locks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceTypes;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.devices.locks.pins.LockPinsFragment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * A hub-connected lock's PINs, from its settings: the PINs are listed from the cloud, and a PIN
 * whose name and code the form accepts is added through the cloud, which reports it synced to the
 * lock.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LockPinsTest {

    private static final String ALICE = "{\"id\":\"P0\",\"name\":\"Alice\",\"access\":\"enabled\",\"status\":\"synced\"}";

    private static Fragment shown(FragmentActivity activity, String tag) throws InterruptedException {
        DevicesCloud.await(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void type(View form, int field, String text) {
        ((TextView) form.findViewById(field)).setText(text);
        form.findViewById(field).getOnFocusChangeListener().onFocusChange(form.findViewById(field), false);
    }

    private static CharSequence error(View form, int layout) {
        return ((TextInputLayout) form.findViewById(layout)).getError();
    }

    @Test
    public void thePinsAreListedAndAValidPinIsAdded() throws Exception {
        DevicesCloud cloud = LockCloud.signedInOwner();
        cloud.answer("/devices/locks/LK0001/pins/sync", new MockResponse().setResponseCode(202).setBody("{}"));
        cloud.answer("/devices/locks/LK0001/pins", "{\"items\":[" + ALICE + "]}");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceTypes.openLockSettings(home, "LK0001");
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        AddDeviceActivity settings = Robolectric.buildActivity(AddDeviceActivity.class, opened).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.lock_details_view_pins_row).performClick();
        Fragment list = shown(settings, "lock_pins_list");
        RecyclerView pins = list.requireView().findViewById(R.id.lock_pins_recycler_view);
        DevicesCloud.await("PINs listed", () -> pins.getAdapter().getItemCount() == 1);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_add));
        View form = shown(settings, "lock_pin_create").requireView();
        type(form, R.id.lock_upsert_pin_edit_txt_name, "");
        type(form, R.id.lock_upsert_pin_edit_txt_pin_code, "");
        assertEquals(settings.getString(R.string.lock_upsert_pin_name_error), error(form, R.id.lock_upsert_pin_layout_name));
        assertEquals(settings.getString(R.string.lock_upsert_pin_pin_empty_error), error(form, R.id.lock_upsert_pin_layout_pin_code));

        // The cloud takes the new PIN and reports it synced to the lock.
        cloud.answer("/devices/locks/LK0001/pins", "{\"id\":\"P1\",\"name\":\"Bob\",\"access\":\"enabled\",\"status\":\"pending\"}");
        cloud.answer("/devices/locks/LK0001/pins/P1", "{\"id\":\"P1\",\"name\":\"Bob\",\"access\":\"enabled\",\"status\":\"synced\"}");
        type(form, R.id.lock_upsert_pin_edit_txt_name, "Bob");
        type(form, R.id.lock_upsert_pin_edit_txt_pin_code, "1234");
        form.findViewById(R.id.lock_upsert_pin_btn_save).performClick();

        DevicesCloud.await("PIN added", () -> settings.getSupportFragmentManager().findFragmentByTag("key_confirmation_dialog") != null);
        RecordedRequest added = cloud.find("POST", "/accounts/acc-1/devices/locks/LK0001/pins");
        assertNotNull(added);
        assertEquals("true", added.getRequestUrl().queryParameter("requestRemote"));
        String body = added.getBody().readUtf8();
        assertTrue(body, body.contains("\"Bob\"") && body.contains("\"1234\""));
    }

    @Test
    public void thePinsOfAnUnknownLockAreLeftWithoutACrash() throws Exception {
        LockCloud.signedInOwner();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceTypes.openLockSettings(home, "LK0001");
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        AddDeviceActivity settings = Robolectric.buildActivity(AddDeviceActivity.class, opened).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        settings.changeFragment(LockPinsFragment.Factory.newInstance("LK9999"), "lock_pins_list");
        Fragment list = shown(settings, "lock_pins_list");
        settings.getSupportFragmentManager().popBackStackImmediate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertNull(list.getView());
    }
}
