package com.veldetro.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.configuration.data.models.Environment;
import com.veldetro.configuration.data.models.FeatureFlagsDto;
import com.veldetro.configuration.data.models.RemoteConfigFlagsDto;
import com.veldetro.configuration.data.models.UserAccount;
import com.veldetro.configuration.setting.AccountSetting;
import com.veldetro.configuration.setting.AppFeatureFlagsSetting;
import com.veldetro.configuration.setting.AppRemoteConfigFlagsSetting;
import com.veldetro.configuration.setting.EnvironmentSetting;
import com.veldetro.configuration.ui.main.BaseActivity;
import com.veldetro.configuration.ui.main.ConfigurationViewModel;
import com.veldetro.configuration.ui.presetuserdetails.PresetUserDetailsViewModel;
import com.veldetro.configuration.ui.presetusers.PresetUsersViewModel;
import com.veldetro.utility.IdResources;
import com.veldetro.utility.R;
import com.veldetro.utility.helpers.AppPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationScreensTest {

    /** The menu as an app builds it: two environments, two feature flags, one remote-config flag. */
    static DefaultSettingsRegistry registry() {
        return new DefaultSettingsRegistry(
                Arrays.asList(new Environment("https://dev.example/", "dev"), new Environment("https://prod.example/", "prod")),
                Arrays.asList(new FeatureFlagsDto("enable_a"), new FeatureFlagsDto("enable_b")),
                Collections.singletonList(new RemoteConfigFlagsDto("enable_splash_home_screen")));
    }

    public static class TestViewModel extends ConfigurationViewModel {
        final List<String> environmentChanges = new ArrayList<>();
        final List<String> flagChanges = new ArrayList<>();
        private final SettingsRegistry registry = registry();

        public TestViewModel(@NonNull Application app) {
            super(app);
        }

        @Override
        public SettingsRegistry getRepository() {
            return registry;
        }

        @Override
        public void init() {
            ((EnvironmentSetting) getSetting(DebugMenuSection.ENVIRONMENT)).setChangeListener(environment -> {
                environmentChanges.add(environment.getAlias());
                return Unit.INSTANCE;
            });
            ((AppFeatureFlagsSetting) getSetting(DebugMenuSection.FEATURE_FLAGS)).setChangeListener(flags -> {
                flagChanges.add(flags);
                return Unit.INSTANCE;
            });
        }
    }

    public static class TestActivity extends BaseActivity<TestViewModel> {
        @Override
        protected Class<TestViewModel> getViewModelClass() {
            return TestViewModel.class;
        }
    }

    private TestActivity activity;

    @Before
    public void setUp() {
        AppPreferences.INSTANCE.init(ApplicationProvider.getApplicationContext());
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private String menuValue(int row) {
        return ((TextView) list(IdResources.rv_configurations).getChildAt(row)
                .findViewById(IdResources.tv_row_config_value)).getText().toString();
    }

    @Test
    public void environmentScreenSwitchesTheEnvironment() {
        assertEquals(6, list(IdResources.rv_configurations).getAdapter().getItemCount());
        // No url saved yet: the last environment counts as selected.
        assertEquals("prod", menuValue(0));

        list(IdResources.rv_configurations).getChildAt(0).performClick();
        idle();
        assertEquals("Environments", activity.getTitle());
        RecyclerView environments = list(R.id.rv_environment);
        assertTrue(((RadioButton) environments.getChildAt(1)).isChecked());
        environments.getChildAt(0).performClick();

        assertEquals("https://dev.example/", AppPreferences.getBaseUrl());
        assertEquals(Collections.singletonList("dev"), activity.getViewModel().environmentChanges);

        activity.onBackPressed();
        idle();
        assertEquals("Configurations", activity.getTitle());
        assertEquals("dev", menuValue(0));
    }

    @Test
    public void featureFlagsAreSavedWhenTheScreenCloses() {
        list(IdResources.rv_configurations).getChildAt(1).performClick();
        idle();
        ((CheckBox) list(IdResources.rv_feature_flags).getChildAt(1)).performClick();

        activity.onBackPressed();
        idle();
        assertEquals("enable_b", AppPreferences.getFeatureFlagsSelection());
        assertEquals(Collections.singletonList("enable_b"), activity.getViewModel().flagChanges);
        assertEquals("enable_b", menuValue(1));
    }

    @Test
    public void presetUserIsSavedThenAppliedWithItsEnvironmentAndFlags() {
        SettingsRegistry editing = registry();
        PresetUserDetailsViewModel details = new PresetUserDetailsViewModel("",
                (EnvironmentSetting) editing.getSetting(DebugMenuSection.ENVIRONMENT),
                (AppFeatureFlagsSetting) editing.getSetting(DebugMenuSection.FEATURE_FLAGS),
                (AccountSetting) editing.getSetting(DebugMenuSection.ACCOUNTS));
        details.changeEnvironment(new Environment("https://dev.example/", "dev"));
        details.updateNote("enable_b");
        details.saveCredentials("tester@example.com", "secret");

        // Another menu reads the preset users back from the preferences.
        SettingsRegistry applying = registry();
        AccountSetting accounts = (AccountSetting) applying.getSetting(DebugMenuSection.ACCOUNTS);
        UserAccount saved = accounts.getStore().getAccounts().get(0);
        assertEquals("tester@example.com", saved.getUsername());
        AppFeatureFlagsSetting flags = (AppFeatureFlagsSetting) applying.getSetting(DebugMenuSection.FEATURE_FLAGS);
        new PresetUsersViewModel(accounts, (EnvironmentSetting) applying.getSetting(DebugMenuSection.ENVIRONMENT), flags,
                (AppRemoteConfigFlagsSetting) applying.getSetting(DebugMenuSection.REMOTE_CONFIG_SCREENS)).selectUser(saved);

        assertEquals("https://dev.example/", AppPreferences.getBaseUrl());
        assertEquals(Collections.singleton("enable_b"), flags.getEnabledFlags());
        assertEquals(saved, AppPreferences.getConfiguration().getCurrentAccount());
    }
}
