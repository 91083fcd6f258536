package com.veldetro.myq.features.dealer;

import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.features.badge.MainBadge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * A home with no dealer chosen but one traced from its purchase (Olive's, whose traced dealer the
 * cloud holds), for a user in Mexico (who has no "what's new" to wait for): the dealer badge
 * counts, and the home's profile badge shows the total with it; once the home has a dealer (chosen
 * on another phone), opening Discover redraws the badges and the total drops the dealer badge.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DealerBadgeHomeStandInTest {

    @Test
    public void theProfileBadgeCountsTheDealerBadge() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        cloud.store().handle("PUT", "/api/v6.0/accounts/acc-2/traceddealer", "{\"external_dealer_id\": \"d-200\"}");
        cloud.store().handle("PUT", "/api/v6.0/my/profile", "{\"address\": {\"city\": \"Monterrey\", \"postal_code\": \"64000\","
                + " \"country\": {\"name\": \"MEX\", \"is_eea_country\": false}}}");
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession("acc-2");
        TextView profileBadge = home.findViewById(R.id.home_tabs_profile_badge);
        MainBadge badges = MyQTools.getMainBadge();

        HomeScreen.await("the dealer badge counted", () -> badges.getMyDealerBadge().shouldShowBadge(), 10);
        HomeScreen.await("the profile badge drawn with it",
                () -> String.valueOf(badges.getBadgeCount()).equals(profileBadge.getText().toString()), 10);
        // The home reads its badges again once its users arrive; the user goes on a moment later.
        long later = System.currentTimeMillis() + 2000;
        HomeScreen.await("a moment", () -> System.currentTimeMillis() > later, 5);

        cloud.store().handle("PUT", "/api/v6.0/accounts/acc-2/dealer", "{\"dealer_id\": \"d-200\", \"name\": \"Capitol Garage Doors\"}");
        home.findViewById(R.id.nav_discover).performClick();
        HomeScreen.await("the dealer badge cleared", () -> !badges.getMyDealerBadge().shouldShowBadge(), 10);
        HomeScreen.await("the profile badge drawn without it",
                () -> String.valueOf(badges.getBadgeCount()).equals(profileBadge.getText().toString())
                        || badges.getBadgeCount() == 0 && profileBadge.getText().length() == 0, 10);
    }
}
