package com.veldetro.myq.features.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import myq.sdk.data.model.devices.DeviceCategory;

/**
 * Adding a device: the setup screen opened on a device category lists that category's devices,
 * and tapping one starts the set-up flow of that device type.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceFlowTest {

    @Before
    public void setUp() throws Exception {
        SetupTestSupport.startSdk();
    }

    private DeviceSetupActivity open(DeviceCategory category, boolean proDealerOnTech) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), DeviceSetupActivity.class);
        intent.putExtra("pre_selected_device_category", category);
        intent.putExtra("pro_dealer_setup_ontech", proDealerOnTech);
        ActivityController<DeviceSetupActivity> controller = Robolectric.buildActivity(DeviceSetupActivity.class, intent);
        return controller.setup().get();
    }

    private RecyclerView deviceList(DeviceSetupActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.setup_select_device_for_category_recycler);
        assertNotNull(list);
        assertTrue("no devices listed", SetupTestSupport.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 2400);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
        }));
        return list;
    }

    private Intent tap(DeviceSetupActivity activity, RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("tapping the device started nothing", next);
        return next;
    }

    @Test
    public void choosingTheSmartHubOfTheHubCategoryStartsItsGetStartedFlow() throws Exception {
        DeviceSetupActivity activity = open(DeviceCategory.SMART_HUBS, false);
        RecyclerView list = deviceList(activity);
        TextView first = list.getChildAt(0).findViewById(R.id.text_device_label);
        assertEquals(activity.getString(R.string.chub_smart_hub_title), first.getText().toString());

        Intent next = tap(activity, list, 0);

        assertEquals(SetupDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("setup_get_started", next.getStringExtra("request_tag"));
        assertEquals("chub", next.getStringExtra("device_type"));
    }

    @Test
    public void anOnTechDealerSkipsGetStartedAndSearchesForTheHubAtOnce() throws Exception {
        DeviceSetupActivity activity = open(DeviceCategory.SMART_HUBS, true);
        RecyclerView list = deviceList(activity);

        Intent next = tap(activity, list, 0);

        assertEquals("setup_searching_devices", next.getStringExtra("request_tag"));
        assertEquals("chub", next.getStringExtra("device_type"));
        assertTrue(next.getBooleanExtra("pro_dealer_setup_ontech", false));
    }
}
