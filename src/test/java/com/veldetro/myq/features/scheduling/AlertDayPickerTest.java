package com.veldetro.myq.features.scheduling;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.SupportedSequence;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.devices.AlertsViewModel;

import java.util.ArrayList;
import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.features.alerts.WeekDay;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.DeviceInfo2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * A day tapped on an alert's set-up is the alert's day (a scenario of its own, as the SDK keeps one
 * session per JVM: see DayPickerScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AlertDayPickerTest {

    private DevicesCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList(DayPickerScreensTest.DOOR);
    }

    @Test
    public void aDayTappedOnAnAlertsSetUpIsTheAlertsDay() throws Exception {
        cloud.answer("/alerts", "{\"items\":[{\"id\":\"a-1\",\"display_name\":\"Left open\",\"is_enabled\":true,"
                + "\"notification_events\":[\"open\"],\"notification_types\":[\"push_notification\"],"
                + "\"details\":{\"notification_delay_minutes\":0,\"device_serial_number\":\"GW0001\"}}]}");
        AlertsViewModel alerts = new AlertsViewModel(NetworkHelper.getInstance(), ApiRegistry.accountApi,
                MyQTools.getPreferenceHelper(), false, "GW0001", ApiRegistry.alertApi, ApiRegistry.getDeviceApi());
        List<List<DeviceInfo2>> shown = new ArrayList<>();
        alerts.getAlerts().observeForever(shown::add);
        alerts.beginLoad();
        DevicesCloud.await("alerts", () -> !shown.isEmpty());
        // The device's alert list opens the tapped alert in this sequence.
        ScreenSequenceDialogFragment sheet = DayPickerScreensTest.openSequence(new SupportedSequence.AlertDetailEntry(shown.get(0).get(0)));

        boolean checked = DayPickerScreensTest.tapMonday(sheet, R.id.alert_notification_setup_day_picker);

        assertEquals(checked, sheet.getAlertNotificationSetupViewModel().getSelectedDays().contains(WeekDay.MONDAY));
    }
}
