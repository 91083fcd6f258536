package com.veldetro.myq.features.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * Amazon Key from the home's Works-with tab against the stand-in cloud: the account is eligible,
 * "I'm a Member" reads the key's content and, without the partner's app on the phone, opens the
 * key's linking page with the code the cloud authorises.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AmazonKeyMemberStandInTest {

    /** The view of the screen shown with the tag, once shown (a button once it has its words). */
    private static <T extends View> T shown(PartnerDetailActivity activity, String tag, int id) throws InterruptedException {
        HomeScreen.await(tag, () -> {
            Fragment screen = activity.getSupportFragmentManager().findFragmentByTag(tag);
            View view = screen == null || screen.getView() == null ? null : screen.getView().findViewById(id);
            return view != null && view.isShown() && (!(view instanceof TextView) || ((TextView) view).length() > 0);
        }, 15);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(id);
    }

    @Test
    public void iAmAMemberOpensTheKeysLinkingPage() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        BottomNavigationView tabs = home.findViewById(R.id.home_tabs_bottom_navigation);
        HomeScreen.await("the Works-with tab", () -> tabs.getMenu().findItem(R.id.nav_works_with).isVisible(), 10);
        tabs.setSelectedItemId(R.id.nav_works_with);
        View[] card = {null};
        HomeScreen.await("the Amazon Key card", () -> {
            RecyclerView list = home.findViewById(R.id.recyclerView);
            if (list == null || list.getAdapter() == null) {
                return false;
            }
            for (int i = 0; card[0] == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                list.measure(0, 0);
                list.layout(0, 0, 1080, 2000);
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                if (row != null && HomeScreen.find(row.itemView, "Amazon Key") != null) {
                    card[0] = row.itemView.findViewById(R.id.partner_card);
                }
            }
            return card[0] != null;
        }, 10);
        card[0].performClick();
        PartnerDetailActivity partner = Robolectric.buildActivity(PartnerDetailActivity.class,
                HomeScreen.awaitStarted(home, PartnerDetailActivity.class)).setup().get();

        TextView member = shown(partner, "works_with_myq_promo", R.id.button_prime_member);
        assertEquals(partner.getString(R.string.prime_member_button), member.getText().toString());
        member.performClick();

        WebView page = shown(partner, "setup_amazon_key_linking", R.id.fragment_webview_webview);
        HomeScreen.await("the linking page", () -> shadowOf(page).getLastLoadedUrl() != null, 10);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(partner.getString(R.string.myQKeySetupUrl) + "?code="));
    }
}
