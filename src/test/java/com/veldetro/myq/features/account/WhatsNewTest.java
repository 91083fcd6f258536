package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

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
 * What's new, the home's Discover tab: it lists the cards of the remote config's data file
 * (stubs/firebase/remote-config.json) with their words.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WhatsNewTest {

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The card at the position, scrolled into view (a card can fill the screen) and laid out. */
    private static View card(RecyclerView cards, int position) throws InterruptedException {
        cards.scrollToPosition(position);
        HomeScreen.await("card " + position, () -> cards.findViewHolderForAdapterPosition(position) != null, 10);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theDiscoverTabListsTheRemoteConfigCards() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        home.findViewById(R.id.nav_discover).performClick();
        HomeScreen.await("two cards", () -> home.findViewById(R.id.fragment_what_is_new_recyclerview) != null
                && ((RecyclerView) home.findViewById(R.id.fragment_what_is_new_recyclerview)).getAdapter().getItemCount() == 2, 10);

        RecyclerView cards = home.findViewById(R.id.fragment_what_is_new_recyclerview);
        assertEquals("Your dealer, one tap away", text(card(cards, 0), R.id.filtersText));
        assertEquals("Add my dealer", text(card(cards, 0), R.id.callToActionText));
        assertEquals("Keep your camera's recordings", text(card(cards, 1), R.id.filtersText));
    }
}
