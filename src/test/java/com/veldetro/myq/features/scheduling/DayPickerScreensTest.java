package com.veldetro.myq.features.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.SupportedSequence;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.devices.AlertsViewModel;
import myq.sdk.data.model.invitation.access_type.AccessWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.features.alerts.WeekDay;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.AutomationRule;
import myq.sdk.data.model.DeviceInfo2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * The screens with a day picker, each opened as the app opens it: an alert's set-up, a schedule's
 * time, and the access period of a guest invitation. A day tapped on the picker reaches what the
 * screen saves.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DayPickerScreensTest {

    /** The host the sequence sheet needs (the app's base activity). */
    public static class Host extends SessionActivity {
    }

    private static final String DOOR = "{\"serial_number\":\"GW0001\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"wifigaragedooropener\",\"name\":\"Garage\","
            + "\"state\":{\"door_state\":\"closed\",\"online\":true}}";

    private DevicesCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList(DOOR);
    }

    private static ScreenSequenceDialogFragment openSequence(SupportedSequence sequence) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ScreenSequenceDialogFragment sheet = ScreenSequenceDialogFragment.newInstance(sequence, null);
        sheet.show(host.getSupportFragmentManager(), "sequence");
        idle();
        return sheet;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(ScreenSequenceDialogFragment sheet, int id) {
        sheet.requireView().findViewById(id).performClick();
        idle();
    }

    /** Taps Monday on the picker and returns whether it is checked now. */
    private static boolean tapMonday(ScreenSequenceDialogFragment sheet, int pickerId) {
        CompoundButton monday = sheet.requireView().findViewById(pickerId).findViewById(R.id.daypicker_tb_monday);
        monday.performClick();
        idle();
        return monday.isChecked();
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
        ScreenSequenceDialogFragment sheet = openSequence(new SupportedSequence.AlertDetailEntry(shown.get(0).get(0)));

        boolean checked = tapMonday(sheet, R.id.alert_notification_setup_day_picker);

        assertEquals(checked, sheet.getAlertNotificationSetupViewModel().getSelectedDays().contains(WeekDay.MONDAY));
    }

    @Test
    public void aDayTappedOnAScheduleTimeIsTheSchedulesDay() throws Exception {
        cloud.answer("/scenes", "{\"count\":1,\"href\":\"\",\"items\":[{\"id\":\"s-1\",\"name\":\"Close at night\","
                + "\"is_enabled\":true,\"timezone\":\"UTC\",\"notification_types\":[\"push_notification\"],"
                + "\"device_states\":[{\"serial_number\":\"GW0001\",\"state\":\"closed\"}],"
                + "\"schedules\":[{\"start_time\":\"22:00\",\"day\":\"Monday\"}]}]}");
        DeviceScheduleViewModel schedules = new DeviceScheduleViewModel(ApiRegistry.accountApi,
                ApiRegistry.scheduleApi, "", ApiRegistry.getDeviceApi());
        List<List<AutomationRule>> shown = new ArrayList<>();
        schedules.getSchedulesLive().observeForever(shown::add);
        schedules.beginLoading();
        DevicesCloud.await("schedules", () -> !shown.isEmpty());
        // The device's schedules are opened with the device selected.
        MyQTools.getState().setSecond("GW0001");
        ScreenSequenceDialogFragment sheet = openSequence(new SupportedSequence.ScheduleDetailEntry(shown.get(0).get(0)));
        tap(sheet, R.id.schedule_setup_time_container);

        boolean checked = tapMonday(sheet, R.id.choose_time_day_picker);

        assertEquals(checked, sheet.getCreateScheduleViewModel().getSelectedDays().contains(WeekDay.MONDAY));
    }

    @Test
    public void aDayTappedOnAGuestsAccessPeriodIsTheInvitationsDay() {
        // A home with room for guests.
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "", new Account.MaxUsers(5, 1), null, null)));
        ScreenSequenceDialogFragment sheet = openSequence(SupportedSequence.InviterEntry.INSTANCE);
        tap(sheet, R.id.choose_access_layout_guest);
        ((EditText) sheet.requireView().findViewById(R.id.invitation_guest_details_edit_txt_name)).setText("Gail");
        ((EditText) sheet.requireView().findViewById(R.id.invitation_guest_details_edit_txt_email)).setText("gail@example.com");
        ((EditText) sheet.requireView().findViewById(R.id.invitation_guest_details_edit_txt_email_confirm)).setText("gail@example.com");
        tap(sheet, R.id.invitation_guest_details_next_button);
        tap(sheet, R.id.access_period_rad_btn_recurring);

        boolean checked = tapMonday(sheet, R.id.view_day_picker);

        AccessWindow access = sheet.getInviteGuestViewModel().getAccessType();
        assertTrue(String.valueOf(access), access instanceof AccessWindow.TimeWindowAccess);
        assertEquals(checked, ((AccessWindow.TimeWindowAccess) access).getWeekDays().contains(WeekDay.MONDAY));
    }
}
