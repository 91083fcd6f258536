package com.veldetro.android.liftmaster.myq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.appcompat.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appCompatActivityStartsWithTheAppsResources() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertEquals("Garage", activity.getString(R.string.app_name));
        activity.setContentView(androidx.appcompat.R.layout.abc_screen_simple);
        assertNotNull(activity.findViewById(androidx.appcompat.R.id.action_bar_activity_content));
    }
}
