/*
 * Hosts the app's main screen: it starts the monitor service, builds a side drawer menu from three
 * parallel lists of icons, tags and titles, and routes drawer taps, toolbar taps, notification
 * extras and "requested_fragment" extras either to fragments shown under a tab tag or to other
 * activities. onCreate loads preferences, wires the drawer and toolbar, reads launch extras, and
 * runs the startup checks at once when no login is needed or the user is already logged in.
 * onStart rebuilds the menu on every start and either hands the intent to the login presenter or
 * defers the startup checks until the session is ready. onStop stops the monitor and the next
 * onStart restarts it. Login screens started with request code 1 report back through
 * onActivityResult, which consumes pendingLogin and loginCallback.
 */
package com.veldetro.myq.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AccountOptions;
import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeviceCapabilities;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.android.liftmaster.myq.ScreenEvents.ScreenListener;
import com.veldetro.drop.api.client.model.device.DeviceInfo;
import com.veldetro.myq.adapters.DrawerMenuAdapter;
import com.veldetro.myq.base.BaseActivity2;
import com.veldetro.myq.logging.AppLogger;
import com.veldetro.myq.features.analytics.AnalyticsTracker;
import com.veldetro.myq.features.analytics.FeatureTour;
import com.veldetro.myq.features.account.AccountFragment;
import com.veldetro.myq.features.account.LinkAccountFragment;
import com.veldetro.myq.features.alerts.AlertsDefaultFragment;
import com.veldetro.myq.features.alerts.AlertsListFragment;
import com.veldetro.myq.features.alerts.AlertsSplitFragment;
import com.veldetro.myq.features.gdpr.GDPRConsentActivity;
import com.veldetro.myq.features.gdpr.GdprHelper;
import com.veldetro.myq.features.help.HelpFragment;
import com.veldetro.myq.features.history.EventDetailsActivity;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.login.flow.LoginListener;
import com.veldetro.myq.features.login.flow.LoginPresenter;
import com.veldetro.myq.features.multiuser.MultiuserUsersFragment;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceListFragment;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.places.GridViewFragment;
import com.veldetro.myq.features.places.ListViewFragment;
import com.veldetro.myq.features.places.PlacesGalleryFragment;
import com.veldetro.myq.features.scheduling.ScheduleFragment;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.splashscreen.MultiuserOnboardingActivity;
import com.veldetro.myq.models.HistoryEvent;
import com.veldetro.myq.models.HomeAccountState;
import com.veldetro.myq.models.NotificationStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Registers itself with the accounts service in onResume and unregisters in onStop. As a
 * LoginListener it receives onLoginComplete and onAccountReset once onStart has set it as the
 * login presenter's listener.
 */
public class HomeTabsActivity extends BaseActivity2 implements ScreenListener, LoginListener {

    /**
     * Set to true only after the account entry launches the login screen for an anonymous user, so
     * a successful login opens the account fragment instead of running loginCallback;
     * onActivityResult resets it after every request code 1 result.
     */
    private boolean pendingLogin = false;
    private DrawerLayout drawerLayout;
    private RelativeLayout drawerContainer;
    private ListView drawerListView;
    private TextView toolbarTitleText, toolbarBadgeText;
    private View accountView;
    private TextView accountNameText, accountBadgeText;
    /**
     * menuIcons, menuTags and menuTitles are parallel: index i of each describes the same drawer
     * row, so every removal must hit all three at the same index, as removeMenuItem does. They
     * stay null until the first buildFullMenu or buildBasicMenu call.
     */
    private List<Integer> menuIcons;
    private List<String> menuTags;
    private List<String> menuTitles;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerMenuAdapter menuAdapter;
    /**
     * The first back press shows a toast and sets this, and the next one finishes the activity.
     * Nothing here resets it except clearBackPressFlag, so once it is set every later back press
     * exits.
     */
    private Boolean exitPending = false;
    private LoginPresenter loginPresenter;
    /**
     * Held from openLogin until the request code 1 result arrives, then run on success unless
     * pendingLogin is set, and cleared either way.
     */
    private LoginCallback loginCallback;
    /**
     * Set by onStop so the next onStart resets and restarts the monitor. It starts false because
     * onCreate already starts the monitor, so the first onStart does not start it a second time.
     */
    private boolean monitorStopped = false;
    /**
     * Ensures onCreate and onStart together run or schedule checkStartupState at most once:
     * onCreate sets it when it runs the checks directly, and onStart sets it when it defers them
     * through runWhenReady.
     */
    private boolean startupChecksDone = false;

    /**
     * Passed to openLogin and called from onActivityResult when the login screen returns RESULT_OK
     * and pendingLogin is false.
     */
    public interface LoginCallback {
        void onLoggedIn();
    }

    /**
     * Callback type accepted by runWhenReady; handleNotification passes either a lambda or a null
     * given this type by a cast.
     */
    public interface OnReadyCallback {
        void onReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_tabs);

        // Preferences are loaded first because the drawer setup, the feature tour check and the
        // startup checks below all read them.
        AppServices.preferences().load();
        // The monitor is reset and then started here; onStart repeats this pair only after onStop
        // has set monitorStopped.
        AppServices.monitor().reset();
        AppServices.monitor().start();

        loginPresenter = AppServices.loginPresenter();

        // Create the drawer menu
        drawerLayout = findViewById(R.id.layout_hometabs_drawer);
        drawerContainer = findViewById(R.id.layout_hometabs_drawer_container);
        drawerListView = findViewById(R.id.list_hometabs_drawer);
        drawerLayout.a(R.drawable.drawer_shadow, Gravity.START);
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());

        accountView = findViewById(R.id.account_view);
        accountNameText = accountView.findViewById(R.id.text_drawer_item);
        accountBadgeText = accountView.findViewById(R.id.badge_count);
        accountView.setBackgroundResource(R.color.nav_drawer_account);
        // A tap on the account header opens the account screen, or the login screen for anonymous
        // users, and then makes the same drawerLayout.i call on the drawer container that every
        // drawer item tap ends with.
        accountView.setOnClickListener(view -> {
            openAccount();
            drawerLayout.i(drawerContainer);
        });

        // Hook the drawer menu up to the drawer layout
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // The two overridden callbacks differ: a reloads the account and devices in multi-user
            // mode and refreshes the header name and badge, while b only refreshes the options
            // menu and the badge.
            @Override
            public void a(View drawerView) {
                // Call onPrepareOptionsMenu()
                invalidateOptionsMenu();

                if (AppServices.preferences().isMultiUserEnabled()) {
                    // Refresh account data
                    AppServices.accounts().loadAccount();
                    AppServices.accounts().loadDevices();

                    // The name and badge are updated only when an account is loaded right after
                    // loadAccount; with a null account the header keeps its previous text.
                    if (AppServices.accounts().getAccount() != null) {
                        accountNameText.setText(AppServices.accounts().getAccount().getName());
                        updateBadge();
                    }
                }
            }

            @Override
            public void b(View drawerView) {
                // Call onPrepareOptionsMenu()
                invalidateOptionsMenu();
                updateBadge();
            }
        };

        drawerLayout.a(drawerToggle);
        drawerToggle.a(false);
        drawerToggle.a();

        // toolbarTitleText and toolbarBadgeText are assigned only inside this branch. If the bar
        // is null they stay null, and setTitle falls back to the superclass.
        final ActionBar myToolbar = g();
        if (myToolbar != null) {
            myToolbar.e(true);
            myToolbar.d(false);
            myToolbar.a(R.layout.app_toolbar);
            ImageButton navIcon = myToolbar.a().findViewById(R.id.image_toolbar_nav_icon);
            // The branch taken follows the result of drawerLayout.j. When it is false, the
            // multi-user menu onboarding check runs before the h call, so that one-time screen can
            // be launched from this tap.
            navIcon.setOnClickListener(v -> {
                boolean isOpen = drawerLayout.j(drawerContainer);

                if (isOpen) {
                    drawerLayout.i(drawerContainer);
                } else {
                    showMultiuserMenuOnboarding(); // show on open drawer, if applicable
                    drawerLayout.h(drawerContainer);
                }
            });

            toolbarBadgeText = myToolbar.a().findViewById(R.id.text_toolbar_nav_icon_badge);
            toolbarTitleText = myToolbar.a().findViewById(R.id.text_toolbar_title);
        }

        // Feature Tour
        if (!AccountOptions.INSTANCE.isDemoMode()) {
            // The feature tour is skipped in demo mode.
            FeatureTour.start(this);
        }

        // Read extras
        final Bundle extras = getIntent().getExtras();
        // Launch extras are always treated as notification data here; onNewIntent treats them that
        // way only when no requested_fragment extra is present.
        if (extras != null) {
            handleNotification(extras);
        }

        // When a login is required and the user is not logged in, the checks are not run here, and
        // startupChecksDone stays false while onStart starts the login flow.
        if (!AppConfig.getInstance().isLoginRequired() || loginPresenter.isLoggedIn()) {
            startupChecksDone = true;
            checkStartupState();
        }

    }

    /**
     * The order decides what the user sees. The device setup activity is launched first if needed,
     * then the default places view opens (which also runs the GDPR check), then the multi-user
     * onboarding runs, and each step may start another activity.
     */
    private void checkStartupState() {
        checkSetupDevice();
        openDefaultPlacesView();
        showMultiuserOnboarding();
    }

    /**
     * Runs only outside demo mode, with multi-user enabled, an onboarded user recorded and
     * multi-user not yet onboarded. For an active primary account it launches the main onboarding
     * screen and returns. For a cancelled account it clears the onboarded-user flag and saves, so
     * the check stops firing until that flag is set again.
     */
    private void showMultiuserOnboarding() {
        if (!AccountOptions.INSTANCE.isDemoMode() && AppServices.preferences().isMultiUserEnabled()
                && AppServices.preferences().hasOnboardedUser()
                && !AppServices.multiUser().isOnboarded()) {
            if (!AppServices.accounts().getPrimaryAccount().isCancelled()) { // push user to multi-user invite screen
                Intent onboarding = new Intent(this, MultiuserOnboardingActivity.class);
                onboarding.putExtra("requested_fragment", "mu_onboarding_main_screen");
                startActivity(onboarding);
                return;
            }
            // reset the onboarding state
            AppServices.preferences().clearOnboardedUser();
            AppServices.preferences().save();
        }
    }

    /**
     * Asks for consent only when GDPR handling is enabled, an account is loaded, that account
     * requires consent and GdprHelper reports that consent is needed. In the callback a refusal
     * stores nothing, while consent stores the remember flag and saves. For example, consent true
     * with remember false stores false and also opens GDPRConsentActivity; consent true with
     * remember true stores true and opens nothing.
     */
    private void checkGdprConsent() {
        if (GdprHelper.isEnabled() && AppServices.accounts().getAccount() != null
                && AppServices.accounts().getAccount().requiresGdprConsent()) {
            if (!GdprHelper.needsConsent()) {
                return;
            }
            //we need to request that.
            AppServices.session().requestGdprConsent((consent, remember) -> {
                if (consent) {
                    AppServices.preferences().setGdprConsent(remember);
                    AppServices.preferences().save();
                    if (!remember) {
                        Intent onboarding = new Intent(this, GDPRConsentActivity.class);
                        startActivity(onboarding);
                    }
                }
            });
        }
    }

    /**
     * A one-time screen keyed by "multiuser_menu" in the shown-onboardings set. The key is added
     * and saved before the activity starts, so the screen appears once. With a cancelled primary
     * account nothing is recorded, and the check repeats on the next drawer open.
     */
    private void showMultiuserMenuOnboarding() {
        if (AppServices.preferences().isMultiUserEnabled() && !AccountOptions.INSTANCE.isDemoMode()
                && !AppServices.preferences().getShownOnboardings().contains("multiuser_menu")) {
            if (!AppServices.accounts().getPrimaryAccount().isCancelled()) {
                AppServices.preferences().addShownOnboarding("multiuser_menu");
                AppServices.preferences().save();
                Intent onboarding = new Intent(this, MultiuserOnboardingActivity.class);
                onboarding.putExtra("requested_fragment", "mu_onboarding_menu_screen");
                startActivity(onboarding);
            }
        }
    }

    /**
     * Follows the same one-time pattern as showMultiuserMenuOnboarding, keyed by
     * "multiuser_device" and triggered from the places drawer entry.
     */
    private void showMultiuserDeviceOnboarding() {
        if (AppServices.preferences().isMultiUserEnabled() && !AccountOptions.INSTANCE.isDemoMode()
                && !AppServices.preferences().getShownOnboardings().contains("multiuser_device")) {
            if (!AppServices.accounts().getPrimaryAccount().isCancelled()) {
                AppServices.preferences().addShownOnboarding("multiuser_device");
                AppServices.preferences().save();
                Intent onboarding = new Intent(this, MultiuserOnboardingActivity.class);
                onboarding.putExtra("requested_fragment", "mu_onboarding_device_screen");
                startActivity(onboarding);
            }
        }
    }

    /**
     * Launches SetupDeviceActivity, whereas onManageDevicesClicked uses DeviceSetupActivity for
     * the same needsDeviceSetup condition.
     */
    private void checkSetupDevice() {
        if (AppConfig.getInstance().needsDeviceSetup()) {
            Intent intent = new Intent(this, SetupDeviceActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Copies the notification ids into the shared NotificationStore before looking at
     * Notification_Received. Absent keys therefore overwrite earlier values with -1 or an empty
     * string, even when no notification was received.
     */
    private void handleNotification(final Bundle extras) {
        NotificationStore notificationData = AppServices.notifications();

        int myqDeviceId = extras.getInt("Notification_MyQDeviceId", -1);
        notificationData.setMyqDeviceId(myqDeviceId);
        notificationData.setEventId(extras.getString("Notification_EventId", ""));
        notificationData.setDeviceId(extras.getString("Notification_DeviceId", ""));
        notificationData.setAccountId(extras.getString("Notification_AccountId", ""));

        // getBoolean returns false when the key is missing, so a plain launch intent never marks a
        // notification pending.
        boolean isReceived = extras.getBoolean("Notification_Received");
        String action = extras.getString("device_event", "");

        AppLogger.debug(this, "Received Notification : " + isReceived);

        if (isReceived == true) {
            notificationData.setPending(true); //yes, there is a new notification

            // An empty account id, including a missing extra, keeps the current account; otherwise
            // the account is switched before the event is handled.
            if (!notificationData.getAccountId().isEmpty()) {
                AppServices.accounts().switchAccount(notificationData.getAccountId());
            }

            // Motion events go to the camera events service, directly when the session is ready
            // and otherwise passed to runWhenReady with the same extras captured. Example: extras
            // with Notification_Received true, device_event "MotionDetected" and no account id set
            // myqDeviceId to -1, mark the store pending, skip the account switch and handle the
            // motion.
            if (action.equals("MotionDetected")) {
                if (AppServices.session().isReady()) {
                    AppServices.cameraEvents().handleMotion(extras);
                } else {
                    runWhenReady(() -> AppServices.cameraEvents().handleMotion(extras));
                }
            } else {

                handlePendingNotification();

                runWhenReady((OnReadyCallback) null);
            }
        }
    }

    /**
     * Starts from eight entries and removes those the access level rules out. Limited access
     * removes manage_devices, manage_users and partners, leaving places, history, alerts, Schedule
     * and help. Minimal access leaves only places and help. Partners may still be removed further
     * down, and then the account header and the adapter are refreshed.
     */
    private void buildFullMenu() {
        // Each Arrays.asList result is copied into an ArrayList because removeMenuItem removes
        // items, and a fixed-size Arrays.asList list rejects removal with
        // UnsupportedOperationException.
        menuIcons = new ArrayList<>(Arrays.asList(R.drawable.menu_places, R.drawable.menu_history, R.drawable.menu_settings,
                R.drawable.menu_users, R.drawable.menu_partners, R.drawable.menu_alert, R.drawable.menu_schedules, R.drawable.menu_help));
        menuTags = new ArrayList<>(Arrays.asList("places", "history", "manage_devices", "manage_users", "partners", "alerts", "Schedule", "help"));
        menuTitles = new ArrayList<>(Arrays.asList(getString(R.string.Devices), getString(R.string.EventsTabBarLabel), getString(R.string.Device_Management), getString(R.string.Users), getString(R.string.Partners), getString(R.string.Alerts), getString(R.string.Schedules), getString(R.string.HelpTabBarLabel)));
        accountView.setVisibility(View.VISIBLE);

        // Remove the items the current user can't use
        if (!AppServices.preferences().isMultiUserEnabled()) {
            // With multi-user off only manage_users is removed. Access-level filtering runs only
            // when multi-user is on and a current home exists.
            removeMenuItem("manage_users");
        } else {
            if (AppServices.accounts().currentHome() != null) {
                HomeAccountState hcs = AppServices.accounts().currentHome().getAccountState();

                if (hcs != null) {

                    // If multi-user access-level is limited or minimal,
                    // let's remove tabs which won't be accessible or useful.

                    if (hcs.getAccessLevel().isLimited()) {
                        removeMenuItem("manage_devices");
                        removeMenuItem("manage_users");
                        removeMenuItem("partners");
                    } else if (hcs.getAccessLevel().isMinimal()) {
                        removeMenuItem("manage_devices");
                        removeMenuItem("manage_users");
                        removeMenuItem("alerts");
                        removeMenuItem("Schedule");
                        removeMenuItem("alerts");
                        removeMenuItem("history");
                        removeMenuItem("partners");
                    }
                }

                // After filtering, if the access level no longer permits the current tab, the
                // places view replaces it. A null account state counts as permitted, so the tab is
                // kept.
                if (!isCurrentTabValid(hcs)) {
                    openDefaultPlacesView();
                }
            }
        }

        // Hide the partners menu item when it doesn't apply
        if (DeviceCapabilities.isPartnersHidden() || AccountOptions.INSTANCE.isDemoMode() || !AppServices.accounts().isAccountLinkingAvailable()) {
            // Partners is removed when the platform hides it, in demo mode, or when account
            // linking is unavailable, even if the access level kept it.
            removeMenuItem("partners");
        }

        if (AppServices.accounts().getAccount() != null) {
            String name = AppServices.accounts().getAccount().getName();

            // TextUtils.isEmpty is true for null or "", so an account without a name shows the
            // generic Account label.
            if (TextUtils.isEmpty(name)) {
                name = getString(R.string.Account);
            }

            accountNameText.setText(name);
            updateBadge();
        }

        // The adapter is created once and reused afterwards, so rebuilds from onStart or
        // onLoginComplete swap its items in place instead of replacing the list view's adapter.
        if (menuAdapter != null) {
            menuAdapter.setItems(menuTitles, menuIcons, menuTags);
            menuAdapter.notifyDataSetChanged();
        } else {
            menuAdapter = new DrawerMenuAdapter(this, R.layout.drawer_list_item, menuTitles, menuIcons, menuTags);
            drawerListView.setAdapter(menuAdapter);
        }
    }

    /**
     * Seven fixed entries with no access-level filtering, including an "account" entry, while the
     * account header and the toolbar badge are hidden.
     */
    private void buildBasicMenu() {
        menuIcons = new ArrayList<>(Arrays.asList(R.drawable.menu_places, R.drawable.menu_settings,
                R.drawable.menu_account, R.drawable.menu_alert, R.drawable.menu_schedules, R.drawable.menu_history, R.drawable.menu_help));
        menuTags = new ArrayList<>(Arrays.asList("places", "manage_devices", "account", "alerts", "Schedule", "history", "help"));
        menuTitles = new ArrayList<>(Arrays.asList(this.getString(R.string.PlacesTabBarLabel), this.getString(R.string.ManagePlacesNavLabel),
                this.getString(R.string.AccountTabBarLabel), this.getString(R.string.Alerts), getString(R.string.Schedules), getString(R.string.EventsTabBarLabel), this.getString(R.string.HelpTabBarLabel)));
        accountView.setVisibility(View.GONE);
        toolbarBadgeText.setVisibility(View.GONE);

        if (menuAdapter != null) {
            menuAdapter.setItems(menuTitles, menuIcons, menuTags);
            menuAdapter.notifyDataSetChanged();
        } else {
            menuAdapter = new DrawerMenuAdapter(this, R.layout.drawer_list_item, menuTitles, menuIcons, menuTags);
            drawerListView.setAdapter(menuAdapter);
        }
    }

    /**
     * Both badges are hidden first so an old count never lingers. A count is shown only when
     * multi-user is on, the current tab is not account and the device list is non-empty. For
     * example, three devices with drawerLayout.j false show "3" on both badges, and with j true
     * only the account badge shows it. GONE drops the account badge from the layout, while
     * INVISIBLE keeps the toolbar badge's space.
     */
    private void updateBadge() {
        // Reset visibility
        accountBadgeText.setVisibility(View.GONE);
        toolbarBadgeText.setVisibility(View.INVISIBLE);

        // Add count if multi-user and visible
        if (AppServices.preferences().isMultiUserEnabled() && !getCurrentTab().contentEquals("account")) {
            List<DeviceInfo> devices = AppServices.accounts().getDevices();
            if (devices != null && !devices.isEmpty()) {
                accountBadgeText.setText(String.valueOf(devices.size()));
                accountBadgeText.setVisibility(View.VISIBLE);

                // Show the toolbar badge only while the drawer is closed
                if (!drawerLayout.j(drawerContainer)) {
                    toolbarBadgeText.setVisibility(View.VISIBLE);
                    toolbarBadgeText.setText(String.valueOf(devices.size()));
                } else {
                    toolbarBadgeText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Grid wins over list, and anything else falls back to gallery. Each open method stores its
     * choice back into preferences, so the pick persists. The GDPR check runs on every call,
     * whether it comes from startup, the drawer, onNewIntent or buildFullMenu.
     */
    public void openDefaultPlacesView() {
        if (AppServices.preferences().isGridView()) {
            openGridView();
        } else if (AppServices.preferences().isListView()) {
            openListView();
        } else //default to gallery
        {
            openGalleryView();
        }

        checkGdprConsent();
    }

    /**
     * While device setup is still needed, the setup activity starts with FLAG_ACTIVITY_CLEAR_TOP,
     * which closes activities above an existing instance of it in the task. Otherwise the device
     * list fragment is shown.
     */
    public void onManageDevicesClicked() {
        if (AppConfig.getInstance().needsDeviceSetup()) {
            Intent intent = new Intent(this, DeviceSetupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            showDevicesFragment();
        }
    }

    /**
     * Tags match ignoring case, so "schedule" would also remove the "Schedule" entry. Each match
     * removes index i from all three lists to keep them aligned, and a tag with no match leaves
     * the menu unchanged.
     */
    private void removeMenuItem(final String tag) {
        for (int i = 0; i < menuTitles.size(); i++) {
            if (menuTags.get(i).equalsIgnoreCase(tag)) {
                menuTitles.remove(i);
                menuIcons.remove(i);
                menuTags.remove(i);
            }
        }
    }

    /**
     * The menu is rebuilt on every start, so preference or access-level changes made while another
     * screen was in front show up on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (monitorStopped) {
            AppServices.monitor().reset();
            AppServices.monitor().start();
            monitorStopped = false;
        }
        rebuildMenu();


        // Start the login flow when a login is required
        if (AppConfig.getInstance().isLoginRequired() && !loginPresenter.isLoggedIn()) {
            // When a login is required and missing, this activity becomes the presenter's listener
            // and the current intent, as updated by onNewIntent, is handed over.
            loginPresenter.setListener(this);
            loginPresenter.handleIntent(getIntent());
        } else if (!startupChecksDone && !AppConfig.getInstance().isLoginRequired() && !AppServices.session().isReady()) {
            // Otherwise the checks are scheduled once through runWhenReady, but only if onCreate
            // did not run them and the session is not ready yet.
            startupChecksDone = true;
            runWhenReady(this::checkStartupState);
        }
    }

    /**
     * Only the menu is rebuilt here, with the full or basic layout chosen again from preferences.
     */
    @Override
    public void onLoginComplete() {
        rebuildMenu();
    }

    /**
     * Clears preference state, account data, the login presenter and the session before rerunning
     * the startup checks, so those checks see the reset state and not the old account.
     */
    @Override
    public void onAccountReset() {
        AppServices.preferences().setAccountReset(true);
        AppServices.preferences().setState(0, false);
        AppServices.accounts().clear();
        loginPresenter.reset();
        AppServices.session().reset();

        checkStartupState();
    }

    /**
     * Unregistering here pairs with the register call in onResume, and monitorStopped tells the
     * next onStart to restart the monitor.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AppServices.accounts().unregister(this);
        AppServices.monitor().stop();
        monitorStopped = true;
    }

    /**
     * Request code 1 is the login screen launched by openLogin. On RESULT_OK a pending account
     * request takes priority over loginCallback, and any other result is logged. Both values are
     * cleared after every result, so an old callback cannot run after a later login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:

                if (resultCode == RESULT_OK) {

                    if (pendingLogin) {
                        showFragment(new AccountFragment(), "account");
                    } else if (loginCallback != null) {
                        loginCallback.onLoggedIn();
                    }

                } else {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, "Got invalid result from login");
                }

                pendingLogin = false;
                loginCallback = null;

                break;

            // Request code 2 acts only on result code 2: it records the current time in
            // milliseconds as the help request time, saves preferences and shows the help tab.
            case 2:

                AppLogger.debug(this, "Result from Gateway");

                if (resultCode == 2) {
                    AppLogger.debug(this, "Requesting help");
                    Date today = new Date();
                    AppServices.preferences().setHelpRequestTime(today.getTime());
                    AppServices.preferences().save();
                    // Open help_tab
                    showFragment(new HelpFragment(), "help");
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (!exitPending) {
            getToastHelper().show(this, R.string.ExitConfirmation);
            exitPending = true;
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.a();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, which onStart hands to the login
        // presenter.
        setIntent(intent);
        final Bundle extras = intent.getExtras();

        if (extras != null) {
            // A requested_fragment extra selects a screen directly, and only intents without it
            // are read as notifications. Unknown values are logged and ignored.
            final String requestFragment = extras.getString("requested_fragment");
            if (requestFragment != null) {
                switch (requestFragment) {
                    case "invite_user":
                        MultiuserUsersFragment fragment = new MultiuserUsersFragment();
                        final Bundle args = new Bundle();
                        // The new_user flag is forwarded to the users fragment and defaults to
                        // false when absent.
                        args.putBoolean("new_user", extras.getBoolean("new_user", false));
                        fragment.g(args);

                        showFragment(fragment, "manage_users");
                        break;
                    case "places":
                        openDefaultPlacesView();
                        break;
                    case "manage_devices":
                        showFragment(new DeviceListFragment(), "manage_devices");
                        break;
                    default:
                        AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected requestFragment");
                        break;
                }
            } else {
                handleNotification(extras);
            }
        }
    }

    /**
     * drawerLayout.j is read once before the switch. manage_places and the home button are
     * consumed here. For any other item, the i call on the drawer container is made when j was
     * true, and then the superclass handles the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean drawerOpen = drawerLayout.j(drawerContainer);

        switch (item.getItemId()) {
            case R.id.manage_places:
                onManageDevicesClicked();
                return true;
            case android.R.id.home:
                if (drawerOpen) {
                    drawerLayout.i(drawerContainer);
                } else {
                    drawerLayout.h(drawerContainer);
                }
                return true;
        }

        if (drawerOpen) {
            drawerLayout.i(drawerContainer);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppServices.accounts().register(this);
    }

    @Override
    protected void resetState() {
        super.resetState();
    }

    /**
     * The layout is chosen from the useFullMenu preference on each call, so a change to that
     * preference takes effect at the next onStart or login.
     */
    public void rebuildMenu() {
        if (AppServices.preferences().useFullMenu()) {
            buildFullMenu();
        } else {
            buildBasicMenu();
        }
    }

    public void showDevicesFragment() {
        showFragment(new DeviceListFragment(), "manage_devices");
    }

    /**
     * Each of the three view openers records an analytics event, stores the chosen layout for
     * openDefaultPlacesView and shows its fragment under the same "places" tag, so
     * isCurrentTabValid and updateBadge treat all three as one tab.
     */
    public void openListView() {
        AnalyticsTracker.getInstance().track("device_view", "device_list_view");

        // Save current state of view
        AppServices.preferences().setPlacesView("list_view");

        showFragment(new ListViewFragment(), "places");
    }

    public void openGridView() {
        AnalyticsTracker.getInstance().track("device_view", "device_grid_view");

        // Save current state of view
        AppServices.preferences().setPlacesView("grid_view");

        showFragment(new GridViewFragment(), "places");
    }

    public void openGalleryView() {
        AnalyticsTracker.getInstance().track("device_view", "device_gallery_view");

        // Save current state of view
        AppServices.preferences().setPlacesView("gallery");

        showFragment(new PlacesGalleryFragment(), "places");
    }

    /**
     * The gateway is selected in the gateways service before launch, and openCameraInfo reads that
     * selection back through getSelectedId.
     */
    public void openGatewayInfo(final String gatewayId) {
        AppServices.gateways().select(gatewayId);

        Intent intent = new Intent(this, GatewayActivity.class);
        intent.putExtra("requested_fragment", "gateway_info");
        intent.putExtra("gateway_id", gatewayId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Uses whichever gateway was selected last, for example by openGatewayInfo.
     */
    public void openCameraInfo() {
        String gatewayId = AppServices.gateways().getSelectedId();

        Intent intent = new Intent(this, GatewayActivity.class);
        intent.putExtra("requested_fragment", "camera_info");
        intent.putExtra("gateway_id", gatewayId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openChangeDeviceName() {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("target_fragment", "change_name");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openAddDeviceSensorQuestions() {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("target_fragment", "sensor_questions");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
    }

    public void openRegisterGateway() {
        Intent intent = new Intent(this, GatewayActivity.class);
        intent.putExtra("requested_fragment", "register_gateway");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The result comes back to onActivityResult under request code 1. Callers that set
     * pendingLogin do so after this call, which works because the result arrives only after this
     * method returns.
     */
    public void openLogin(boolean cancelable, final LoginCallback callback, final String reason, final int loginMode) {
        loginCallback = callback;

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("requested_fragment", "fragment_login");
        intent.putExtra("login_cancelable", cancelable);
        intent.putExtra("login_reason", reason);
        intent.putExtra("login_type", loginMode);
        startActivityForResult(intent, 1);
    }

    /**
     * With a null event the details activity starts with no extras. The timestamp extra joins the
     * date and time with a comma and a space.
     */
    public void openEventDetails(final HistoryEvent eventer) {
        Intent intent = new Intent(this, EventDetailsActivity.class);

        if (eventer != null) {
            intent.putExtra("timestamp", eventer.getDate(this) + ", " + eventer.getTime(this));
            intent.putExtra("device_name", eventer.getDeviceName());
            intent.putExtra("message", eventer.getMessage());
            intent.putExtra("app_url", eventer.getAppUrl());
            intent.putExtra("image_url", eventer.getImageUrl());

            intent.putExtra("myqDeviceId", eventer.getMyqDeviceId());
            intent.putExtra("device_id", eventer.getDeviceId());
            intent.putExtra("event_id", eventer.getEventId());
        }

        startActivity(intent);
    }

    public void openNestInfo() {
        Intent intent = new Intent(this, GatewayActivity.class);
        intent.putExtra("requested_fragment", "nest_info");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Makes the same login-or-account choice as the drawer's account entry, and pendingLogin makes
     * a successful login open the account fragment.
     */
    private void openAccount() {
        if (AppServices.preferences().isAnonymous()) {
            openLogin(true, null, getString(R.string.AccountLogin), 2);
            pendingLogin = true;
        } else {
            showFragment(new AccountFragment(), "account");
        }
    }

    /**
     * Returns true unless the access level forbids the current tab. Minimal access allows only
     * places, account and help, so "alerts" gives false and "help" gives true. Limited access
     * forbids only manage_devices and manage_users, and a null state permits every tab.
     */
    public boolean isCurrentTabValid(final HomeAccountState hcs) {
        String s = getCurrentTab();
        boolean viewPermitted = true;

        if (hcs != null) {
            if (hcs.getAccessLevel().isMinimal()) {
                if (!s.contentEquals("places") && !s.contentEquals("account")) {
                    if (!s.contentEquals("help")) {
                        viewPermitted = false;
                    }
                }
            } else if (hcs.getAccessLevel().isLimited()) {
                if (s.contentEquals("manage_devices") || s.contentEquals("manage_users")) {
                    viewPermitted = false;
                }
            }
        }

        return viewPermitted;
    }

    public void openGatewayFragment(final String fragmentType) {
        Intent intent = new Intent(this, GatewayActivity.class);
        intent.putExtra("requested_fragment", fragmentType);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Falls back to the activity's own title when onCreate never set up the custom toolbar.
     */
    @Override
    public void setTitle(CharSequence title) {

        if (toolbarTitleText != null) {
            toolbarTitleText.setText(title);
        } else {
            super.setTitle(title);
        }

    }

    /**
     * The only place in this class that clears exitPending, so the next back press shows the toast
     * again instead of exiting.
     */
    public void clearBackPressFlag() {
        exitPending = false;
    }

    /**
     * Maps the tapped row's String tag to a numeric id, then the id to an action. The string
     * switch is case-sensitive, so tags must match exactly, including the capital S in "Schedule".
     * An unknown tag leaves -1 and opens nothing, but the row is still checked and the drawer call
     * still runs.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            String menuTag = (String) view.getTag();

            int menuItemId = -1;

            switch (menuTag) {
                case "places":
                    menuItemId = 0;
                    break;
                case "manage_users":
                    menuItemId = 1;
                    break;
                case "account":
                    menuItemId = 2;
                    break;
                case "alerts":
                    menuItemId = 3;
                    break;
                case "Schedule":
                    menuItemId = 4;
                    break;
                case "history":
                    menuItemId = 5;
                    break;
                case "help":
                    menuItemId = 6;
                    break;
                case "manage_devices":
                    menuItemId = 7;
                    break;
                case "partners":
                    // Go to Linked Accounts
                    menuItemId = 8;
                    break;
            }

            switch (menuItemId) {
                case 0: // Places
                    openDefaultPlacesView();
                    // After the places view opens, the one-time device onboarding may launch on
                    // top of it.
                    showMultiuserDeviceOnboarding(); // show device onboarding, if applicable
                    break;
                case 1: // User MGMT
                    showFragment(new MultiuserUsersFragment(), "manage_users");
                    break;
                case 2: // Account options
                    // Anonymous users are asked to log in first; after a
                    // successful login the account tab is opened.
                    if (AppServices.preferences().isAnonymous()) {
                        openLogin(true, null, HomeTabsActivity.this.getString(R.string.AccountLogin), 2);
                        pendingLogin = true;
                    } else {
                        showFragment(new AccountFragment(), "account");
                    }
                    break;
                case 3: // Alerts List
                    // The split alerts screen takes priority over the list screen when both
                    // feature flags are set, and with neither flag set the default screen is
                    // shown.
                    if (AppServices.preferences().isFeatureEnabled("alertscreen_split"))
                        showFragment(new AlertsSplitFragment(), "alerts");
                    else if (AppServices.preferences().isFeatureEnabled("alertscreen_list"))
                        showFragment(new AlertsListFragment(), "alerts");
                    else
                        showFragment(new AlertsDefaultFragment(), "alerts");
                    break;
                case 4: // Schedule
                    showFragment(new ScheduleFragment(), "Schedule");
                    break;
                case 5: // History
                    resetState();
                    break;
                case 6: // Help
                    showFragment(new HelpFragment(), "help");
                    AnalyticsTracker.getInstance().track("help_tab", null);
                    break;
                case 7: // Manage Devices
                    showDevicesFragment();
                    break;
                case 8: // Linked Accounts
                    showFragment(new LinkAccountFragment(), "account_linking");
                    AnalyticsTracker.getInstance().track("account_linking_page", null);
                    break;
                default:
                    break;
            }

            // Highlight the item.
            drawerListView.setItemChecked(position, true);
            // Close the drawer.
            drawerLayout.i(drawerContainer);
        }
    }
}
