package com.veldetro.myq.features.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.firestore.FirebaseFirestore;
import com.veldetro.myq.features.firebase.firestore.outage.OutageActivity;
import com.veldetro.myq.features.places.HomeScreen;

import java.util.Map;

import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * A gateway error during sign-in with an outage posted in Firestore: the sign-in screen opens the
 * outage screen with the posted notice, also with the flagged-outage flag on and no flagged status
 * posted.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInOutageTest {

    @Test
    public void aGatewayErrorDuringSignInShowsThePostedOutage() throws Exception {
        SdkTestServer cloud = SdkTestServer.start(ApplicationProvider.getApplicationContext());
        NetworkHelper.getInstance().onAvailable(null);
        HomeScreen.useApplication(ApplicationProvider.getApplicationContext());
        FirebaseFirestore.getInstance().collection("MyQStatus").document("status").set(Map.of("Production", Map.of(
                "ServerDown", true, "Title_English", "Service interruption",
                "Message_English", "We are working to bring the service back.")));
        SignInTest.storedSession();
        MyQTools.getFeatures().getFeatureController().track("allow_flagged_outage_message");
        cloud.answer("/connect/token", new MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>"));

        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent next = SignInTest.awaitStart(ApplicationProvider.getApplicationContext());

        assertNotNull("nothing opened", next);
        assertEquals(OutageActivity.class.getName(), next.getComponent().getClassName());
        OutageActivity outage = Robolectric.buildActivity(OutageActivity.class, next).setup().get();
        assertTrue(HomeScreen.texts(outage.getWindow().getDecorView()).contains("Service interruption"));
    }
}
