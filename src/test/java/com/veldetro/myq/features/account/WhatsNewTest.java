package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veldetro.android.liftmaster.myq.R;

import java.util.HashMap;
import java.util.Map;

import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * What's new in the account hub: the cards the remote config lists are shown with their words.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WhatsNewTest {

    @Test
    public void theRemoteConfigCardsAreShownWithTheirText() throws Exception {
        // The config the server would hand out: one card, on top of the app's defaults.
        Map<String, Object> config = new HashMap<>(RemoteConfigManager.Companion.getDEFAULTS());
        config.put("whats_new_page_active_ids", "1");
        config.put("whats_new_card_1_media", "https://cdn.garage-app.example/card.png");
        config.put("whats_new_card_1_title", "Smarter alerts");
        config.put("whats_new_card_1_description", "Get told when the door is left open.");
        config.put("whats_new_card_1_button_title", "Try it");
        config.put("whats_new_card_1_sort_priority", "1");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserAccountActivity.class)
                .putExtra("requested_fragment", "what_is_new");
        UserAccountActivity hub = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        RecyclerView cards = null;
        for (int i = 0; i < 200 && (cards == null || cards.getChildCount() == 0); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            cards = hub.findViewById(R.id.fragment_what_is_new_recyclerview);
            Thread.sleep(10);
        }

        assertEquals(1, cards.getChildCount());
        assertEquals("Smarter alerts", ((TextView) cards.getChildAt(0).findViewById(R.id.filtersText)).getText().toString());
        assertEquals("Try it", ((TextView) cards.getChildAt(0).findViewById(R.id.callToActionText)).getText().toString());
        assertTrue(cards.getChildAt(0).isShown());
    }
}
