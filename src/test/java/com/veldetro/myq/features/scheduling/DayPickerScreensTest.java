package com.veldetro.myq.features.scheduling;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.widget.CompoundButton;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.SupportedSequence;
import com.veldetro.myq.features.places.DevicesCloud;

import java.util.ArrayList;
import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.features.alerts.WeekDay;
import myq.sdk.data.model.AutomationRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * The screens with a day picker, each opened as the app opens it: a schedule's time here, an alert's
 * set-up (AlertDayPickerTest) and the access period of a guest invitation (GuestAccessDayPickerTest),
 * each in a JVM of its own, as the SDK keeps one session per JVM: a scenario's device refresh still
 * under way can meet the next one's sign-in. A day tapped on the picker reaches what the screen saves.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DayPickerScreensTest {

    /** The host the sequence sheet needs (the app's base activity). */
    public static class Host extends SessionActivity {
    }

    static final String DOOR = "{\"serial_number\":\"GW0001\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"wifigaragedooropener\",\"name\":\"Garage\","
            + "\"state\":{\"door_state\":\"closed\",\"online\":true}}";

    private DevicesCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList(DOOR);
    }

    static ScreenSequenceDialogFragment openSequence(SupportedSequence sequence) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ScreenSequenceDialogFragment sheet = ScreenSequenceDialogFragment.newInstance(sequence, null);
        sheet.show(host.getSupportFragmentManager(), "sequence");
        idle();
        return sheet;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(ScreenSequenceDialogFragment sheet, int id) {
        sheet.requireView().findViewById(id).performClick();
        idle();
    }

    /** Taps Monday on the picker and returns whether it is checked now. */
    static boolean tapMonday(ScreenSequenceDialogFragment sheet, int pickerId) {
        CompoundButton monday = sheet.requireView().findViewById(pickerId).findViewById(R.id.daypicker_tb_monday);
        monday.performClick();
        idle();
        return monday.isChecked();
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
}
