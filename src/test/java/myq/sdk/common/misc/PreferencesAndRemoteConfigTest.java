package myq.sdk.common.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veldetro.utility.helpers.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigManager;
import myq.sdk.common.misc.helpers.FirebaseRemoteConfigMapperKt;
import myq.sdk.common.misc.utils.feature.AppFeatures;
import myq.sdk.common.misc.utils.feature.SplashFeatures;
import myq.sdk.data.model.firebase_remote_config.KeyExitModel;
import myq.sdk.data.model.firebase_remote_config.RemoteConfig;

/**
 * The defaults a fresh install starts from: the stored preferences and the remote-config values
 * that answer while nothing has been fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesAndRemoteConfigTest {

    @org.junit.Before
    public void configureLogging() {
        com.veldetro.utility.helpers.Logger.INSTANCE.configure(false, "test");
    }

    private UserPreferences loadedPreferences() {
        Application app = ApplicationProvider.getApplicationContext();
        AppPreferences.INSTANCE.init(app);
        UserPreferences preferences = new UserPreferences(app, AppFeatures.INSTANCE, SplashFeatures.INSTANCE);
        preferences.load();
        return preferences;
    }

    @Test
    public void freshPreferencesStartEmptyAndKeepOnlyPartnersStillOffered() {
        UserPreferences preferences = loadedPreferences();

        assertFalse(preferences.getWhatIsNew());
        assertEquals(0, preferences.getWhatsNewReleaseVersion());
        assertFalse(preferences.isHomeChipShown("acc-1", "camera"));
        assertEquals("", preferences.getFlaggedPartners("acc-1"));
        String uuid = preferences.getAppUuid();
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, preferences.getAppUuid());

        // Partners the user has seen are kept per account, in the order seen.
        preferences.addFlaggedPartner("acc-1", "Ring");
        preferences.addFlaggedPartner("acc-1", "IFTTT");
        preferences.addFlaggedPartner("acc-1", "Ring");
        assertEquals("Ring,IFTTT", preferences.getFlaggedPartners("acc-1"));
        assertEquals("", preferences.getFlaggedPartners("acc-2"));

        // A new partner list drops seen partners no longer offered; it never adds any.
        preferences.saveFlaggedPartners("acc-1", new ArrayList<>(Arrays.asList("IFTTT", "Alexa")));
        assertEquals("IFTTT", preferences.getFlaggedPartners("acc-1"));
    }

    @Test
    public void remoteConfigAnswersItsDefaultsUntilTheServerSaysOtherwise() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        RemoteConfigManager manager = new RemoteConfigManager(config);
        assertEquals(Boolean.FALSE, RemoteConfigManager.Companion.getDEFAULTS().get("key_exit_popup_enable"));

        AtomicReference<Integer> version = new AtomicReference<>();
        manager.fetchWhatsNewVersion(value -> {
            version.set(value);
            return kotlin.Unit.INSTANCE;
        });
        AtomicReference<RemoteConfig> storage = new AtomicReference<>();
        manager.fetchRemoteConfig(storage::set);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(0), version.get());
        assertNotNull(storage.get());
        // account_storage_enable is off: the storage config keeps its defaults and is not marked fetched.
        assertFalse(storage.get().getFetched());
        assertNull(storage.get().getProjectId());
        assertNull(FirebaseRemoteConfigMapperKt.parseExitPopup(config));

        // Turned on with its texts, the exit pop-up is offered.
        Map<String, Object> values = new HashMap<>(RemoteConfigManager.Companion.getDEFAULTS());
        values.put("key_exit_popup_enable", true);
        values.put("key_exit_popup_title", "Leave setup?");
        values.put("key_exit_popup_message", "Your key is not set up yet.");
        values.put("key_exit_popup_exit", "Leave");
        values.put("key_exit_popup_continue", "Stay");
        config.setDefaultsAsync(values);
        KeyExitModel exit = FirebaseRemoteConfigMapperKt.parseExitPopup(config);
        assertNotNull(exit);
        assertEquals("Leave setup?", exit.getKeyExitPopUpTitle());
        assertEquals("Stay", exit.getKeyExitPopUpContinue());
        assertTrue(config.getBoolean("key_exit_popup_enable"));
    }
}
