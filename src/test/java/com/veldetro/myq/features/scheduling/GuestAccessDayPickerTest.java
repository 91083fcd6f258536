package com.veldetro.myq.features.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.SupportedSequence;
import com.veldetro.myq.features.places.DevicesCloud;

import java.util.Collections;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.features.alerts.WeekDay;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.invitation.access_type.AccessWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * A day tapped on a guest invitation's access period is the invitation's day (a scenario of its own, as the SDK keeps one session per JVM: see
 * DayPickerScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GuestAccessDayPickerTest {

    @Before
    public void setUp() throws Exception {
        DevicesCloud.start(ApplicationProvider.getApplicationContext()).signInAndList(DayPickerScreensTest.DOOR);
    }

    @Test
    public void aDayTappedOnAGuestsAccessPeriodIsTheInvitationsDay() {
        // A home with room for guests.
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "", new Account.MaxUsers(5, 1), null, null)));
        ScreenSequenceDialogFragment sheet = DayPickerScreensTest.openSequence(SupportedSequence.InviterEntry.INSTANCE);
        DayPickerScreensTest.tap(sheet, R.id.choose_access_layout_guest);
        ((EditText) sheet.requireView().findViewById(R.id.invitation_guest_details_edit_txt_name)).setText("Gail");
        ((EditText) sheet.requireView().findViewById(R.id.invitation_guest_details_edit_txt_email)).setText("gail@example.com");
        ((EditText) sheet.requireView().findViewById(R.id.invitation_guest_details_edit_txt_email_confirm)).setText("gail@example.com");
        DayPickerScreensTest.tap(sheet, R.id.invitation_guest_details_next_button);
        DayPickerScreensTest.tap(sheet, R.id.access_period_rad_btn_recurring);

        boolean checked = DayPickerScreensTest.tapMonday(sheet, R.id.view_day_picker);

        AccessWindow access = sheet.getInviteGuestViewModel().getAccessType();
        assertTrue(String.valueOf(access), access instanceof AccessWindow.TimeWindowAccess);
        assertEquals(checked, ((AccessWindow.TimeWindowAccess) access).getWeekDays().contains(WeekDay.MONDAY));
    }
}
