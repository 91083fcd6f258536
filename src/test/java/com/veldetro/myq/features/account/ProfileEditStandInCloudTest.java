package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.DocumentStore;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing the profile against the stand-in cloud (account, Manage account, Edit info): the form
 * shows the profile's country from the cloud's list, and a new first name and country typed in it
 * are saved (the rest of the profile kept); Edit info opened again shows the saved country and
 * saves again.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProfileEditStandInCloudTest {

    @Test
    public void aNewFirstNameIsSavedTwice() throws Exception {
        DocumentStore store = StandInCloud.start(new File("stubs/cloud")).store();
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        UserAccountActivity manage = HomeScreen.openAccountPage(HomeScreen.openWithStoredSession(), R.id.layout_manage_account);
        // Each pass: the name typed, the country shown, the country typed (none the second time).
        for (String[] pass : new String[][]{{"Samuel", "United States", "Canada"}, {"Sammy", "Canada", null}}) {
            String name = pass[0];
            manage.findViewById(R.id.layout_edit_info).performClick();
            UserAccountActivity edit = Robolectric.buildActivity(UserAccountActivity.class,
                    HomeScreen.awaitStarted(manage, UserAccountActivity.class)).setup().get();

            TextView country = edit.findViewById(R.id.account_country);
            HomeScreen.await("the country", () -> pass[1].contentEquals(country.getText())
                    && shadowOf(edit).getOptionsMenu().findItem(R.id.save).isEnabled(), 10);
            ((TextView) edit.findViewById(R.id.account_first_name)).setText(name);
            if (pass[2] != null) {
                // typed as a keyboard types it, over the country shown
                assertTrue(country.requestFocus());
                InputConnection keyboard = country.onCreateInputConnection(new EditorInfo());
                keyboard.setSelection(0, country.length());
                keyboard.commitText(pass[2], 1);
            }
            ShadowToast.reset();
            shadowOf(edit).clickMenuItem(R.id.save);

            HomeScreen.await("the saved name", () -> name.equals(
                    ((JsonObject) store.get("/api/v6.0/my/profile")).get("first_name").getAsString()), 10);
            HomeScreen.await("the saved message", () -> ShadowToast.getLatestToast() != null
                    && HomeScreen.texts(ShadowToast.getLatestToast().getView()).contains(edit.getString(R.string.GenericSaveMessage)), 5);
        }
        assertEquals("sam@example.com", ((JsonObject) store.get("/api/v6.0/my/profile")).get("email").getAsString());
        assertEquals("CAN", ((JsonObject) store.get("/api/v6.0/my/profile")).getAsJsonObject("address")
                .getAsJsonObject("country").get("name").getAsString());
    }
}
