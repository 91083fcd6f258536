package com.veldetro.myq.features.partners;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The home's Works-with tab against the stand-in cloud lists the partners the cloud offers.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PartnersStandInCloudTest {

    @Test
    public void theWorksWithTabListsThePartners() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        BottomNavigationView tabs = home.findViewById(R.id.home_tabs_bottom_navigation);
        HomeScreen.await("the Works-with tab", () -> tabs.getMenu().findItem(R.id.nav_works_with).isVisible(), 10);
        tabs.setSelectedItemId(R.id.nav_works_with);
        HomeScreen.await("the partners", () -> {
            RecyclerView list = home.findViewById(R.id.recyclerView);
            if (list == null) {
                return false;
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 4;
        }, 10);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        for (String partner : new String[]{"Google Assistant", "IFTTT", "Amazon Key", "Walmart InHome"}) {
            assertNotNull(partner + " in " + HomeScreen.texts(list), HomeScreen.find(list, partner));
        }
    }
}
