package com.veldetro.myq.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veldetro.android.liftmaster.myq.AppState;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.features.account.UserAccountInfoFragment;
import com.veldetro.myq.features.account.whats_new.WhatsNewFragment;
import com.veldetro.myq.features.history.EventHistoryFragment;
import com.veldetro.myq.features.motion_events.MotionEventsViewModel;
import com.veldetro.myq.features.multiuser.access_details.AccessDetailsFragment;
import com.veldetro.myq.features.multiuser.guest.GuestUsersFragment;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment;
import com.veldetro.myq.features.partners.PartnerLinkingFragment;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.places.manage_places.ManagePlacesFragment;
import com.veldetro.myq.features.places.view.DevicesGalleryFragment;
import com.veldetro.myq.features.places.view.DevicesListFragment;
import com.veldetro.myq.features.places.view.DevicesPageFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.dealer.FindDealerViewModel;
import com.veldetro.myq.tooltip.TooltipDialogFragment;
import com.veldetro.myq.tooltip.TooltipSequence;
import com.veldetro.utils.badge.view.implementation.BottomNavigationBadge;
import com.veldetro.utils.badge.view.implementation.TextViewBadge;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.UserPreferences;
import myq.sdk.common.misc.features.badge.BadgeManagerFactory;
import myq.sdk.common.misc.features.badge.manager.BadgeUpdateListener;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents;

/**
 * The home screen: a bottom navigation bar over the content container. The tabs are the ones
 * NavigationItems gives for the current account role (home, users or my access, history, discover,
 * works with); the launch extras of deep links and notifications pick the tab or the screen opened
 * on top of it.
 */
public class HomeTabsActivity extends SessionActivity
        implements TooltipDialogFragment.TooltipListener, TooltipSequence.TooltipSequenceListener {

    private static final String TAG_HOME = "places";
    private static final String TAG_GUEST = "guests";
    private static final String TAG_HISTORY = "fragment_history";
    private static final String TAG_DISCOVER = "what_is_new";
    private static final String TAG_WORKS_WITH = "works_with";
    private static final String TAG_MANAGE_DEVICES = "manage_devices";
    private static final String TAG_ACCOUNT = "fragment_account";

    /**
     * Set by the device setup when a device was added, so the next start refreshes the list.
     */
    private static boolean refreshDevicesPending = false;

    /**
     * Set when the home tab must be rebuilt on the next start (for example after a camera
     * firmware update changed the cards).
     */
    private static boolean resetTabsPending = false;

    private HomeTabsViewModel viewModel;
    private BottomNavigationView bottomNavigation;
    private boolean filterVisible = false;
    private boolean streamStarted = false;
    @Nullable
    private TooltipSequence tourSequence;

    public static void setRefreshDevices(boolean refresh) {
        refreshDevicesPending = refresh;
    }

    public static void resetHomeTabs() {
        resetTabsPending = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_tabs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any tab fragment attaches: the fragments read this same instance through
        // ViewModelProviders.of(activity) without a factory.
        bottomNavigation = findViewById(R.id.home_tabs_bottom_navigation);
        // The profile badge counts for the account screen; it is left alone while that screen shows.
        final BadgeUpdateListener badgeManager = new BadgeManagerFactory().createMainManager(
                new BottomNavigationBadge(bottomNavigation),
                new TextViewBadge(findViewById(R.id.home_tabs_profile_badge)),
                () -> !(getCurrentFragment() instanceof UserAccountInfoFragment),
                R.id.nav_works_with,
                R.id.nav_discover);
        viewModel = ViewModelProviders.of(this, new MainViewModelFactory(
                ApiRegistry.accountChangesObservable,
                ApiRegistry.profileApiAlias,
                ApiRegistry.accountApi,
                badgeManager,
                ApiRegistry.homeV2Api,
                ApiRegistry.diagnosticsApi,
                ApiRegistry.homeApi,
                ApiRegistry.trackerApi)).get(HomeTabsViewModel.class);

        bottomNavigation.setOnNavigationItemSelectedListener(this::onTabSelected);

        viewModel.getBannerStateLiveData().observe(this, this::applyNavigationItems);
        viewModel.registerDeviceListener();
        viewModel.updateBannerState();

        if (savedInstanceState == null) {
            showInitialScreen(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showInitialScreen(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        viewModel.onStart();
        if (refreshDevicesPending) {
            refreshDevicesPending = false;
            refreshDevices();
        }
        if (resetTabsPending) {
            resetTabsPending = false;
            showHomeTab();
        }
        restoreHomeTabs();
    }

    @Override
    protected AnalyticsEvents.AnalyticsScreen analyticsScreenName() {
        return AnalyticsEvents.AnalyticsScreen.NONE;
    }

    @Override
    public void onBackPressed() {
        // Back on another tab returns to the home tab; on the home tab it leaves the app.
        if (bottomNavigation.getSelectedItemId() != R.id.nav_home) {
            showHomeTab();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_tabs, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_account) {
            replaceFragment(new UserAccountInfoFragment(), TAG_ACCOUNT);
            viewModel.clearInAppBadge();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem filter = menu.findItem(R.id.filter_history);
        if (filter != null) {
            filter.setVisible(filterVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    // region Tabs

    private void applyNavigationItems(NavigationItems items) {
        Menu menu = bottomNavigation.getMenu();
        for (NavigationItems.NavigationItem item : items.getItems()) {
            MenuItem menuItem = menu.findItem(item.getId());
            if (menuItem == null) {
                continue;
            }
            menuItem.setVisible(item.getEnabled());
            if (item.getTitle() != null) {
                menuItem.setTitle(item.getTitle());
            }
            if (item.getIcon() != null) {
                menuItem.setIcon(item.getIcon());
            }
        }
    }

    private boolean onTabSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.nav_home) {
            replaceFragment(createHomeFragment(), TAG_HOME);
        } else if (id == R.id.nav_guest) {
            // A guest's tab ("My access") shows their own access; everyone else's the home's users.
            final AccountRole role = ApiRegistry.accountApi.getConfig();
            replaceFragment(role != null && role.isGuest() ? new AccessDetailsFragment() : new GuestUsersFragment(), TAG_GUEST);
        } else if (id == R.id.nav_history) {
            replaceFragment(new EventHistoryFragment(), TAG_HISTORY);
        } else if (id == R.id.nav_discover) {
            viewModel.dismissBadges();
            replaceFragment(new WhatsNewFragment(), TAG_DISCOVER);
        } else if (id == R.id.nav_works_with) {
            replaceFragment(new PartnerLinkingFragment(), TAG_WORKS_WITH);
        } else {
            return false;
        }
        filterVisible = false;
        invalidateOptionsMenu();
        return true;
    }

    /**
     * The home tab shows the devices in the view the user picked: list, grid or (the default)
     * gallery.
     */
    private Fragment createHomeFragment() {
        final UserPreferences preferences = MyQTools.getPreferenceHelper();
        if (preferences.isListView()) {
            return new DevicesListFragment();
        } else if (preferences.isGridView()) {
            return new DevicesPageFragment();
        }
        return new DevicesGalleryFragment();
    }

    private void selectTab(int tabId) {
        if (bottomNavigation.getSelectedItemId() == tabId) {
            MenuItem item = bottomNavigation.getMenu().findItem(tabId);
            if (item != null) {
                onTabSelected(item);
            }
        } else {
            bottomNavigation.setSelectedItemId(tabId);
        }
    }

    public void showHomeTab() {
        selectTab(R.id.nav_home);
    }

    @Override
    public void showHomeScreen() {
        showHomeTab();
    }

    public void navigateHome() {
        showHomeTab();
    }

    public void navigateToHome() {
        showHomeTab();
    }

    public void showTabs() {
        setBottomNavVisible(true);
    }

    public void setBottomNavVisible(boolean visible) {
        bottomNavigation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTabBarVisible(boolean visible) {
        setBottomNavVisible(visible);
    }

    public void setToolbarVisible(boolean visible) {
        showActionBar(visible);
    }

    public void setFullscreenMode(boolean fullscreen) {
        showActionBar(!fullscreen);
        if (fullscreen) {
            setImmersiveMode();
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void setFilterVisible(boolean visible) {
        filterVisible = visible;
        invalidateOptionsMenu();
    }

    public void updateActionBar() {
        invalidateOptionsMenu();
    }

    public void updateToolbar() {
        showActionBar(true);
        viewModel.updateAccountStatus();
    }

    public void updateNavigation() {
        viewModel.updateBannerState();
    }

    // endregion

    // region Launch extras

    /**
     * Deep links (DeepLinkNavigator), notifications (MyQMessagingService) and other screens name
     * the first screen through these extras; with none the home tab shows.
     */
    private void showInitialScreen(@Nullable Intent intent) {
        final Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            showHomeTab();
            return;
        }

        if (TAG_MANAGE_DEVICES.equals(extras.getString("requested_fragment"))) {
            replaceFragment(new ManagePlacesFragment(), TAG_MANAGE_DEVICES);
        } else if (extras.getBoolean("navigate_to_guest")) {
            selectTab(R.id.nav_guest);
        } else if (extras.getBoolean("navigate_to_history_motion") || extras.containsKey("device_event")) {
            selectTab(R.id.nav_history);
        } else if (extras.getBoolean("navigate_to_whats_new_page")) {
            selectTab(R.id.nav_discover);
        } else if (extras.getBoolean("navigate_to_works_with_page")) {
            selectTab(R.id.nav_works_with);
        } else {
            showHomeTab();
        }

        if (extras.getBoolean("navigate_to_add_user")) {
            showScreenSequence(ScreenSequenceDialogFragment.SupportedSequence.InviterEntry.INSTANCE);
        } else if (extras.getBoolean("navigate_to_add_schedule")) {
            // The schedule's device choice reads the device list: it opens once the list is loaded.
            ApiRegistry.getDeviceApi().setRemoteCallback((result, devices) ->
                    showScreenSequence(ScreenSequenceDialogFragment.SupportedSequence.ScheduleEmptyEntry.INSTANCE));
        } else if (extras.getBoolean("navigate_to_add_alert")) {
            // The alert's device choice reads the device list too: it opens once the list is loaded.
            ApiRegistry.getDeviceApi().setRemoteCallback((result, devices) ->
                    showScreenSequence(ScreenSequenceDialogFragment.SupportedSequence.AlertsOverview.INSTANCE));
        } else if ("diagnostics_event".equals(extras.getString("Notification_Type"))) {
            MyQTools.getState().setSecond(extras.getString("Notification_DeviceId"));
            showScreenSequence(ScreenSequenceDialogFragment.SupportedSequence.DeviceHealthEntry.INSTANCE);
        } else if (extras.getBoolean("navigate_to_my_dealer_page")) {
            openUserAccount("my_dealer");
        } else if (extras.getBoolean("navigate_to_dealer_learn_more")) {
            openUserAccount("dealer_other_programs");
        } else if (extras.getBoolean("navigate_to_change_email")) {
            openUserAccount("change_email");
        } else if (extras.getBoolean("navigate_to_video_storage_page")) {
            openCameraSubscription("fragment_account_management");
        } else if (extras.getBoolean("navigate_chub_provisioning")
                || extras.getBoolean("navigate_hawkeye_provisioning")) {
            openDeviceSetup(false);
        } else if (extras.getString("partners_requested_device_id") != null) {
            openDeviceSettings(extras.getString("partners_requested_device_id"));
        } else if (extras.getString("device_id_for_device_management_page") != null) {
            openDeviceSettings(extras.getString("device_id_for_device_management_page"));
        } else if (extras.getString("partners_requested_device_id_live_stream") != null) {
            openLiveStream(extras.getString("partners_requested_device_id_live_stream"));
        }
    }

    private void showScreenSequence(@NonNull ScreenSequenceDialogFragment.SupportedSequence sequence) {
        ScreenSequenceDialogFragment.newInstance(sequence, null)
                .show(getSupportFragmentManager(), "ScreenSequenceDialogFragment");
    }

    // The device is looked up once the device list is loaded (on a cold start it is not yet).
    private void openDeviceSettings(@NonNull String deviceId) {
        ApiRegistry.getDeviceApi().setRemoteCallback((result, devices) -> {
            final Device2 device = ApiRegistry.getDeviceApi().findDeviceById(deviceId);
            if (device != null) {
                showDeviceSettings(device);
            }
        });
    }

    private void openLiveStream(@NonNull String deviceId) {
        ApiRegistry.getDeviceApi().setRemoteCallback((result, devices) -> {
            final Device2 device = ApiRegistry.getDeviceApi().findDeviceById(deviceId);
            if (device != null) {
                AppState.getApplication().openCameraStream(device.getSerialNumber(), device.getDeviceType2(),
                        device.getName(), ApiRegistry.accountApi.getAccountId(), "");
            }
        });
    }

    // endregion

    // region Devices

    public void refreshDevices() {
        ApiRegistry.getDeviceApi().refresh();
    }

    public boolean isStreamStarted() {
        return streamStarted;
    }

    public void setStreamStarted(boolean started) {
        streamStarted = started;
    }

    /**
     * Lets the user pick how the home tab lists the devices; the home tab is rebuilt in the chosen
     * view.
     */
    public void showViewSelector() {
        final String[] values = {"gallery", "list_view", "grid_view"};
        final String[] labels = {getString(R.string.home_view_gallery), getString(R.string.home_view_list),
                getString(R.string.home_view_grid)};
        final UserPreferences preferences = MyQTools.getPreferenceHelper();
        final int checked = preferences.isListView() ? 1 : preferences.isGridView() ? 2 : 0;
        new AlertDialog.Builder(this)
                .setTitle(R.string.home_view_selector_title)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    preferences.setDeviceView(values[which]);
                    dialog.dismiss();
                    showHomeTab();
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    public void openViewSelector() {
        showViewSelector();
    }

    public void showDeviceSettings(@NonNull Device2 device) {
        MyQTools.getState().setSecond(device.getDeviceId());
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("target_fragment", "change_name");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void showHubInfo(String gatewayId) {
        Intent intent = new Intent(this, GatewayActivity.class);
        intent.putExtra("requested_fragment", "gateway_info");
        intent.putExtra("gateway_id", gatewayId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openEditScreen(String viewType) {
        Intent intent = new Intent(this, GatewayActivity.class);
        intent.putExtra("requested_fragment", viewType);
        intent.putExtra("gateway_id", MyQTools.getState().getFirst());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the device setup on the given screen (firmware update, its error) for the device.
     */
    public void openDeviceScreen(String deviceId, String screen) {
        Intent intent = new Intent(this, SetupDeviceActivity.class);
        intent.putExtra("request_tag", screen);
        intent.putExtra("device_id", deviceId);
        startActivity(intent);
    }

    public void showFirmwareUpdateDialog(String message, String screen) {
        getMessageHelper().showTextPositive(getString(R.string.firmware_update_title), message, R.string.OK,
                (dialog, which) -> {
                    dialog.dismiss();
                    openDeviceScreen(MyQTools.getState().getFirst(), screen);
                });
    }

    public void startFirmwareUpdate(int action, String deviceId) {
        AppState.getApplication().launchFirmwareUpdate(deviceId);
    }

    /**
     * Announcement actions on a camera: 2 opens its motion detection settings, 3 the notification
     * settings.
     */
    public void handleAnnouncementAction(int action, String deviceId) {
        if (action == 2) {
            Intent intent = new Intent(this, GatewayActivity.class);
            intent.putExtra("requested_fragment", "announcement_motion_detection");
            intent.putExtra("camera_id", deviceId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, UserAccountActivity.class);
            intent.putExtra("navigate_to_notification_settings", true);
            startActivity(intent);
        }
    }

    public void openAddDevice() {
        openDeviceSetup(false);
    }

    public void openAddCoOwner() {
        showScreenSequence(ScreenSequenceDialogFragment.SupportedSequence.ChooseAccessEntry.INSTANCE);
    }

    public void openAddDealer() {
        showScreenSequence(new ScreenSequenceDialogFragment.SupportedSequence.DealerFlowEntry(
                FindDealerViewModel.FlowType.ADD, false));
    }

    public void openAmazonPromo(String groupId) {
        openBannerPromo(groupId);
    }

    public void openWalmartPromo(UUID groupId) {
        openInHomePromo(groupId);
    }

    public void onInHomeModalDestroyed() {
        viewModel.updateWalmartChipVisibility();
    }

    /**
     * A guest who ended their own access has no devices of this account left: the accounts are
     * reloaded and the home tab shows the next one.
     */
    public void onOwnAccessEnded() {
        ApiRegistry.accountApi.fetchPermissions(result -> {
            showHomeTab();
            return kotlin.Unit.INSTANCE;
        });
    }

    // endregion

    // region Motion events (history tab)

    @Nullable
    public MotionEventsViewModel getMotionEventsViewModel() {
        final Fragment fragment = getCurrentFragment();
        if (fragment instanceof EventHistoryFragment) {
            return ((EventHistoryFragment) fragment).getMotionEventsModel();
        }
        return null;
    }

    public void exitMotionEvents() {
        showHomeTab();
    }

    /**
     * The motion events page's camera action: the cameras are on the home tab.
     */
    public void openCamera() {
        showHomeTab();
    }

    public void onUrlRefresh(String url) {
        final MotionEventsViewModel motionEvents = getMotionEventsViewModel();
        if (motionEvents != null) {
            motionEvents.setWebViewSessionCookie(url);
            motionEvents.setFetching(false);
            motionEvents.loadTendServices();
        }
    }

    // endregion

    // region Welcome tour

    /**
     * Points at each tab of the bottom bar in turn.
     */
    public void startTour() {
        final List<TooltipSequence.TargetModel> targets = new ArrayList<>();
        targets.add(new TooltipSequence.TargetModel("tour_home", R.id.nav_home, R.string.tour_home_message, R.string.Next, null));
        targets.add(new TooltipSequence.TargetModel("tour_guest", R.id.nav_guest, R.string.tour_users_message, R.string.Next, null));
        targets.add(new TooltipSequence.TargetModel("tour_history", R.id.nav_history, R.string.tour_history_message, R.string.Next, null));
        targets.add(new TooltipSequence.TargetModel("tour_discover", R.id.nav_discover, R.string.tour_discover_message, R.string.Done, null));
        tourSequence = new TooltipSequence(this, this, targets, true);
        tourSequence.start();
    }

    @Override
    public void onStepSelected(int step) {
        if (tourSequence != null) {
            tourSequence.advanceTo(step);
        }
    }

    @Override
    public void onFinished() {
        tourSequence = null;
        MyQTools.getPreferenceHelper().setTourFlag(true);
    }

    // endregion
}
