/*
 * Shared behavior for the setup activities: the exit menu item, the exit confirmation dialog and
 * where each answer leads, and helpers that start follow-up activities or swap in the next setup
 * step. onCreate creates the camera, Wi-Fi setup and key-linking view models, which the exit,
 * camera, FAQ and navigation helpers read, so those helpers must not run before onCreate. Launch
 * extras say whether this is a partner or what's new flow. The Wi-Fi setup state's hub and scan
 * flags are copied into the extras of the activities started from here. The current fragment's tag
 * picks exit and back behavior.
 */
package com.veldetro.myq.features.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.places.WifiResetTroubleFragment;
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyPromoFragment;
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyWebFragment;
import com.veldetro.myq.features.setup.amazonkey.SetupKeyViewModel;
import com.veldetro.myq.features.setup.cameras.SetupCameraViewModel;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubResetFragment;
import com.veldetro.myq.features.setup.wifigdo.WifiGdoSetupStepFragment;
import com.veldetro.myq.features.setup.wifirjo.RjoSetupFragment;
import com.veldetro.myq.features.subscription.CameraSubscriptionActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.myq.main.HomeTabsActivity;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.helpers.PartnerServiceRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.devices.DeviceType3;
import myq.sdk.data.model.firebase_remote_config.KeyExitModel;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.external.api.device.property.ext.DevicePropertyExtKt;
import myq.sdk.internal.api.utils.EnumExtensionsKt;

/**
 * Base class for the device setup activities.
 * Handles the exit menu item, the exit dialogs and the navigation between setup screens.
 *
 * @see SetupDeviceActivity
 */
public abstract class SetupBaseActivity extends SessionActivity {

    /**
     * Tells whether the camera being set up is a Hawkeye or Tend camera; those answers change
     * exit, home and subscription routing.
     */
    private SetupCameraViewModel setupCameraViewModel;
    /**
     * Wi-Fi setup state. Its hub reachable, hub setup pending, scan pending and hub connected
     * flags are forwarded as extras and choose the step shown after a failed attempt.
     */
    private WiFiSetupViewModel setupState;
    /**
     * Runs the key eligibility check started by finishKeyLinkingSetup.
     */
    private SetupKeyViewModel amazonKeyViewModel;
    private final AnalyticsApi analytics = ApiRegistry.analyticsApi;

    /**
     * Whether the setup was started from the what's new screen
     *
     * @return -
     */
    public boolean isFromWhatsNewScreen() {
        return getIntent().getBooleanExtra("from_whats_new_screen", false);
    }

    /**
     * Logs the exit and sets the campaign before anything else. The dialog text comes from the
     * remote KeyExitModel when one is loaded, with the bundled string resources as the fallback
     * when it is null. The confirm answer goes to onExitConfirmed with the same category.
     */
    public void showExitDialog(AnalyticsCategory category) {
        analytics.logSimpleEvent(category, AnalyticsAction.EXIT);
        analytics.setCampaign(AnalyticsEvents.AnalyticsParam.MYQ_KEY_LINKING_EVENT_EXIT.getValue());
        DialogInterface.OnClickListener onExitConfirmed = (dialog, which) -> {
            onExitConfirmed(category, dialog, which);
        };
        KeyExitModel config = PartnerServiceRegistry.remoteConfig;
        String title;
        String mesage;
        String exitText;
        String continueText;
        if(config != null) {
            title = config.getKeyExitPopUpTitle();
            mesage = config.getKeyExitPopUpMessage();
            exitText = config.getKeyExitPopUpExit();
            continueText = config.getKeyExitPopUpContinue();
        } else {
            title = getString(R.string.AreYouSure);
            mesage = getString(R.string.exit_keysetup_dialog_message);
            exitText = getString(R.string.Exit);
            continueText = getString(R.string.Continue);
        }

        showExitConfirmation(
                title,
                mesage,
                exitText,
                continueText,
                onExitConfirmed,
                category);
    }

    /**
     * Partner and Hawkeye flows close this activity when started from the what's new screen and
     * otherwise go home. Other flows with a hub setup pending restart DeviceSetupActivity in the
     * alternate Ontech mode. The rest call navigateHomeOrSafetyWarning, whose partner and Hawkeye
     * test has just failed, so it opens the home tabs with the safety warning.
     */
    private void onExitConfirmed(AnalyticsCategory category, DialogInterface dialog, int which) {
        analytics.logSimpleEvent(category, AnalyticsAction.EXIT_SETUP);

        if (isPartnerFlow() || setupCameraViewModel.isHawkeyeCamera()) {
            if (isFromWhatsNewScreen()) {
                finish();
            } else {
                showHomeScreen();
            }
        } else {
            if (setupState.getHubSetupPending()) {
                Intent intent = new Intent(this, DeviceSetupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // getHubSetupPending is true inside this branch, so this extra is always true
                // here.
                intent.putExtra("pro_dealer_setup_ontech", setupState.getHubSetupPending());
                intent.putExtra("alternate_pro_dealer_setup_ontech", true);
                startActivity(intent);
                // Finishing after the start, with CLEAR_TOP on the intent, keeps back from
                // returning to this setup screen. The transition override comes after finish to
                // replace its exit animation.
                finish();
                // overriding default exit animation
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                navigateHomeOrSafetyWarning();
            }
        }
    }

    /**
     * Only the Amazon Key promo screen reacts to continuing, by starting its Prime member flow; on
     * any other screen the choice is only logged.
     */
    private void onContinueSetupConfirmed(AnalyticsCategory category, DialogInterface dialog, int which) {
        analytics.logSimpleEvent(category, AnalyticsAction.CONTINUE_SETUP);

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof AmazonKeyPromoFragment) {
            ((AmazonKeyPromoFragment) fragment).startPrimeMemberFlow();
        }
    }

    /**
     * True when any of the three launch extras is set; each defaults to false when missing.
     */
    public boolean isPartnerFlow() {
        Intent launchIntent = getIntent();
        return (launchIntent.getBooleanExtra("partner_promo", false)
                || launchIntent.getBooleanExtra("amazon_banner_ad", false)
                || launchIntent.getBooleanExtra("lock_settings_flow", false));
    }

    /**
     * Example: a Tend camera gets the GDO-with-camera success fragment and CAMERA_FALCON, and a
     * Hawkeye camera gets the same fragment and CAMERA_HAWKEYE. Any other camera gets the plain
     * success fragment, with CAMERA_VKP when isValidProperty accepts its serial and
     * CAMERA_BLUETOOTH otherwise. Unlike openProDealerSetup, this activity is not finished.
     */
    public void openCameraSubscription(String cameraSerial, String subscriptionPlan) {
        Intent intent = new Intent(this, CameraSubscriptionActivity.class);
        intent.putExtra("camera_serial", cameraSerial);
        intent.putExtra("subscription_plan", subscriptionPlan);

        DeviceType3 cameraType;
        if (setupCameraViewModel.isHawkeyeCamera() || setupCameraViewModel.isTendCamera()) {
            intent.putExtra("requested_fragment", "fragment_provisioning_success_gdo_with_camera");
            cameraType = setupCameraViewModel.isTendCamera() ? DeviceType3.CAMERA_FALCON : DeviceType3.CAMERA_HAWKEYE;
        } else {
            boolean isVirtualCamera = DevicePropertyExtKt.isValidProperty(cameraSerial);
            intent.putExtra("requested_fragment", "fragment_provisioning_success");
            cameraType = isVirtualCamera ? DeviceType3.CAMERA_VKP : DeviceType3.CAMERA_BLUETOOTH;
        }
        EnumExtensionsKt.putEnumToIntent(intent, "device_type", cameraType);

        startActivity(intent);
        // overriding default exit animation
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The pro-dealer extras take their values from hub reachable, hub setup pending and scan
     * pending, so DeviceSetupActivity's mode follows the current setup state. CLEAR_TOP clears
     * anything above an existing DeviceSetupActivity, and finish closes this one.
     */
    public void openProDealerSetup() {
        Intent intent = new Intent(this, DeviceSetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pro_dealer_setup", setupState.getHubReachable());
        intent.putExtra("pro_dealer_setup_ontech", setupState.getHubSetupPending());
        intent.putExtra("alternate_pro_dealer_setup_ontech", setupState.getScanPending());
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The dialog helper receives the negative text and listener before the positive ones. The
     * positive text and listener are the exit action passed in, and the negative button always
     * leads to onContinueSetupConfirmed with the same category.
     */
    public void showExitConfirmation(String title,
                                     String message,
                                     String positiveButtonText,
                                     String negativeButtonText,
                                     DialogInterface.OnClickListener onPositiveClickListener,
                                     AnalyticsCategory category) {
        DialogInterface.OnClickListener onNegativeClickListener = (dialog, which) -> {
            onContinueSetupConfirmed(category, dialog, which);
        };
        getMessageHelper().showTextDialog(title,
                message,
                negativeButtonText,
                positiveButtonText,
                onNegativeClickListener,
                onPositiveClickListener);
    }

    /**
     * Partner and Hawkeye flows go straight home. All others open HomeTabsActivity with the
     * requested fragment set to the safety warning, clearing activities above an existing home
     * instance.
     */
    public void navigateHomeOrSafetyWarning() {
        if (isPartnerFlow() || setupCameraViewModel.isHawkeyeCamera()) {
            showHomeScreen();
        } else {
            Intent homeIntent = new Intent(this, HomeTabsActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("requested_fragment", "show_saftey_warning");
            startActivity(homeIntent);
        }
    }

    /**
     * Hawkeye and Tend cameras first check key eligibility, with a loading indicator shown and the
     * eligibility file name taken from a string resource. Other devices go home at once.
     */
    public void finishKeyLinkingSetup() {

        if (setupCameraViewModel.isHawkeyeCamera() || setupCameraViewModel.isTendCamera()) {

            getMessageHelper().showLoading();
            String filename = getString(R.string.key_by_amazon_eligible_zips);
            amazonKeyViewModel.checkKeyEligibilityMain(filename);
        } else {
            showHomeScreen();
        }
    }

    public void showDeviceFaqForDevice(String deviceType) {
        showDeviceFaq(deviceType, false);
    }

    /**
     * Shows the FAQ screen for the given device type without back navigation.
     */
    public void showDeviceFaq(String deviceType, boolean isFirmwareUpdateFlow) {
        final boolean hasBackNavigation = false;
        openDeviceFaq(deviceType, isFirmwareUpdateFlow, hasBackNavigation);
    }


    /**
     * Forwards the same setup-state extras as openProDealerSetup plus the hub connected flag. This
     * activity is finished only when back navigation is not allowed, so with back allowed the user
     * can return to it.
     */
    public void openDeviceFaq(String deviceType,
                              boolean isFirmwareUpdateFlow,
                              boolean isBackNavigationAllowed) {
        Intent intent = new Intent(SetupBaseActivity.this, SetupDeviceFaqActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("device_type", deviceType);
        intent.putExtra("pro_dealer_setup", setupState.getHubReachable());
        intent.putExtra("pro_dealer_setup_ontech", setupState.getHubSetupPending());
        intent.putExtra("alternate_pro_dealer_setup_ontech", setupState.getScanPending());
        intent.putExtra("update_wifi_settings", setupState.getHubConnected());
        intent.putExtra("is_firmware_update_flow", isFirmwareUpdateFlow);
        intent.putExtra("is_back_navigation_allowed", isBackNavigationAllowed);
        startActivity(intent);

        if (!isBackNavigationAllowed) {
            finish();
        }
        // overriding default exit animation
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Shows the setup step for the given device type, the Wi-Fi change error screen
     * or the device FAQ, depending on the setup state.
     *
     * @param deviceType      - device type of the device being set up
     * @param addBackwardStep - if set to true, user will be able to navigate backwards to previous fragment
     */
    public void replaceSetupFragmentForDevice(String deviceType, boolean addBackwardStep) {
        // When hasRetries is true, the device type is ignored: a connected hub shows the Wi-Fi
        // trouble screen and anything else goes to the FAQ. Otherwise the type decides. Hub types
        // show the trouble screen when connected or else the reset step. vkpgateway shows the
        // trouble screen or the FAQ. wifigdogateway shows the trouble screen only when connected
        // and isOtherGatewayDevice accepts the gateway serial, else the ladder step. wifirjo
        // always shows its ladder step, and unknown types go to the FAQ.
        if (setupState.hasRetries()) {
            Fragment fragment;
            if (setupState.getHubConnected()) {
                fragment = new WifiResetTroubleFragment();
            } else {
                showDeviceFaqForDevice(deviceType);
                return;
            }
            replaceAnimFragment(fragment, "change_wifi_error");
        } else {
            switch (deviceType) {
                case "smarthub":
                case "hub":
                case "chub":
                    if (setupState.getHubConnected()) {
                        Fragment fragment = new WifiResetTroubleFragment();
                        replaceAnimFragment(fragment, "change_wifi_error");
                    } else {
                        replaceAnimFragment(new SmartHubResetFragment(), "sgh_reset_device");
                    }
                    break;
                case "vkpgateway":
                    if (setupState.getHubConnected()) {
                        Fragment fragment = new WifiResetTroubleFragment();
                        replaceAnimFragment(fragment, "change_wifi_error");
                    } else {
                        showDeviceFaqForDevice(deviceType);
                    }
                    break;
                case "wifigdogateway":
                    Fragment fragment;
                    if (setupState.getHubConnected() && MyQUtils.isOtherGatewayDevice(setupState.getGatewaySerial())) {
                        fragment = new WifiResetTroubleFragment();
                        replaceAnimFragment(fragment, "change_wifi_error");
                    } else {
                        fragment = new WifiGdoSetupStepFragment();
                        // Only the two ladder steps pass addBackwardStep; every other replacement
                        // here uses the two-argument replaceAnimFragment.
                        replaceAnimFragment(fragment, "setup_wgdo_grab_ladder", addBackwardStep);
                    }
                    break;
                case "wifirjo":
                    fragment = new RjoSetupFragment();
                    replaceAnimFragment(fragment, "setup_rjo_grab_ladder", addBackwardStep);
                    break;
                default:
                    showDeviceFaqForDevice(deviceType);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only logs: the listed sensor and device-category tags record a back-arrow event, and
        // every tag then gets the default back handling.
        String requestTag = getCurrentFragmentTag();

        switch (requestTag) {
            case "sgh_remove_tab_sensor":
            case "sgh_test_door_sensor":
            case "door_sensor_pair":
            case "sensor_communicating":
            case "sensor_questions":
            case "SetupSelectDeviceFromCategoryFragmentTag":
                analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.BACK_ARROW);
                break;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        setupCameraViewModel = ViewModelProviders.of(this).get(SetupCameraViewModel.class);
        // The Wi-Fi setup state comes from SetupDeviceActivity.createSetupViewModel, the same
        // helper the setup fragments use, rather than from a ViewModelProvider call here.
        setupState = SetupDeviceActivity.createSetupViewModel(this);
        amazonKeyViewModel = ViewModelProviders.of(this).get(SetupKeyViewModel.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        String requestTag = getCurrentFragmentTag();

        // The exit item returns true for every tag. Key linking and promo screens ask for
        // confirmation under different analytics categories, the subscription screen ignores the
        // tap, and any other screen goes home without a dialog.
        if (id == R.id.exit) {
            switch (requestTag) {

                case "setup_amazon_key_linking":
                    showExitDialog(AnalyticsCategory.MYQ_KEY_SETUP_STEPS);
                    return true;
                case "device_setup_success_key_marketing":
                case "device_setup_success_hawkeye_gdo_key_marketing":
                case "setup_ontech":
                    showExitDialog(AnalyticsCategory.PROMO_SCREEN_EXIT);
                    return true;
                case "subscription":
                    return true;
                default:
                    showHomeScreen();
                    return true;
            }
        } else if (id == android.R.id.home) {
            // On the key linking screen the web fragment may consume the up tap itself; the &&
            // ensures the cast runs only when the tag matches. Otherwise the keyboard is dismissed
            // and up behaves like back.
            if(requestTag.equals("setup_amazon_key_linking") && ((AmazonKeyWebFragment) getCurrentFragment()).handleBack())
                return true;
            dismissKeyboard();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Subclasses return NONE from analyticsScreenName to skip the screen view log.
        AnalyticsEvents.AnalyticsScreen screenName = analyticsScreenName();
        if (screenName != AnalyticsEvents.AnalyticsScreen.NONE) {
            analytics.logScreenView(this, screenName.getValue(), getClass().getSimpleName());
        }
    }
}
