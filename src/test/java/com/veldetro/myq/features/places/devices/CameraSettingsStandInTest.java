package com.veldetro.myq.features.places.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.live_stream.VideoActivity;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A camera's settings against the stand-in cloud, opened from its video screen: Night Vision's Off
 * reaches the camera's record in the camera cloud and reads back when the row is opened again; the
 * location row shows the camera's location, and one chosen shows there and is checked again; the
 * motion settings show the activity-zones row (the cloud's flag) and what recording does; the PIN row lists the video keypad's PINs, and its + adds one for the home's co-owner
 * (the form names him), who is then no longer offered. Remove deletes the camera at the camera cloud.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraSettingsStandInTest {

    /** The + sheet of the PIN list (it taps the list's + until the sheet opens: a tap within a second of the last is ignored). */
    private static View addSheet(View root, Fragment pins) throws InterruptedException {
        HomeScreen.await("the + button", () -> addButton(root) != null, 10);
        HomeScreen.await("the add sheet", () -> {
            if (pins.getChildFragmentManager().findFragmentByTag("edit_pin_flow_tag") == null) {
                addButton(root).performClick();
            }
            return pins.getChildFragmentManager().findFragmentByTag("edit_pin_flow_tag") != null
                    && pins.getChildFragmentManager().findFragmentByTag("edit_pin_flow_tag").getView() != null;
        }, 10);
        return pins.getChildFragmentManager().findFragmentByTag("edit_pin_flow_tag").requireView();
    }

    /** The PIN list's + in the toolbar (null until the list offers it). */
    private static View addButton(View view) {
        if (view instanceof Toolbar) {
            MenuItem add = ((Toolbar) view).getMenu().findItem(R.id.guests_menu_item_add);
            return add != null && add.isVisible() ? add.getActionView() : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = addButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void nightVisionReadsBackAndTheKeypadsPinsAreListedAndAdded() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        View pager = home.findViewById(R.id.view_pager);
        HomeScreen.await("the camera card", () -> HomeScreen.find(pager, "Driveway Camera") != null, 10);
        HomeScreen.tapIcon(HomeScreen.card(pager, "Driveway Camera"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, HomeScreen.awaitStarted(home, VideoActivity.class)).setup().get();
        HomeScreen.await("the settings icon", () -> Shadows.shadowOf(video).clickMenuItem(R.id.camera_settings), 10);
        GatewayActivity settings = Robolectric.buildActivity(GatewayActivity.class, HomeScreen.awaitStarted(video, GatewayActivity.class)).setup().get();
        View root = settings.getWindow().getDecorView();
        HomeScreen.await("the Night Vision row", () -> HomeScreen.find(root, "Night Vision") != null, 10);

        settings.findViewById(R.id.audio_row).performClick();
        HomeScreen.await("the night vision choices", () -> settings.findViewById(R.id.off_radiobutton) != null, 10);
        assertEquals("Auto", ((TextView) settings.findViewById(R.id.auto_radio_button)).getText().toString());
        settings.findViewById(R.id.off_radiobutton).performClick();
        HomeScreen.await("the change stored", () -> "0".equals(cloud.store().get("/cxs/api/devices/CM0001").getAsJsonObject()
                .getAsJsonObject("settings").getAsJsonObject("cam").get("ir").getAsString()), 10);
        HomeScreen.await("back at the settings", () -> settings.findViewById(R.id.off_radiobutton) == null, 10);
        settings.findViewById(R.id.audio_row).performClick();
        HomeScreen.await("Off read back", () -> settings.findViewById(R.id.nightVisionRadioGroup) != null
                && ((RadioGroup) settings.findViewById(R.id.nightVisionRadioGroup)).getCheckedRadioButtonId() == R.id.off_radiobutton, 10);
        settings.onBackPressed();

        // The camera's location shows on its row; Back door chosen reaches the cloud, shows there and is checked again.
        TextView location = settings.findViewById(R.id.camera_location_text);
        HomeScreen.await("the location read", () -> "Front door".contentEquals(location.getText()), 10);
        settings.findViewById(R.id.location_row).performClick();
        HomeScreen.await("the location choices", () -> root.findViewWithTag("Back Door") != null, 10);
        root.findViewWithTag("Back Door").performClick();
        HomeScreen.await("the location stored", () -> cloud.store().get("/api/accounts/acc-1/cameras/CM0001/location")
                .toString().contains("BackDoor"), 10);
        HomeScreen.await("Back door on the row", () -> settings.findViewById(R.id.camera_location_text) != null
                && "Back door".contentEquals(((TextView) settings.findViewById(R.id.camera_location_text)).getText()), 10);
        settings.findViewById(R.id.location_row).performClick();
        HomeScreen.await("Back door checked", () -> root.findViewWithTag("Back Door") != null
                && ((RadioButton) root.findViewWithTag("Back Door")).isChecked(), 10);
        settings.onBackPressed();

        // The cloud's huc_video_activity_zones flag shows the motion settings' activity-zones row.
        HomeScreen.await("the motion row", () -> HomeScreen.find(root, "Motion Detection") != null, 10);
        settings.findViewById(R.id.motion_detection_row).performClick();
        HomeScreen.await("the activity zones row", () -> HomeScreen.find(root, "Customize Activity Zones") != null, 10);
        assertNotNull(HomeScreen.find(root, settings.getString(R.string.motion_recording_description)));
        settings.onBackPressed();

        HomeScreen.await("the PIN row", () -> HomeScreen.find(root, "PINs") != null, 10);
        settings.findViewById(R.id.pin_row).performClick();
        HomeScreen.await("the keypad's PINs", () -> HomeScreen.find(root, "Sam Owner") != null, 10);

        // The list's + offers the home's co-owner without a PIN; picking him opens the PIN form.
        Fragment pins = settings.getSupportFragmentManager().findFragmentByTag("create_pin_tag");
        View sheet = addSheet(root, pins);
        RecyclerView coOwners = sheet.findViewById(R.id.pins_recycler_view);
        HomeScreen.await("the co-owner", () -> coOwners.getAdapter() != null && coOwners.getAdapter().getItemCount() == 1, 10);
        coOwners.scrollToPosition(0);
        HomeScreen.await("the co-owner's row", () -> coOwners.findViewHolderForAdapterPosition(0) != null, 10);
        View row = coOwners.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cody Coowner", ((TextView) row.findViewById(R.id.item_guest_txt_name)).getText().toString());
        row.performClick();
        HomeScreen.await("the PIN form", () -> sheet.findViewById(R.id.device_pin_txt) != null, 10);
        assertEquals("Create a PIN for Cody Coowner", ((TextView) sheet.findViewById(R.id.text_device_pin_message)).getText().toString());
        ((TextView) sheet.findViewById(R.id.device_pin_txt)).setText("2468");
        sheet.findViewById(R.id.button_device_pin_save).performClick();
        HomeScreen.await("the PIN added", () -> cloud.store().get("/api/v6.0/accounts/acc-1/devices/GW3900000001/pins")
                .toString().contains("MjQ2OA=="), 20);
        HomeScreen.await("the sheet closed", () -> pins.getChildFragmentManager().findFragmentByTag("edit_pin_flow_tag") == null, 20);
        HomeScreen.await("the new PIN listed", () -> HomeScreen.find(root, "Cody Coowner") != null, 20);
        View again = addSheet(root, pins);
        HomeScreen.await("no one left to offer", () -> again.findViewById(R.id.user_selection_layout).getVisibility() == View.GONE, 20);

        ((DialogFragment) pins.getChildFragmentManager().findFragmentByTag("edit_pin_flow_tag")).dismiss();
        settings.onBackPressed();
        HomeScreen.await("the Remove button", () -> settings.findViewById(R.id.remove_device_button) != null
                && settings.findViewById(R.id.remove_device_button).isShown(), 10);
        settings.findViewById(R.id.remove_device_button).performClick();
        HomeScreen.await("the removal question", () -> ShadowDialog.getLatestDialog().isShowing()
                && HomeScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove Camera") != null, 10);
        HomeScreen.tapInDialog("Remove");
        HomeScreen.await("the camera deleted", () -> !cloud.store().get("/cxs/api/devices").toString().contains("\"CM0001\""), 10);
    }
}
