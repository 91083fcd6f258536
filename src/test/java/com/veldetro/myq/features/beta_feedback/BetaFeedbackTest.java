package com.veldetro.myq.features.beta_feedback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * Beta feedback: the star-rating survey sends the user's stars and comment to the tests' own
 * server, and its Submit button stays off until a star is chosen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BetaFeedbackTest {

    /** The host the survey needs (the app's base activity). */
    public static class Host extends BaseActivity {
    }

    private SdkTestServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = SdkTestServer.start(ApplicationProvider.getApplicationContext());
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "", new Account.MaxUsers(0, 0), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
        cloud.answer("/connect/token", new MockResponse().setBody(
                "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
        // The phone is online (the connectivity callback the app registers).
        NetworkHelper.getInstance().onAvailable(null);
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        T answer = value.get();
        while (answer == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            answer = value.get();
        }
        assertNotNull("no answer", answer);
        return answer;
    }

    /** Opens the survey as the motion-events screen does. */
    private static AlertDialog openSurvey() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BetaFeedbackDialogFragment survey = BetaFeedbackDialogFragment.Companion.newInstance();
        survey.setDismissListener(new BetaFeedbackDialogFragment.DismissDialogListener() {
            @Override
            public void onDismiss() {
            }
        });
        survey.show(host.getSupportFragmentManager(), "beta_feedback");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) survey.requireDialog();
    }

    private static RatingBar stars(View view) {
        if (view instanceof RatingBar) {
            return (RatingBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RatingBar found = stars(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theStarsAndCommentAreSentAsFeedback() throws Exception {
        cloud.answer("/subscriptions/feedback", new MockResponse().setResponseCode(200));
        AlertDialog survey = openSurvey();

        stars(survey.getWindow().getDecorView()).setRating(4f);
        ((EditText) survey.findViewById(R.id.other_feedback_input_text)).setText("Clear video at night");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        survey.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RecordedRequest sent = await(() -> cloud.find("POST", "/accounts/acc-1/subscriptions/feedback"));
        String body = sent.getBody().readUtf8();
        assertTrue(body, body.contains("4"));
        assertTrue(body, body.contains("Clear video at night"));
    }

    @Test
    public void submitStaysOffUntilAStarIsChosen() throws Exception {
        AlertDialog survey = openSurvey();
        View submit = survey.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(submit.isEnabled());

        stars(survey.getWindow().getDecorView()).setRating(1f);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(submit.isEnabled());
    }
}
