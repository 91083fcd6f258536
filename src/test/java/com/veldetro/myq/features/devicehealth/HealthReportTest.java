package com.veldetro.myq.features.devicehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.data.model.UserProfile;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * Sharing a device's health report with the dealer: the device health sequence opened for one
 * device, its report submitted to the tests' own server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HealthReportTest {

    /** The host the sequence sheet needs (the app's base activity). */
    public static class Host extends BaseActivity {
    }

    private SdkTestServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = SdkTestServer.start(ApplicationProvider.getApplicationContext());
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "", new Account.MaxUsers(0, 0), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        // The phone is online (the connectivity callback the app registers).
        NetworkHelper.getInstance().onAvailable(null);
        MyQTools.getState().setSecond("GW0001");
        // The dealer gets a phone number to call back on.
        MyQTools.getAccountManager().setProfile(profileWithPhone("555-0100"));
    }

    private static UserProfile profileWithPhone(String mobilePhone) {
        return new UserProfile("Olive", "Owner", mobilePhone, "en", "olive@example.com",
                "", "user-1", new UserProfile.Address(), new TimeZoneInfo(), false, false, "", true, true,
                UserProfile.IdentityProvider.MYQ);
    }

    private DiagnosticsViewModel openHealthSequence() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ScreenSequenceDialogFragment sheet = ScreenSequenceDialogFragment.newInstance(
                ScreenSequenceDialogFragment.SupportedSequence.DeviceHealthEntry.INSTANCE, null);
        sheet.show(host.getSupportFragmentManager(), "health");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return sheet.getHealthReportViewModel();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (value.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", value.get());
        return value.get();
    }

    @Test
    public void theHealthReportIsSharedWithTheDealer() throws Exception {
        cloud.answer("/device/GW0001/healthreport", new MockResponse().setResponseCode(200).setBody("{}"));
        DiagnosticsViewModel report = openHealthSequence();

        report.finishFlow();

        assertTrue(await(() -> report.getSubmitSuccess().getValue()));
        assertNotNull("report sent", cloud.find("POST", "/device/GW0001/healthreport"));
    }

    @Test
    public void aRefusedReportStaysUnsentWithTheServerMessage() throws Exception {
        cloud.answer("/device/GW0001/healthreport", new MockResponse().setResponseCode(500)
                .setBody("{\"code\":\"500.1\",\"description\":\"Report service unavailable\"}"));
        DiagnosticsViewModel report = openHealthSequence();

        report.finishFlow();

        assertEquals(Boolean.FALSE, await(() -> report.getSubmitSuccess().getValue()));
        assertEquals(Boolean.FALSE, report.isLoading().getValue());
    }

    @Test
    public void aReportWithoutAPhoneNumberAsksForOneAndIsNotSent() throws Exception {
        MyQTools.getAccountManager().setProfile(profileWithPhone(""));
        DiagnosticsViewModel report = openHealthSequence();

        report.finishFlow();

        assertEquals(Boolean.TRUE, report.getPhoneNumberMissing().getValue());
        // Sending would show the loading at once, before the cloud answers.
        assertNotEquals("report sent", Boolean.TRUE, report.isLoading().getValue());
    }
}
