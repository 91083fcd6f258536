/*
 * Runs a multi-screen device setup wizard. onCreate copies intent extras into shared view models
 * and picks the first screen from the "request_tag" extra. After that, fragment callbacks and
 * view-model events move the user between screens, each identified by a string tag. Three view
 * models hold the shared state (provisioning type, gateway serial, retry counts, hub flags and the
 * chosen device address), and later steps such as launchAddDevice and restartWithBlueLightCheck
 * copy it back into new intents. The current fragment tag decides which errors appear, whether
 * back is allowed and what the exit menu item does.
 */
package com.veldetro.myq.features.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.common.BaseFragment;
import com.veldetro.myq.dialog.ResetInstructionsDialogFragment;
import com.veldetro.myq.features.help.HelpLinks;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyPromoFragment;
import com.veldetro.myq.features.setup.remoteopener.NoGdoFragment;
import com.veldetro.myq.features.setup.remoteopener.RemoteOpenerProgramFragment;
import com.veldetro.myq.features.setup.smartgaragehub.BlueLightFragment;
import com.veldetro.myq.features.setup.smartgaragehub.CompatibilityCheckFragment;
import com.veldetro.myq.features.setup.smartgaragehub.FirmwareErrorFragment;
import com.veldetro.myq.features.setup.smartgaragehub.FirmwareUpdateFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SetupResetWifiFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubFirmwareUpdateCompleteFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubPowerUpFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubResetFragment;
import com.veldetro.myq.features.setup.motorpairing.EmptyGdoFragment;
import com.veldetro.myq.features.setup.motorpairing.ResetWifiFragment;
import com.veldetro.myq.features.setup.walmartinhome.SetupInHomeViewModel;
import com.veldetro.myq.features.setup.walmartinhome.WalmartInHomeFragment;
import com.veldetro.myq.features.setup.walmartinhome.WalmartIneligibleFragment;
import com.veldetro.myq.features.setup.walmartinhome.WalmartNoDevicesFragment;
import com.veldetro.myq.features.setup.walmartinhome.WalmartTermsFragment;
import com.veldetro.myq.features.setup.walmartinhome.WalmartWebViewFragment;
import com.veldetro.myq.features.setup.wifigdo.BeepConfirmFragment;
import com.veldetro.myq.features.setup.wifigdo.HawkeyeGdoSelectFragment;
import com.veldetro.myq.features.setup.wifigdo.NameDeviceFragment;
import com.veldetro.myq.features.setup.wifigdo.WallControlFragment;
import com.veldetro.myq.features.setup.wifigdo.WifiGdoSetupStepFragment;
import com.veldetro.myq.features.setup.wifirjo.RjoSetupFragment;
import com.veldetro.myq.features.wifi.ChooseLedColorFragment;
import com.veldetro.myq.features.wifi.ConnectingToDeviceFragment;
import com.veldetro.myq.features.wifi.LostConnectionFragment;
import com.veldetro.myq.features.wifi.SetupViewModelFactory;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.utility.helpers.Logger;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.PromoEligibility;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.external.api.AnalyticsApi;

public class SetupDeviceActivity extends SetupBaseActivity implements
        ConnectingToDeviceFragment.DeviceMismatchListener,
        SelectGdoFragment.Host,
        SmartHubPowerUpFragment.SetupNavigationListener,
        WifiConnectedFragment.NextListener,
        SetupPinFragment.PinSetupListener,
        CompatibilityCheckFragment.CompatibilityCallbacks,
        WhatYouNeedFragment.Host {
    /**
     * Holds the PIN check, the BLE retry and failure signals, the chosen device address and the
     * serial number of a device being resumed. It is created in onCreate before observeViewModels
     * subscribes to it.
     */
    private SetupViewModel2 mainViewModel;
    /**
     * Reports the in-home promo eligibility and the finish event. onInHomeStatusChanged and
     * onFinishSetup react to these.
     */
    private SetupInHomeViewModel inHomeViewModel;
    /**
     * Holds the provisioning type, gateway serial, retry count and hub flags read from the intent.
     * Most branching in this class reads this state, and it is passed on to the next activity.
     */
    private WiFiSetupViewModel setupViewModel;
    private final AnalyticsApi analytics = ApiRegistry.trackerApi;

    /**
     * Set from the "is_deep_link" extra in onCreate. It is passed to the in-home no-devices and
     * ineligible-zip fragments so they can adjust their behaviour for deep-link entry.
     */
    private boolean isDeepLink = false;

    /**
     * Pushes the power-up screen. Its appearance (animation, GIF or static image, and message)
     * comes from createPowerUpScreen for the given type.
     */
    private void showSmartGarageHubFragment(String deviceType) {
        SmartHubPowerUpFragment fragment = SmartHubPowerUpFragment.newInstance(createPowerUpScreen(deviceType));
        changeFragment(fragment, "setup_smart_garage_hub");
    }

    /**
     * Uses setInitialFragment rather than changeFragment because it is only reached from onCreate
     * as the wizard's first screen. createSelectGdoScreen throws for any type other than the two
     * it handles.
     */
    private void showSelectGdoFragment(String provisioningType) {
        SelectGdoFragment fragment = SelectGdoFragment.newInstance(createSelectGdoScreen(provisioningType));
        setInitialFragment(fragment, "tag_setup_select_gdo");
    }

    /**
     * Hands off to AddDeviceActivity, passing the gateway, the chosen opener serial and the retry
     * and hub flags. Learn-mode pairing is chosen only when the feature flag is on and a device
     * address was stored by onDeviceSelected. For example, flag on with address "ABC" gives
     * "vkp_automatic_learn_mode"; flag on with no address gives "sgh_pair_to_motor".
     */
    private void launchAddDevice() {
        String gdoSerial = mainViewModel.getDeviceAddress();
        final boolean isLearnModePairing = MyQTools.getFeatures().isVkpLearnModeEnabled() && !TextUtils.isEmpty(gdoSerial);

        final String fragmentTag = (isLearnModePairing) ? "vkp_automatic_learn_mode" : "sgh_pair_to_motor";

        Intent addDeviceIntent = new Intent(this, AddDeviceActivity.class);
        addDeviceIntent.putExtra("target_fragment", fragmentTag);
        addDeviceIntent.putExtra("gateway_id", setupViewModel.getGatewaySerial());
        addDeviceIntent.putExtra("selected_gdo_serial_number", gdoSerial);
        addDeviceIntent.putExtra("error_count", setupViewModel.getRetryCount());
        addDeviceIntent.putExtra("pro_dealer_setup", setupViewModel.getHubReachable());
        addDeviceIntent.putExtra("pro_dealer_setup_ontech", setupViewModel.getHubSetupPending());
        addDeviceIntent.putExtra("device_type", setupViewModel.getProvisioningType());
        startActivity(addDeviceIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Entry point for resuming or restarting setup of an existing gateway. resumeWizard is
     * unboxed, so it must not be null. Passing true opens the opener selection screen and false
     * opens the get-started screen. "is_setup_from_scratch" is set to false so that onCreate
     * stores serialNumber as the device being resumed.
     */
    public static void start(Context context, Boolean resumeWizard, String serialNumber) {
        String initialFragment = resumeWizard ? "tag_setup_select_gdo" : "setup_get_started";
        Intent intent = new Intent(context, SetupDeviceActivity.class);
        intent.putExtra("request_tag", initialFragment);
        intent.putExtra("device_type", "vkpgateway");
        intent.putExtra("is_setup_from_scratch", false);
        intent.putExtra("device_id", serialNumber);
        context.startActivity(intent);
    }

    /**
     * Returns the parsed UUID. If the string is malformed, it logs the exception message (when
     * there is one) and returns a fresh random UUID instead of throwing, so a bad extra never
     * stops a screen from opening.
     */
    private UUID parseUuid(String uuidString) {
        UUID id;
        try {
            id = UUID.fromString(uuidString);
        } catch (IllegalArgumentException ex) {
            id = UUID.randomUUID();
            if (ex.getMessage() != null) {
                Logger.errorMessage(ex.getMessage());
            }
        }
        return id;
    }

    /**
     * Chooses the power-up screen options by device type. For "chub", the lock message is used
     * whenever a last SSID has been stored. In onCreate's get-started branch that value is the
     * "lock_serial_number" extra, so a chub started with that extra is treated as a secondary hub.
     * Unknown types fall back to a static image with no help-link text and a false final flag.
     */
    private SmartHubPowerUpFragment.Options createPowerUpScreen(String deviceType) {
        switch (deviceType) {
            case "chub":
                boolean isSecondaryHub = setupViewModel.getLastSsid() != null;

                return new SmartHubPowerUpFragment.Options(
                        deviceType, AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_POWER_UP, SmartHubPowerUpFragment.ImageResType.ANIMATED_DRAWABLE,
                        R.drawable.chub_power_up_animation,
                        isSecondaryHub ? R.string.Power_Up_Message_chub_lock : R.string.Power_Up_Message_chub,
                        R.string.Dont_see_blue_light,
                        true
                );
            case "vkpgateway":
                return new SmartHubPowerUpFragment.Options(
                        "vkpgateway", AnalyticsEvents.AnalyticsScreen.VKP_SETUP_POWER_UP, SmartHubPowerUpFragment.ImageResType.GIF,
                        R.raw.vkp_power_up_gif,
                        R.string.power_up_vkp_message,
                        R.string.Dont_see_flashing_light,
                        true
                );
            default:
                return new SmartHubPowerUpFragment.Options(
                        deviceType, AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_POWER_UP, SmartHubPowerUpFragment.ImageResType.DRAWABLE,
                        R.drawable.hub_smart_garage_plug,
                        R.string.Power_Up_Message,
                        null,
                        false
                );
        }
    }

    /**
     * Only the "vkpgateway" and "type_remote_opener" provisioning types are supported. Any other
     * value throws, so callers must set the provisioning type before the opener selection screen
     * is opened.
     */
    private SelectGdoFragment.Options createSelectGdoScreen(String deviceType) {
        switch (deviceType) {
            case "vkpgateway": {
                return new SelectGdoFragment.Options(R.string.setup_select_gdo_for_pairing_vkp,
                        AnalyticsEvents.AnalyticsScreen.VKP_SETUP_SELECT_GDO);
            }
            case "type_remote_opener": {
                return new SelectGdoFragment.Options(R.string.setup_select_gdo_for_remote_opener,
                        AnalyticsEvents.AnalyticsScreen.REMOTE_OPENER_SETUP_SELECT_GDO);
            }
            default: {
                throw new RuntimeException("Unexpected deviceType");
            }
        }
    }

    /**
     * Ties each view-model event to a handler with this activity as the lifecycle owner, so events
     * are delivered only while the activity is active. The view models must already be assigned,
     * which is why onCreate creates them first.
     */
    private void observeViewModels() {
        mainViewModel.getRetryConnectSignal().observe(this, this::onBleConnectionError);
        mainViewModel.getRepeatedFailureSignal().observe(this, this::onSetupStepReady);
        mainViewModel.getPinCheckSuccess().observe(this, this::onPinResult);
        mainViewModel.getPinCheckError().observe(this, this::onErrorMessage);
        mainViewModel.getPinCheckLoading().observe(this, this::onLoadingChanged);

        setupViewModel.getNoConnectEvent().observe(this, this::onDeviceLostConnection);
        setupViewModel.getWifiTimeoutEvent().observe(this, this::onWifiRequired);

        inHomeViewModel.getPromoStatus().observe(this, this::onInHomeStatusChanged);
        inHomeViewModel.getFinishEvent().observe(this, this::onFinishSetup);
    }

    /**
     * Defaults to true when the extra is missing. Only intents built by start() explicitly mark
     * the flow as a resume.
     */
    private Boolean isSetupFromScratch() {
        return getIntent().getBooleanExtra("is_setup_from_scratch", true);
    }

    /**
     * Tells whether the current screen is one where a lost device connection matters. The
     * provisioning screen counts only when isProv is true. For example, on
     * "setup_provision_device", showBluetoothError (which passes true) shows its dialog, while
     * onDeviceLostConnection (which passes false) ignores the event.
     */
    private boolean isConnectionStep(boolean isProv) {
        switch (getCurrentFragmentTag()) {
            case "setup_provision_device":
                return isProv;

            case "setup_connecting_device":
            case "wifi_select_network":
            case "wifi_enter_password":
                return true;

            default:
                return false;
        }
    }

    private void onBleConnectionError(Void ignored) {
        showBluetoothError();
    }

    /**
     * A repeated failure sends the user to the help FAQ for whichever device type the main view
     * model is currently setting up.
     */
    private void onSetupStepReady(Void ignored) {
        showDeviceFaqForDevice(mainViewModel.getCurrentDeviceType());
    }

    private void onFinishSetup(String errorMessage) {
        getMessageHelper().dismissAllDialogs();
        showHomeScreen();
        finish();
    }

    /**
     * Reached after mainViewModel.checkPin. Dialogs are cleared first so the loading indicator or
     * any error popup does not stay over the next screen. hasPin is unboxed, so a null result
     * would throw. When a PIN already exists, pairing continues; otherwise the PIN creation screen
     * is pushed.
     */
    private void onPinResult(Boolean hasPin) {
        getMessageHelper().dismissAllDialogs();

        if (hasPin) {
            launchAddDevice();
        } else {
            Fragment frag = SetupPinFragment.createInstance(true);
            changeFragment(frag, "create_pin_video_keypad");
        }
    }

    /**
     * An empty message is treated as "no error" and shows nothing. This lets the view model clear
     * the error without raising a popup.
     */
    private void onErrorMessage(String messageText) {
        if (!messageText.isEmpty()) {
            getMessageHelper().showInfoPopup(messageText, null);
        }
    }

    private void onLoadingChanged(Boolean isLoading) {
        getMessageHelper().setLoadingVisible(isLoading);
    }

    /**
     * Ignored while the hub is still reachable or when the user is not on a connection screen.
     * Otherwise it unwinds the screens tied to the lost session, then pushes the lost-connection
     * screen. When the hub had connected, both the network list and the connecting screen are
     * popped; when it had not, the discovered-device screen is popped.
     */
    private void onDeviceLostConnection(Void ignored) {
        if (setupViewModel.canReachHub() || !isConnectionStep(false)) {
            return;
        }

        if (setupViewModel.getHubConnected()) {
            popFragment("wifi_select_network", true);
            popFragment("setup_connecting_device", true);
        } else {
            popFragment("setup_device_discovered", true);
        }

        changeFragment(new LostConnectionFragment(), "device_lost_connection");
    }

    private void onWifiCancelClicked(DialogInterface dialog, int which) {
        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.CANCEL);
    }

    private void onWifiSettingsClicked(DialogInterface dialog, int which) {
        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.TURN_ON);
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * Returns early if any dialog is already showing, so repeated Wi-Fi timeouts do not stack
     * prompts or replace a dialog the user is reading. The Turn On button opens the system Wi-Fi
     * settings and logs the choice.
     */
    private void onWifiRequired(Void ignored) {
        if (getMessageHelper().isDialogShowing()) {
            return;
        }

        analytics.logStartEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.TURN_ON_WIFI);

        getMessageHelper().dismissAllDialogs();
        getMessageHelper().showDialogWithButtons(
                R.string.enable_wifi,
                R.string.enable_wifi_message,
                R.string.Cancel,
                R.string.Turn_On,
                this::onWifiCancelClicked,
                this::onWifiSettingsClicked);
    }

    /**
     * Maps the promo eligibility result to a screen. Promo and Active share the promo screen. Any
     * status not listed opens nothing, although dialogs (such as the loading indicator) are still
     * dismissed first. The group id falls back to a random UUID when the extra is missing or
     * malformed.
     */
    private void onInHomeStatusChanged(PromoEligibility returnedStatus) {
        getMessageHelper().dismissAllDialogs();

        final String tag;
        final SetupBaseFragment fragment;

        switch (returnedStatus) {
            case Promo:
            case Active:
                tag = "works_with_myq_inhome_promo";
                fragment = WalmartInHomeFragment.newInstance(getUuidExtra("walmart_group_id"), false);
                break;
            case NoDevice:
                tag = "inhome_no_devices";
                fragment = WalmartNoDevicesFragment.create(isDeepLink);
                break;
            case IneligibleZipCode:
                tag = "ineligible_zip_code_details";
                fragment = WalmartIneligibleFragment.create(getUuidExtra("walmart_group_id"), isDeepLink);
                break;
            default:
                return;
        }

        replaceFragment(fragment, tag);
    }

    /**
     * Retry rewinds to a point where the connection can be started again. With a connected hub it
     * pops back before the network list. Without one it pops the discovered-device screen and
     * starts a new device search for the same provisioning type.
     */
    private void onBleRetryClicked(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (setupViewModel.getHubConnected()) {
            popFragment("wifi_select_network", true);
            popFragment("setup_connecting_device", true);
        } else {
            popFragment("setup_device_discovered", true);
            changeFragment(SearchingWifiDeviceFragment.create(setupViewModel.getProvisioningType()),
                    "setup_searching_devices");
        }
    }

    /**
     * Resets the setup state before closing the dialog, so the wizard does not continue with the
     * mismatched device.
     */
    private void onSerialMismatchAcknowledged(DialogInterface dialog, int which) {
        setupViewModel.resetSetup();
        dialog.dismiss();
    }

    /**
     * Because the provider is scoped to the activity, every fragment that calls obtainBLEViewModel
     * with this activity gets the same instance that this class observes.
     */
    public static SetupViewModel2 createMainViewModel(BaseActivity activity) {
        SetupViewModelFactory factory = new SetupViewModelFactory(activity.getApplication());
        return new ViewModelProvider(activity, factory).get(SetupViewModel2.class);
    }

    /**
     * Scoped to the activity like createMainViewModel, so the activity and its fragments share one
     * Wi-Fi setup state.
     */
    public static WiFiSetupViewModel createSetupViewModel(BaseActivity activity) {
        SetupViewModelFactory factory = new SetupViewModelFactory(activity.getApplication());
        return new ViewModelProvider(activity, factory).get(WiFiSetupViewModel.class);
    }

    public static WiFiSetupViewModel obtainViewModel(BaseActivity activity) {
        return createSetupViewModel(activity);
    }

    public static SetupViewModel2 obtainBLEViewModel(BaseActivity activity) {
        return createMainViewModel(activity);
    }

    /**
     * A missing or empty extra gives a random UUID. A non-empty string goes through parseUuid,
     * which also falls back to random when parsing fails. Callers therefore always get a non-null
     * id.
     */
    private UUID getUuidExtra(String key) {
        String uuidString = getIntent().getStringExtra(key);

        if (TextUtils.isEmpty(uuidString)) {
            return UUID.randomUUID();
        }

        return parseUuid(uuidString);
    }

    /**
     * Shown only on connection screens, including the provisioning screen, so a late BLE
     * disconnect after provisioning has moved on does not interrupt a later step.
     */
    private void showBluetoothError() {
        if (!isConnectionStep(true)) {
            return;
        }

        analytics.logStartEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.BLE_DISCONNECT_ERROR_MESSAGE);

        getMessageHelper().showTextPositive(getString(R.string.bluetooth_disconnected),
                getString(R.string.bluetooth_disconnected_msg),
                R.string.TryAgain,
                this::onBleRetryClicked);
    }

    /**
     * CLEAR_TOP returns to an existing home activity instead of stacking a new one, and asks it to
     * open device management.
     */
    private void openManageDevices() {
        Intent intent = new Intent(this, HomeTabsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("requested_fragment", "manage_devices");
        startActivity(intent);
    }

    /**
     * serialNumberEnding must have at least two characters, otherwise substring(2) throws. The
     * message shows the part after the first two characters; for example, "AB1234" displays
     * "1234".
     */
    @Override
    public void onDeviceMismatch(String serialNumberEnding) {
        analytics.logStartEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.SERIAL_NUMBER_MISMATCH);

        getMessageHelper().showTextPositive(getString(R.string.Serial_Number_Mismatch_Title),
                getString(R.string.Serial_Number_Mismatch, serialNumberEnding.substring(2)),
                R.string.OK,
                this::onSerialMismatchAcknowledged);
    }

    /**
     * When the hub was already connected (the Wi-Fi update path from the "update_wifi_settings"
     * extra), there is nothing left to name, so the wizard closes. Otherwise the user names the
     * new keypad.
     */
    @Override
    public void onNext() {
        if (setupViewModel.getHubConnected()) {
            finish();
        } else {
            Fragment fragment = NameDeviceFragment.newInstance(AnalyticsEvents.AnalyticsScreen.VKP_SETUP_NAME_DEVICE, false,
                    getString(R.string.name_video_keypad_message),
                    getString(R.string.video_keypad),
                    getString(R.string.video_keypad),
                    false);
            changeFragment(fragment, "setup_name_device");
        }
    }

    @Override
    public void onIncompatibleSelected() {
        HelpLinks.openMakeGdoCompatible(this);
    }

    /**
     * Routes each selected device type to its first setup screen. For "vkpgateway" on a resume
     * with a known serial, the PIN check runs first and onPinResult picks the next step. Otherwise
     * the power-up screen opens. "homebridge" leaves the wizard for device management, and unknown
     * types show the lost-connection screen.
     */
    @Override
    public void onDeviceTypeSelected(String deviceType) {
        BaseFragment fragment;
        String tag;

        switch (deviceType) {
            case "chub":
            case "smarthub":
            case "hub":
                showSmartGarageHubFragment(deviceType);
                break;

            case "vkpgateway":
                String serial = mainViewModel.getSerialNumber();
                boolean canCheckSerial = !isSetupFromScratch() && (serial != null);
                if (canCheckSerial) {
                    mainViewModel.checkPin(serial);
                } else {
                    showSmartGarageHubFragment(deviceType);
                }
                break;
            case "wifigdogateway":
                fragment = new WallControlFragment();
                tag = "setup_wgdo_wall_control";
                changeFragment(fragment, tag);
                break;
            case "wifirjo":
                fragment = new WallControlFragment();
                tag = "setup_rjo_wall_control";
                changeFragment(fragment, tag);
                break;
            case "homebridge":
                openManageDevices();
                break;
            default:
                fragment = new LostConnectionFragment();
                tag = "device_lost_connection";
                changeFragment(fragment, tag);
                break;
        }
    }

    /**
     * Only keypad setup continues to pairing after a PIN is saved. For other provisioning types
     * this callback does nothing here.
     */
    @Override
    public void onPinSaved() {
        if ("vkpgateway".equals(setupViewModel.getProvisioningType())) {
            launchAddDevice();
        }
    }

    /**
     * Starts a fresh copy of this activity on the blue-light check screen. The provisioning type,
     * retry count and hub flags are carried over so the new onCreate restores them into its view
     * models. The transition is overridden after finish so it applies to this switch.
     */
    public void restartWithBlueLightCheck() {
        Intent intent = new Intent(this, SetupDeviceActivity.class);
        intent.putExtra("request_tag", "sgh_check_blue_light");
        intent.putExtra("device_type", setupViewModel.getProvisioningType());
        intent.putExtra("error_count", setupViewModel.getRetryCount());
        intent.putExtra("pro_dealer_setup", setupViewModel.getHubReachable());
        intent.putExtra("pro_dealer_setup_ontech", setupViewModel.getHubSetupPending());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Lists the devices offered on the opener selection screen by looking them up with the current
     * provisioning type as the name.
     */
    @Override
    public List<Device2> getDevices() {
        return ApiRegistry.getDeviceApi().findDevicesByName(setupViewModel.getProvisioningType());
    }

    /**
     * The serial is stored as the device address before branching, because launchAddDevice later
     * reads it to decide on learn-mode pairing and to pass it on. Provisioning types other than
     * remote opener and keypad only store the address.
     */
    @Override
    public void onDeviceSelected(Device2 selectedDevice) {
        mainViewModel.setDeviceAddress(selectedDevice.getSerialNumber());

        switch (setupViewModel.getProvisioningType()) {
            case "type_remote_opener": {
                BaseFragment fragment = RemoteOpenerProgramFragment.newInstance("program_new_remote");
                changeFragment(fragment, "accessory_warning");
                break;
            }
            case "vkpgateway": {
                String serialNumber = mainViewModel.getSerialNumber();
                boolean canCheckSerial = !isSetupFromScratch() && (serialNumber != null);
                if (canCheckSerial) {
                    mainViewModel.checkPin(serialNumber);
                    return;
                }
                // Without a resumable serial, the user starts from the get-started screen.
                WhatYouNeedFragment fragment = new WhatYouNeedFragment();
                String tag = "setup_get_started";
                changeFragment(fragment, tag);

                break;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Keypad reset help opens as a dialog over the current screen. Other devices push the hub
     * reset screen instead.
     */
    @Override
    public void onLinkClicked(String provisioningType) {
        if ("vkpgateway".equals(provisioningType)) {
            new ResetInstructionsDialogFragment().show(getSupportFragmentManager(), "vkp_reset_dialog");
        } else {
            BaseFragment fragment = new SmartHubResetFragment();
            String tag = "sgh_reset_device";
            changeFragment(fragment, tag);
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling depends on the current screen tag. Listed screens consume the press, some
        // cases only log analytics before the normal back, and "update_zip_code" replaces itself
        // with the ineligible-zip screen instead of popping.
        switch (getCurrentFragmentTag()) {
            case "wifi_select_network":
            case "setup_name_device":
            case "device_setup_success_key_marketing":
            case "device_provision_success":
            case "provision_error_resolution":
            case "hub_led_color_status":
            case "change_wifi_error":
            case "device_setup_success_hawkeye_gdo_key_marketing":
            case "setup_updating_firmware":
            case "setup_firmware_update":
            case "setup_firmware_update_error":
            case "setup_firmware_update_complete":
            case "setup_provision_device":
            case "provision_device_error":
            case "smart_hub_choose_led_color":
            case "device_not_found":
            case "setup_added_to_wifi":
            case "setup_missing_wifi_network":
                // back navigation is disabled on these screens
                return;
            case "create_pin_video_keypad":
                if (isSetupFromScratch()) {
                    return;
                }
            case "tag_in_home_ineligible_zipcode":
                analytics.logSimpleEvent(AnalyticsCategory.WAL_INELIGIBLE_DELIVERY_V1, AnalyticsAction.BACK);
                break;
            // Returns to the ineligible details screen by replacement, so the default back
            // behaviour never runs for this screen.
            case "update_zip_code":
                replaceFragment(WalmartIneligibleFragment.create(getUuidExtra("walmart_group_id"), isDeepLink),
                        "ineligible_zip_code_details");
                return;
            // While the hub is connected, back is blocked on these wall-control and ladder
            // screens.
            case "setup_wgdo_wall_control":
            case "setup_rjo_wall_control":
            case "setup_wgdo_grab_ladder":
                if (setupViewModel.getHubConnected()) {
                    return;
                }
            case "in_home_linking":
                analytics.logSimpleEvent(AnalyticsCategory.MYQ_WAL_SETUP_STEPS, AnalyticsAction.BACK);
                break;
            case "tag_in_home_promo_screen":
            case "inhome_no_devices":
                break;
            // Disconnecting before going back stops the device session that the connecting screen
            // opened. Execution then falls through to log the back-arrow event.
            case "setup_connecting_device":
                mainViewModel.disconnectDevice();
            default:
                analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.BACK_ARROW);
                break;
        }
        // Reached by every case that uses break, so the normal back navigation happens after the
        // analytics events above.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view models are created before observeViewModels and before intent parsing, because
        // both use them immediately. The resets clear retry and setup counters that persist in the
        // view models.
        setupViewModel = createSetupViewModel(this);
        mainViewModel = createMainViewModel(this);
        inHomeViewModel = new ViewModelProvider(this).get(SetupInHomeViewModel.class);

        setupViewModel.registerScanReceiver();
        setupViewModel.resetRetryCount();
        setupViewModel.resetReconnectCount();
        mainViewModel.resetSetupState();

        setupActionBar();
        observeViewModels();

        // Without a request tag, or when the tag matches no case, execution skips to the final
        // get-started screen.
        if (getIntent() != null) {
            String requestTag = getIntent().getStringExtra("request_tag");
            if (requestTag != null) {
                Bundle args = getIntent().getExtras();
                if (args != null) {
                    String deviceType = args.getString("device_type", "");
                    String deviceSsid = args.getString("device_ssid", "");
                    isDeepLink = args.getBoolean("is_deep_link", false);

                    // Restores the wizard state from extras, with defaults for missing values:
                    // false flags, a retry count of 0 and an empty provisioning type. The gateway
                    // serial can still be null when "device_id" is absent.
                    setupViewModel.setProvisioningType(deviceType);
                    setupViewModel.setHubId(deviceSsid);
                    setupViewModel.setHubConnected(getIntent().getBooleanExtra("update_wifi_settings", false));
                    setupViewModel.setGatewaySerial(getIntent().getStringExtra("device_id"));
                    setupViewModel.setRetryCount(getIntent().getIntExtra("error_count", 0));
                    setupViewModel.setHubSetupPending(getIntent().getBooleanExtra("pro_dealer_setup_ontech", false));
                    setupViewModel.setScanPending(getIntent().getBooleanExtra("alternate_pro_dealer_setup_ontech", false));
                    setupViewModel.setHubReachable(getIntent().getBooleanExtra("pro_dealer_setup", false));

                    // On a resume, "device_id" also becomes the serial that the keypad branches
                    // use to decide whether to run the PIN check.
                    if (!isSetupFromScratch()) {
                        mainViewModel.setSerialNumber(getIntent().getStringExtra("device_id"));
                    }
                }

                switch (requestTag) {
                    case "wgdo_compatibility_check": {
                        setInitialFragment(new CompatibilityCheckFragment(), "wgdo_compatibility_check");
                        return;
                    }
                    case "walmart_promo": {
                        // No screen is set here. The first screen appears when the promo status
                        // arrives through onInHomeStatusChanged.
                        inHomeViewModel.loadPromoStatus();
                        return;
                    }
                    case "setup_firmware_update_error": {
                        String gdoSerial = setupViewModel.getGatewaySerial();
                        // The firmware screens require a gateway serial. A missing "device_id"
                        // extra throws here rather than opening a screen with no device.
                        Objects.requireNonNull(gdoSerial);
                        setInitialFragment(FirmwareErrorFragment.newInstance(gdoSerial), "setup_firmware_update_error");
                        return;
                    }
                    case "tag_in_home_ineligible_zipcode": {
                        UUID groupId = getUuidExtra("walmart_group_id");
                        WalmartIneligibleFragment fragment = WalmartIneligibleFragment.create(groupId, isDeepLink);
                        setInitialFragment(fragment, "tag_in_home_ineligible_zipcode");
                        return;
                    }
                    case "setup_searching_devices": {
                        Fragment fragment = SearchingWifiDeviceFragment
                                .create(setupViewModel.getProvisioningType());
                        setInitialFragment(fragment, "setup_searching_devices");
                        return;
                    }
                    case "setup_rjo_wall_control": {
                        WallControlFragment frag = new WallControlFragment();
                        setInitialFragment(frag, "setup_rjo_wall_control");
                        return;
                    }
                    case "vkp_compatibility_check_no_connected_gdo": {
                        // After a configuration change, the fragment manager already holds this
                        // screen, so it is only added on first creation.
                        if (savedInstanceState == null) {
                            setInitialFragment(new EmptyGdoFragment(), "vkp_compatibility_check_no_connected_gdo");
                        }
                        return;
                    }
                    case "vkp_change_wifi_settings": {
                        setInitialFragment(new ResetWifiFragment(), "vkp_change_wifi_settings");
                        return;
                    }
                    case "setup_hear_beep": {
                        setInitialFragment(new BeepConfirmFragment(), "setup_hear_beep");
                        return;
                    }
                    case "setup_get_started": {
                        String deviceId;
                        String lockSerialNumber;
                        // Only "chub" stores the lock serial as the last SSID and the lock id as
                        // the passphrase. createPowerUpScreen reads the last SSID to choose the
                        // lock message. Every other type gets empty values.
                        if (setupViewModel.getProvisioningType().equals("chub")) {
                            lockSerialNumber = getIntent().getStringExtra("lock_serial_number");
                            deviceId = getIntent().getStringExtra("lock_id");
                            setupViewModel.setLastSsid(lockSerialNumber);
                        } else {
                            deviceId = "";
                            setupViewModel.setLastSsid("");
                        }

                        setupViewModel.setPassphrase(deviceId);
                        setInitialFragment(new WhatYouNeedFragment(), "setup_get_started");
                        return;
                    }
                    case "wgdo_change_wifi_settings": {
                        // Check if we are using the WGDO wall control.
                        String gdoSerial = setupViewModel.getGatewaySerial();
                        // A gateway serial recognised by isOtherGatewayDevice starts at the
                        // wall-control screen. Any other serial goes straight to the ladder step.
                        boolean isWallControl = MyQUtils.isOtherGatewayDevice(gdoSerial);

                        if (isWallControl) {
                            // Show wall control screen
                            WallControlFragment frag = new WallControlFragment();
                            setInitialFragment(frag, "setup_wgdo_wall_control");
                        } else {
                            setInitialFragment(new WifiGdoSetupStepFragment(), "setup_wgdo_grab_ladder");
                        }
                        return;
                    }
                    case "create_pin_video_keypad": {
                        SetupPinFragment fragment = new SetupPinFragment();
                        setInitialFragment(fragment, "create_pin_video_keypad");
                        return;
                    }
                    case "choose_hawkeye_gdo": {
                        setInitialFragment(new HawkeyeGdoSelectFragment(), "choose_hawkeye_gdo");
                        return;
                    }
                    case "tag_in_home_promo_screen": {
                        UUID groupId = getUuidExtra("walmart_group_id");
                        WalmartInHomeFragment fragment = WalmartInHomeFragment.newInstance(groupId, true);
                        setInitialFragment(fragment, "tag_in_home_promo_screen");
                        return;
                    }
                    case "setup_wgdo_wall_control": {
                        WallControlFragment frag = new WallControlFragment();
                        setInitialFragment(frag, "setup_wgdo_wall_control");
                        return;
                    }
                    case "rjo_change_wifi_settings": {
                        setInitialFragment(new RjoSetupFragment(), "setup_rjo_grab_ladder");
                        return;
                    }
                    case "in_home_terms_and_conditions": {
                        String title = args.getString("in_home_terms_url");
                        WalmartTermsFragment frag = WalmartTermsFragment.create(title);
                        setInitialFragment(frag, "in_home_terms_and_conditions");
                        return;
                    }
                    // The partner promo and banner promo requests open the same screen under the
                    // same tag. They differ only in which extra supplies the group id.
                    case "partner_promo": {
                        AmazonKeyPromoFragment fragment = AmazonKeyPromoFragment
                                .newInstance(getUuidExtra("marketing_email_group_id"), false);
                        setInitialFragment(fragment, "device_setup_success_key_marketing");
                        return;
                    }
                    case "setup_device_success": {
                        setInitialFragment(new SmartHubSetupSuccessFragment(), "setup_device_success");
                        return;
                    }
                    case "in_home_linking": {
                        String linkingType = args.getString("in_home_linking_type");
                        WalmartWebViewFragment frag = WalmartWebViewFragment.newInstance(linkingType);
                        setInitialFragment(frag, "in_home_linking");
                        return;
                    }
                    case "sgh_check_blue_light": {
                        setInitialFragment(new BlueLightFragment(), "sgh_check_blue_light");
                        return;
                    }
                    case "setup_firmware_update": {
                        String gdoSerial = setupViewModel.getGatewaySerial();
                        Objects.requireNonNull(gdoSerial);
                        setInitialFragment(FirmwareUpdateFragment.newInstance(gdoSerial), "setup_firmware_update");
                        return;
                    }
                    case "banner_promo": {
                        AmazonKeyPromoFragment fragment = AmazonKeyPromoFragment
                                .newInstance(getUuidExtra("amazon_banner_ad_group_id"), false);
                        setInitialFragment(fragment, "device_setup_success_key_marketing");
                        return;
                    }
                    case "setup_firmware_update_complete": {
                        String gdoSerial = setupViewModel.getGatewaySerial();
                        Objects.requireNonNull(gdoSerial);
                        setInitialFragment(SmartHubFirmwareUpdateCompleteFragment.newInstance(gdoSerial), "setup_firmware_update_complete");
                        return;
                    }
                    case "tag_setup_select_gdo": {
                        String provisioningType = setupViewModel.getProvisioningType();
                        showSelectGdoFragment(provisioningType);
                        return;
                    }
                    case "smart_hub_choose_led_color": {
                        setInitialFragment(new ChooseLedColorFragment(), "smart_hub_choose_led_color");
                        return;
                    }
                    case "smart_reset_wifi_instruction": {
                        setInitialFragment(new SetupResetWifiFragment(), "smart_reset_wifi_instruction");
                        return;
                    }
                    case "inhome_no_devices": {
                        setInitialFragment(new WalmartNoDevicesFragment(), "inhome_no_devices");
                        return;
                    }
                    case "tag_no_connected_gdo": {
                        setInitialFragment(NoGdoFragment.newInstance(), "tag_no_connected_gdo");
                        return;
                    }
                    case "setup_ontech": {
                        AmazonKeyPromoFragment fragment = AmazonKeyPromoFragment.newInstance(
                                getUuidExtra("amazon_banner_ad_group_id"), false);
                        setInitialFragment(fragment, "setup_ontech");
                        return;
                    }
                    default:
                        break;
                }
            }
        }

        // default to the get started screen
        setInitialFragment(new WhatYouNeedFragment(), "setup_get_started");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the work the view models started for this activity, such as the scan receiver
        // registered in onCreate. The keep-screen-on flag is cleared so the window does not stay
        // awake after the wizard ends.
        setupViewModel.teardown();
        mainViewModel.stopListening();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the exit item is handled by tag. Cases that return true consume the event.
        // "wgdo_camera_setup" returns false without calling super. The in-home cases log analytics
        // and then let super handle the exit.
        if (item.getItemId() == R.id.exit) {
            switch (getCurrentFragmentTag()) {
                case "smart_reset_wifi_instruction":
                case "wifi_select_network":
                case "smart_hub_choose_led_color":
                case "setup_wgdo_wall_control":
                case "setup_rjo_wall_control":
                case "setup_wgdo_grab_ladder": {
                    analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.CLOSE);
                    finish();
                    return true;
                }
                case "in_home_success_screen": {
                    analytics.logSimpleEvent(AnalyticsCategory.WAL_SUCCESS_V1, AnalyticsAction.EXIT);
                    HomeTabsActivity.setRefreshDevices(true);
                    showDeviceScreen();
                    return true;
                }
                case "device_not_found": {
                    openProDealerSetup();
                    return true;
                }
                case "wgdo_camera_setup": {
                    // Don't listen to the event for wall control
                    return false;
                }
                case "in_home_linking": {
                    analytics.logSimpleEvent(AnalyticsCategory.MYQ_WAL_SETUP_STEPS, AnalyticsAction.EXIT);
                    break;
                }
                case "tag_in_home_promo_screen": {
                    analytics.logSimpleEvent(AnalyticsCategory.WAL_PROMO_V2, AnalyticsAction.EXIT);
                    break;
                }
                default:
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNextClicked(String deviceType) {

        Fragment fragment;
        String tag;
        switch (deviceType) {
            case "chub":
            case "vkpgateway":
                fragment = SearchingWifiDeviceFragment.create(deviceType);
                tag = "setup_searching_devices";
                break;
            default:
                fragment = new BlueLightFragment();
                tag = "sgh_check_blue_light";
                break;
        }
        changeFragment(fragment, tag);
    }

    @Override
    public void onCompatibleSelected() {
        // Looks up whether the wall-control screen is in the fragment manager. If it is, a
        // compatible opener moves on to the ladder step; if not, the user simply goes back.
        if (getSupportFragmentManager().findFragmentByTag("setup_wgdo_wall_control") != null) {
            WifiGdoSetupStepFragment fragment = new WifiGdoSetupStepFragment();
            changeFragment(fragment, "setup_wgdo_grab_ladder");
        } else {
            onBackPressed();
        }
    }
}
