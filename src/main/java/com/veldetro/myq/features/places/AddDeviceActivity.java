/*
 * Runs several device setup flows inside one activity: onCreate reads intent extras, stores flags
 * and picks a starting fragment from the "target_fragment" tag. Fragments then call the public
 * methods to move on through changeFragment, replaceFragment or setInitialFragment, each pairing a
 * fragment with a string tag. onBackPressed switches on the current tag to finish, go home, ignore
 * the press, confirm a firmware cancel, or log analytics and fall back to default handling.
 * Counters for sensor tests and lock pairing errors send the user to a FAQ activity on the second
 * failure, and the pro dealer flags change both back handling and where those FAQ screens lead.
 */
package com.veldetro.myq.features.places;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseFragment;
import com.veldetro.myq.common.WebViewFragment;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.features.places.devices.AddDeviceSelectionFragment;
import com.veldetro.myq.features.places.devices.DeviceAlertsFragment;
import com.veldetro.myq.features.places.devices.DeviceDetailsFragment;
import com.veldetro.myq.features.places.devices.DeviceLearnFragment;
import com.veldetro.myq.features.places.devices.DeviceNameFragment;
import com.veldetro.myq.features.places.devices.GarageBrand;
import com.veldetro.myq.features.places.devices.LockSettingsFragment;
import com.veldetro.myq.features.places.devices.SensorPairFragment;
import com.veldetro.myq.features.places.devices.learning_device.AddDeviceFragment;
import com.veldetro.myq.features.places.devices.locks.LockFirmwareUpdateError;
import com.veldetro.myq.features.places.devices.locks.LockFirmwareUpdateViewModel;
import com.veldetro.myq.features.places.devices.locks.LockFirmwareViewModelFactory;
import com.veldetro.myq.features.places.devices.locks.LockHandednessFragment;
import com.veldetro.myq.features.places.devices.sensor_communicating.SensorPairingFragment;
import com.veldetro.myq.features.setup.PairMotorFlowFragment;
import com.veldetro.myq.features.setup.SelectHubFragment;
import com.veldetro.myq.features.setup.SetupBaseActivity;
import com.veldetro.myq.features.setup.SetupDeviceFaqActivity;
import com.veldetro.myq.features.setup.amazonkey.AmazonKeySuccessFragment;
import com.veldetro.myq.features.setup.bhub.BhubLockPairingFragment;
import com.veldetro.myq.features.setup.bhub.PairingErrorFragment;
import com.veldetro.myq.features.setup.bhub.SelectBhubDeviceTypeFragment;
import com.veldetro.myq.features.setup.lock.LocalSetupCompleteFragment;
import com.veldetro.myq.features.setup.motorpairing.AutomaticLearnModeFragment;
import com.veldetro.myq.features.setup.motorpairing.VkpPairConnectedMotorFragment;
import com.veldetro.myq.features.setup.motorpairing.VkpPairDisconnectedMotorVerificationFragment;
import com.veldetro.myq.features.setup.motorpairing.VkpPairingConnectedMotorFragment;
import com.veldetro.myq.features.setup.smartgaragehub.RemoveTabFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SelectBrandFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SensorInstallFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SensorPairingResultFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubInstallSensorVideoActivity;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubLocateFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubSetupStepFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubTestSensorFragment;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.utility.helpers.Logger;

import java.util.Objects;
import java.util.UUID;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.UserPreferences;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.devices.LockDevice;
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.internal.api.utils.EnumExtensionsKt;

/**
 * Activity to add a device.
 */
public class AddDeviceActivity extends SetupBaseActivity implements PairMotorFlowFragment.Host,
        VkpPairConnectedMotorFragment.OnNextListener, AutomaticLearnModeFragment.AutomaticLearnModeHost {

    /**
     * Create steps to pair the device to motor
     * @param deviceType type of device being paired
     * @return the steps to pair
     */
    static public PairMotorFlowFragment.PairMotorFlowOptions createPairToMotorSteps(String deviceType) {

        // Whether the gateway is a chub picks the artwork and instruction text of each of the
        // three steps; the analytics screen for each step comes out the same whichever branch
        // runs.
        boolean isChub = DeviceTypes.isChubGateway();
        AnalyticsEvents.AnalyticsScreen screen;
        if (isChub) {
            screen = AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR;
        } else {
            screen = AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR;
        }
        // The first step has no note (null) and false as its second argument.
        PairMotorFlowFragment.ScreenOptions step1 = new PairMotorFlowFragment.ScreenOptions(
                screen,
                false,
                isChub ? R.drawable.chub_and_gdo : R.drawable.smart_garage_pair_to_motor,
                isChub ? R.string.chub_pair_to_motor_instruction : R.string.pair_to_motor_instruction,
                null,
                R.string.pair_to_motor,
                deviceType
        );

        if (isChub) {
            screen = AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_WARNING;
        } else {
            screen = AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_WARNING;
        }
        // Only this warning step passes isChub as the boolean argument, so it is true just for
        // chub gateways, and it is the only step here with the close-position note.
        PairMotorFlowFragment.ScreenOptions step2 = new PairMotorFlowFragment.ScreenOptions(
                screen,
                isChub,
                isChub ? R.drawable.chub_garage_warning_animation : R.drawable.caution_door,
                isChub ? R.string.chub_door_will_move_warning : R.string.Door_Will_Move_Warning,
                R.string.warning_door_in_close_position,
                R.string.Warning,
                deviceType
        );

        PairMotorFlowFragment.ScreenOptions step3 = new PairMotorFlowFragment.ScreenOptions(
                isChub ? AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_LADDER : AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_LADDER,
                false,
                isChub ? R.drawable.chub_garage_ladder_motor : R.drawable.garage_ladder_motor_highlighted,
                isChub ? R.string.chub_access_to_motor : R.string.access_to_motor,
                R.string.access_to_motor_note,
                R.string.motor,
                deviceType
        );

        // Steps are returned in flow order: pair instruction, door-move warning, motor access.
        return new PairMotorFlowFragment.PairMotorFlowOptions(step1, step2, step3);
    }

    /**
     * Create steps to pair the vkp device to motor
     * @return the steps to pair
     */
    private PairMotorFlowFragment.PairMotorFlowOptions createVkpPairSteps() {
        // Same three-step shape as createPairToMotorSteps but fixed to video keypad artwork, text
        // and device type string, with the warning step always passing true; onCreate uses it for
        // "vkpgateway" and onErrorReceived uses it to restart the flow.
        AnalyticsEvents.AnalyticsScreen screen;

        screen = AnalyticsEvents.AnalyticsScreen.VKP_SETUP_PAIR_OFFLINE_MOTOR;
        PairMotorFlowFragment.ScreenOptions step1 = new PairMotorFlowFragment.ScreenOptions(
                screen,
                false,
                R.drawable.vkp_program_to_opener,
                R.string.vkp_pair_to_motor_instruction,
                null,
                R.string.program_to_opener,
                GatewayDeviceType.TYPE_VIDEO_KEYPAD.getTypeString()
        );

        screen = AnalyticsEvents.AnalyticsScreen.VKP_SETUP_PAIR_MOTOR_WARNING;
        PairMotorFlowFragment.ScreenOptions step2 = new PairMotorFlowFragment.ScreenOptions(
                screen,
                true,
                R.drawable.chub_garage_warning_animation,
                R.string.vkp_door_will_move_warning,
                null,
                R.string.safety_warning,
                GatewayDeviceType.TYPE_VIDEO_KEYPAD.getTypeString()
        );

        PairMotorFlowFragment.ScreenOptions step3 = new PairMotorFlowFragment.ScreenOptions(
                AnalyticsEvents.AnalyticsScreen.VKP_SETUP_PAIR_MOTOR_LADDER,
                false,
                R.drawable.chub_garage_ladder_motor,
                R.string.vkp_access_to_motor,
                null,
                R.string.access_opener,
                GatewayDeviceType.TYPE_VIDEO_KEYPAD.getTypeString()
        );

        return new PairMotorFlowFragment.PairMotorFlowOptions(step1, step2, step3);
    }

    /**
     * Callback handed to showConnectionError and run only when the dialog is dismissed and the
     * action is not null.
     */
    public interface ConfirmAction {
        void onConfirm();
    }

    /**
     * Set from the "userDeviceChoice" extra in onCreate and replaced by setDeviceChoice.
     */
    private String deviceChoice;
    /**
     * Set to true by the learn_explanation_only, change_name, lock_settings and lock_handedness
     * start tags.
     */
    private boolean skipBackStack = false;
    /**
     * Set only by the "learn_explanation" start tag; when true, onDeviceSelected finishes the
     * activity instead of opening the naming screen.
     */
    private boolean finishOnDeviceSaved = false;
    /**
     * Reset to 0 when starting at "sgh_test_door_sensor"; retrySensorTest counts up and opens the
     * FAQ once the count passes 1.
     */
    private int sensorTestAttempts = 0;
    /**
     * Reset by the "add_lock_gdo" and "bhub_lock_pairing" start tags; onLockPairingFailed opens
     * the FAQ once it passes 1.
     */
    private int pairingErrorCount = 0;
    /**
     * Read from the intent, forced to true by showSecondSensorSetup, and forwarded to the install
     * video activity.
     */
    private boolean skipHubInstall = false;
    /**
     * While true, back presses on the PIN edit, PIN create and timer-to-lock screens are ignored.
     */
    private boolean pinEditBlocked = false;
    /**
     * Pro dealer flags come from intent extras; back handling and retrySensorTest read them, and
     * the getters expose them to fragments.
     */
    private boolean proDealerSetup = false;
    private boolean proDealerSetupOntech = false;
    private boolean alternateProDealerSetupOntech = false;
    private final AnalyticsApi analyticsTracker = ApiRegistry.trackerApi;
    private final UserPreferences sessionStore = MyQTools.getPreferenceHelper();
    /**
     * Created only when the "lock_id" extra names a device the device API finds, so it can stay
     * null; onAbortFirmwareUpdate checks for that.
     */
    private LockFirmwareUpdateViewModel lockViewModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing string extras come back as null; only gatewayId, initialTag and the two lock
        // extras are null-checked below.
        deviceChoice = this.getIntent().getStringExtra("userDeviceChoice");
        String initialTag = this.getIntent().getStringExtra("target_fragment");
        String gatewayId = this.getIntent().getStringExtra("gateway_id");
        skipHubInstall = this.getIntent().getBooleanExtra("skip_hub_install_indicator", false);
        proDealerSetup = getIntent().getBooleanExtra("pro_dealer_setup", false);
        alternateProDealerSetupOntech = getIntent().getBooleanExtra("alternate_pro_dealer_setup_ontech", false);
        proDealerSetupOntech = getIntent().getBooleanExtra("pro_dealer_setup_ontech", false);
        String lockDeviceId = this.getIntent().getStringExtra("lock_id");
        String lockSerialNumber = this.getIntent().getStringExtra("lock_serial_number");
        // The "lock_id" value is passed to findDeviceBySerial and cast to LockDevice;
        // ViewModelProviders.of(this, factory) scopes the view model to this activity.
        if(!TextUtils.isEmpty(lockDeviceId)) {
            // There must be a lock set.
            LockDevice device = (LockDevice) ApiRegistry.getDeviceApi().findDeviceBySerial(lockDeviceId);
            if(device != null) {
                final LockFirmwareViewModelFactory factory = new LockFirmwareViewModelFactory(device);
                lockViewModel = ViewModelProviders.of(this, factory).get(LockFirmwareUpdateViewModel.class);
            }
        }

        // Read here but used only by the "sensor_questions" case.
        int attemptCount = getIntent().getIntExtra("error_count", 0);

        // The shared state is cleared before the gateway id is set as its first entry, so only
        // this id remains in it.
        if (gatewayId != null) {
            MyQTools.getState().clear();
            MyQTools.getState().setFirst(gatewayId);
        }

        // With no "target_fragment" extra, no fragment is set by this method.
        if (initialTag != null) {
            String tag;
            BaseFragment initialFragment;

            // Cases that return set their own fragment; cases that break leave tag and
            // initialFragment for the single setInitialFragment call after the switch.
            switch (initialTag) {
                case "door_sensor_start":
                    showRemoveSensorTabInitial();
                    return;

                // A device_type of "vkpgateway" picks the VKP steps; any other value, including
                // null, goes to createPairToMotorSteps.
                case "sgh_pair_to_motor":
                    String deviceType = getIntent().getStringExtra("device_type");
                    PairMotorFlowFragment.PairMotorFlowOptions flowOptions;
                    if ("vkpgateway".equals(deviceType)) {
                        flowOptions = createVkpPairSteps();
                    }
                    else {
                        flowOptions = createPairToMotorSteps(deviceType);
                    }

                    setInitialFragment(PairMotorFlowFragment.newInstance(flowOptions), "sgh_pair_to_motor");
                    return;

                // The three learn tags all open SensorPairFragment under "door_sensor_pair" and
                // differ only in the flag they set.
                case "door_sensor_pair":
                    tag = "door_sensor_pair";
                    initialFragment = new SensorPairFragment();
                    break;

                case "learn_explanation_only":
                    tag = "door_sensor_pair";
                    skipBackStack = true;
                    initialFragment = new SensorPairFragment();
                    break;

                case "learn_explanation":
                    tag = "door_sensor_pair";
                    finishOnDeviceSaved = true;
                    initialFragment = new SensorPairFragment();
                    break;

                case "add_lock_gdo":
                    pairingErrorCount = 0;
                    tag = "bhub_select_device_type";
                    initialFragment = new SelectBhubDeviceTypeFragment();
                    break;

                case "add_device":
                    setInitialFragment(new AddDeviceSelectionFragment(), "add_device");
                    return;

                case "sgh_grab_tools":
                    setInitialFragment(new SmartHubSetupStepFragment(), "sgh_grab_tools");
                    return;

                case "sgh_sensor_top_panel":
                    setInitialFragment(new SensorInstallFragment(), "sgh_sensor_top_panel");
                    return;

                // The error_count extra, 0 when absent, is passed on to the brand selection
                // screen.
                case "sensor_questions":
                    tag = "sensor_questions";
                    initialFragment = SelectBrandFragment.Companion.create(attemptCount);
                    break;

                // Restarting the test resets the retry count so the next failure shows the result
                // screen instead of the FAQ.
                case "sgh_test_door_sensor":
                    sensorTestAttempts = 0;
                    setInitialFragment(new SmartHubTestSensorFragment(), "sgh_test_door_sensor");
                    return;

                case "second_sensor_setup":
                    showSecondSensorSetup();
                    return;

                // The result of this flow is read from the "completion" extra inside
                // handleSetupSuccess.
                case "partner_amazon_mshop_setup":
                    handleSetupSuccess();
                    return;

                case "change_name":
                    skipBackStack = true;
                    setInitialFragment(new DeviceDetailsFragment(), "change_name");
                    return;

                case "device_alerts":
                    setInitialFragment(new DeviceAlertsFragment(), "device_alerts");
                    return;

                // Both lock id and serial must be non-empty; otherwise the method returns with no
                // fragment set.
                case "bhub_lock_pairing":
                    if (!TextUtils.isEmpty(lockDeviceId) && !TextUtils.isEmpty(lockSerialNumber)) {
                        pairingErrorCount = 0; // start over
                        setInitialFragment(BhubLockPairingFragment.newInstance(lockDeviceId, lockSerialNumber), "bhub_lock_pairing");
                    }
                    return ;

                case "lock_settings":
                    skipBackStack = true;
                    setInitialFragment(new LockSettingsFragment(), "lock_settings");
                    return;

                case "local_lock_setup_complete":
                    if (!TextUtils.isEmpty(lockDeviceId) && !TextUtils.isEmpty(lockSerialNumber)) {
                        setInitialFragment(LocalSetupCompleteFragment.newInstance(lockDeviceId, lockSerialNumber), "local_lock_setup_complete");
                    }
                    return ;

                case "web_view":
                    showWebView(getIntent().getStringExtra("webview_url"),true);
                    return;

                case "lock_handedness":
                    skipBackStack = true;
                    setInitialFragment(new LockHandednessFragment(), "lock_handedness");
                    return;

                case "vkp_automatic_learn_mode":
                    String gdoSerialNumber = getIntent().getStringExtra("selected_gdo_serial_number");
                    setInitialFragment(AutomaticLearnModeFragment.newInstance(gdoSerialNumber), "vkp_automatic_learn_mode");
                    return;

                // An unknown tag is logged and leaves the activity with no fragment.
                default:
                    Logger.errorMessage("Unexpected tag");
                    return;
            }

            setInitialFragment(initialFragment, tag);
        }
    }

    /**
     * Finishes when finishOnDeviceSaved is set; otherwise opens the naming screen only if
     * Device2.findById finds the device id, and does nothing when it does not.
     */
    public void onDeviceSelected(Device2 device) {

        if(finishOnDeviceSaved) {
            finishActivity();
            return;
        }

        if (Device2.findById(device.getDeviceId()) != null) {
            DeviceNameFragment nameFragment = new DeviceNameFragment();
            nameFragment.setDevice(device);
            changeFragment(nameFragment, "device_name_register");
        }
    }

    /**
     * Logs before finishing so the exit shows in verbose logs.
     */
    private void finishActivity() {

        Logger.verboseObject(this, "Finishing activity");

        finish();
    }

    // here just to popout of set up
    @Override
    public void onBackPressed() {

        // The current tag must not be null, since switching on a null String throws
        // NullPointerException.
        String tag = this.getCurrentFragmentTag();

        switch (tag) {
            case "add_device":
            case "change_name":
                finishActivity();
                Logger.verboseObject(this, "Fragment now: " + tag);
                return;

            case "setup_register_device_name":
            case "install_instruction":
            case "local_lock_setup_complete":
                showHomeScreen();
                return;

            // These sensor screens ignore back only when both pro dealer flags are true; otherwise
            // they fall through to default handling.
            case "door_sensor_pair":
            case "sensor_questions":
            case "door_sensor_start":
                if (proDealerSetup && proDealerSetupOntech) {
                    return;
                }
                break;
            case "learn_device":
            case "learn_explanation":
            case "device_name_register":
            case "sensor_error":
                finishActivity();
                return;

            // Pops the current fragment instead of running the default back handling.
            case "vkp_unable_to_pair":
                popFragment(null, true);
                return;

            // While pinEditBlocked is true the press is ignored; otherwise default handling runs.
            case "lock_pin_edit":
            case "lock_pin_create":
            case "timer_to_lock_settings":
                if (pinEditBlocked) {
                    return;
                }
                break;

            case "sgh_second_sensor":
            case "smart_hub_pair_motor_success":
            case "smart_hub_program_door_error":
            case "smart_hub_monitor_mode":
            case "vkp_pairing_connected_motor":
            case "smart_hub_pairing_motor":
            case "vkp_motor_paired":
            case "setup_ontech":
            case "sgh_sensor_pairing_result":
            case "setup_register_device":
            case "device_setup_success_key_marketing":
            case "device_setup_success_hawkeye_gdo_key_marketing":
            case "lock_pin_create_email_notification":
            case "lock_settings_firmware_sorry":
            case "bhub_lock_pairing_error":
            case "lock_firmware_update_success":
                // These tags have no back arrow action
                return;

            // The real back step happens later in onAbortFirmwareUpdate, from the confirmation
            // dialog.
            case "lock_update_firmware":
                confirmCancelUpdate();
                return;

            // Setup step screens log a BACK_ARROW event and then take default back handling.
            case "sgh_location":
            case "sgh_access_to_motor":
            case "sgh_pair_to_motor":
            case "sgh_power_up":
            case "tag_sgh_push_button":
            case "sgh_wall_anchors":
            case "sgh_screws":
            case "tag_sgh_other_motor_compatibility_note":
            case "tag_sgh_locate_button":
            case "tag_sgh_select_color":
            case "tag_locate_transmitter":
            case "sgh_mark_location":
            case "sgh_door_move_warning":
            case "sgh_drill":
            case "sgh_mount":
            case "sgh_grab_tools":
            case "sgh_check_tab":
            case "smarthub_garage_door_motor":
            case "garage_door_names":
            case "setup_device_success":
            case "sgh_sensor_top_panel":
            case "sgh_sensor_adhesive_strips":
            case "sgh_sensor_attach_strips":
            case "sgh_sensor_peel_other_side":
            case "sgh_sensor_install_sensor":
            case "sgh_sensor_mount_with_screws":
                analyticsTracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.BACK_ARROW);
                break;
        }
        // Reached by every tag not listed above and by the cases that break.
        super.onBackPressed();
    }

    /**
     * On the exit item while on "sensor_questions", a CLOSE event is logged; for pro dealer setup
     * the dealer programs screen opens and the item is consumed, otherwise the base class handles
     * it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.exit) {

            if (getCurrentFragmentTag().equals("sensor_questions")) {
                analyticsTracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.CLOSE);

                if (proDealerSetup) {
                    openDealerPrograms();
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the account screen on the dealer programs fragment with FLAG_ACTIVITY_CLEAR_TOP; this
     * activity is not finished here.
     */
    private void openDealerPrograms() {
        Intent accountIntent = new Intent(this, UserAccountActivity.class);
        accountIntent.putExtra("requested_fragment", "dealer_other_programs");
        accountIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(accountIntent);
    }

    public void showDeviceAlerts() {
        changeFragment(new DeviceAlertsFragment(), "device_alerts");
    }

    public void showSensorQuestions() {
        changeFragment(new SelectBrandFragment(), "sensor_questions");
    }

    public void showSensorCommunicating() {
        changeFragment(new SensorPairingFragment(), "sensor_communicating");
    }

    /**
     * First call moves the count from 0 to 1 and shows a failed pairing result; the second moves
     * it to 2, which is above 1, so the FAQ opens and this activity finishes.
     */
    public void retrySensorTest() {

        this.sensorTestAttempts++;

        if (this.sensorTestAttempts > 1) {
            Intent faqIntent = new Intent(this, SetupDeviceFaqActivity.class);
            faqIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The FAQ device type is "chub" for chub gateways and "smarthub" for any other
            // gateway.
            faqIntent.putExtra("device_type", DeviceTypes.isChubGateway() ? "chub" : "smarthub");

            // Only when neither pro dealer flag is set does the FAQ return to the sensor test; if
            // either is set it returns to door sensor pairing with both flags forced to true.
            if (!proDealerSetup && !proDealerSetupOntech) {
                faqIntent.putExtra("target_fragment", "sgh_test_door_sensor");
            } else {
                faqIntent.putExtra("target_fragment", "door_sensor_pair");
                faqIntent.putExtra("pro_dealer_setup", true);
                faqIntent.putExtra("pro_dealer_setup_ontech", true);
            }

            startActivity(faqIntent);
            finish();
            // Called after startActivity and finish so the slide animation replaces the default
            // transition.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            changeFragment(SensorPairingResultFragment.newInstance(false), "sgh_sensor_pairing_result");
        }
    }

    /**
     * Starts the FAQ activity on the given device type and target fragment, then finishes this
     * activity with the slide animation.
     */
    private void openSetupFaq(String deviceType, String targetFragment) {
        Intent faqIntent = new Intent(this, SetupDeviceFaqActivity.class);
        faqIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        faqIntent.putExtra("device_type", deviceType);
        faqIntent.putExtra("target_fragment", targetFragment);
        startActivity(faqIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * First failure replaces the current screen with a pairing error for this lock; the second and
     * later failures open the "lockitron" FAQ, which returns to lock pairing.
     */
    public void onLockPairingFailed(String deviceType, String lockDeviceId, String errorMessage) {
        pairingErrorCount++;
        if (pairingErrorCount > 1) {
            openSetupFaq("lockitron", "bhub_lock_pairing");
        } else {
            replaceFragment(PairingErrorFragment.newInstance(getString(R.string.Sorry), errorMessage, deviceType, lockDeviceId), "bhub_lock_pairing_error");
        }
    }

    /**
     * VKP gateways go on to the locate button screen; every other device type goes to the sensor
     * brand questions.
     */
    @Override
    public void onAccessConfirmed() {
        // This is where the flow changes for the VKP
        if (isVkpGatewayDevice()) {
            showLocateButtonFragment(true);
        }
        else {
            showSensorQuestions();
        }
    }

    /**
     * forVkp picks the analytics screen and fills in the device type and brand, which stay null
     * otherwise; the fragment is set with setInitialFragment rather than changeFragment.
     */
    private void showLocateButtonFragment(boolean forVkp) {
        SmartHubLocateFragment.Options fragmentOptions = new SmartHubLocateFragment.Options(
                forVkp
                    ? AnalyticsEvents.AnalyticsScreen.VKP_SETUP_PAIR_MOTOR_LOCATE_BUTTON
                    : AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_LOCATE_BUTTON,
                forVkp ? "vkpgateway" : null,
                forVkp ? GarageBrand.VELDETRO.getValue() : null
        );
        SmartHubLocateFragment fragment = SmartHubLocateFragment.newInstance(fragmentOptions);

        setInitialFragment(fragment, "tag_sgh_locate_button");
    }

    /**
     * Listener for the confirmation dialog; calling super.onBackPressed directly skips this
     * class's tag switch, which would show the dialog again for "lock_update_firmware".
     */
    private void onAbortFirmwareUpdate(DialogInterface dialog, int which) {

        if(lockViewModel != null) {
            // Transition to the fail state.
            lockViewModel.showError(getString(R.string.user_aborted_fw_update), LockFirmwareUpdateError.ERROR_1_1);
        }

        super.onBackPressed();
    }

    /**
     * The No and Yes labels are passed with a null first listener and onAbortFirmwareUpdate as the
     * second.
     */
    private void confirmCancelUpdate() {
        getMessageHelper().showDialogWithButtons(R.string.AreYouSure,
                R.string.cancelling_will_stop_the_update,
                R.string.No, R.string.Yes, null,
                this::onAbortFirmwareUpdate);
    }

    /**
     * initial picks setInitialFragment for the first screen and changeFragment when opened from
     * within the flow.
     */
    public void showWebView(String url, boolean initial) {

        WebViewFragment fragment = new WebViewFragment();
        fragment.setUrl(url);

        if (initial) {
            setInitialFragment(fragment, "web_view");
        } else {
            changeFragment(fragment, "web_view");
        }
    }

    /**
     * A second sensor does not need the hub installed again, so skipHubInstall is forced to true
     * before hub selection.
     */
    private void showSecondSensorSetup() {
        skipHubInstall = true;
        setInitialFragment(new SelectHubFragment(), "second_sensor_setup");
    }

    public void showRemoveSensorTab() {
        changeFragment(new RemoveTabFragment(), "sgh_remove_tab_sensor");
    }

    /**
     * Same fragment and tag as showRemoveSensorTab, but set as the first screen for the
     * "door_sensor_start" tag.
     */
    public void showRemoveSensorTabInitial() {
        setInitialFragment(new RemoveTabFragment(), "sgh_remove_tab_sensor");
    }

    /**
     * Passes the current skipHubInstall value to the video activity; this activity stays open.
     */
    public void openInstallSensorVideo() {
        Intent videoActivity = new Intent(this, SmartHubInstallSensorVideoActivity.class);
        videoActivity.putExtra("skip_hub_install_indicator", skipHubInstall);
        startActivity(videoActivity);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK to CLEAR_TOP, unlike goHomeTabsClearTop, then finishes this
     * activity.
     */
    public void goHomeTabs() {
        Intent i = new Intent(this, HomeTabsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    public void goHomeTabsClearTop() {
        Intent i = new Intent(this, HomeTabsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Logs the modal start event, then shows a dialog that cannot be cancelled, so closing it
     * always goes through onConnectionErrorOk.
     */
    public void showConnectionError(final ConfirmAction okAction) {

        analyticsTracker.logStartEvent(AnalyticsEvents.AnalyticsCategory.LOCK_INFO, AnalyticsEvents.AnalyticsAction.LOCK_CONNECTION_ERROR_MODAL);

        getMessageHelper().showPositiveDialogNotCancelable(
                R.string.connection_error,
                R.string.we_could_not_connect_to_your_device,
                R.string.Dismiss,
                (dialog, which) -> onConnectionErrorOk(okAction, dialog, which));
    }

    /**
     * With a null action the dialog just closes and no OK event is logged.
     */
    private void onConnectionErrorOk(ConfirmAction okAction, DialogInterface dialog, int which) {

        if (okAction != null) {
            analyticsTracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.LOCK_INFO, AnalyticsEvents.AnalyticsAction.LOCK_CONNECTION_ERROR_MODAL_OK);
            okAction.onConfirm();
        }
    }

    /**
     * Set by lock screens to make onBackPressed ignore presses on the PIN and timer screens.
     */
    public void setPinEditBlocked(boolean pinEditBlocked) {
        this.pinEditBlocked = pinEditBlocked;
    }

    public boolean isSkipHubInstall() {
        return skipHubInstall;
    }

    public boolean isAlternateProDealerSetupOntech() {
        return alternateProDealerSetupOntech;
    }

    public boolean isProDealerSetup() {
        return proDealerSetup;
    }

    public boolean isProDealerSetupOntech() {
        return proDealerSetupOntech;
    }

    /**
     * Requires the "completion" extra; getStringExtra returns null when it is absent, and
     * equalsIgnoreCase would then throw. Any case of "SUCCESS" matches.
     */
    private void handleSetupSuccess() {
        if (getIntent().getStringExtra("completion").equalsIgnoreCase("SUCCESS")) {
            String externalKeyId = null;
            String amazonGroupId = sessionStore.getAmazonGroupId();

            // A stored Amazon group id is used once and cleared; without one a random UUID becomes
            // the key id.
            if (amazonGroupId == null) {
                externalKeyId = UUID.randomUUID().toString();
            } else {
                sessionStore.setAmazonGroupId(null);
                externalKeyId = amazonGroupId;
            }

            // The Amazon device flow flag is read and then reset to false, so it applies to this
            // success screen only.
            boolean hawkeyeGdo = sessionStore.isAmazonDeviceFlow();
            sessionStore.setAmazonDeviceFlow(false);
            changeFragment(AmazonKeySuccessFragment.newInstance(hawkeyeGdo, externalKeyId), "setup_key_success");
            analyticsTracker.logViewItemEvent(AnalyticsEvents.AnalyticsCategory.MYQ_KEY_SETUP_STEPS, AnalyticsEvents.AnalyticsAction.MSHOP_SETUP_SUCCESS, externalKeyId, null);
        } else {
            mMessageHelper.showMessage(getString(R.string.generic_failed_text), getString(R.string.generic_failed_title));
        }

    }

    /**
     * Requires the "gateway_id" extra, and requireNonNull throws if it is missing; a connected
     * motor goes to pairing, otherwise to the disconnected motor verification screen.
     */
    @Override
    public void onNextClicked(boolean forConnectedMotor) {
        String gatewayId = getIntent().getStringExtra("gateway_id");
        Objects.requireNonNull(gatewayId);

        BaseFragment fragment;
        String tag;
        if (forConnectedMotor) {
            fragment = VkpPairingConnectedMotorFragment.newInstance(gatewayId);
            tag = "vkp_pairing_connected_motor";
        }
        else {
            fragment = VkpPairDisconnectedMotorVerificationFragment.newInstance(gatewayId);
            tag = "vkp_pair_motor_verification";
        }

        changeFragment(fragment, tag);
    }

    /**
     * Replaces the current screen with a fresh VKP pairing flow under the "sgh_pair_to_motor" tag,
     * the same tag onCreate uses.
     */
    @Override
    public void onErrorReceived() {
        PairMotorFlowFragment fragment = PairMotorFlowFragment.newInstance(
                createVkpPairSteps()
        );

        replaceFragment(fragment, "sgh_pair_to_motor");
    }

    public void setDeviceChoice(String deviceChoice) {
        this.deviceChoice = deviceChoice;
    }

    /**
     * The device type is stored in the arguments under "learning_device" through the enum bundle
     * helper.
     */
    public void showLearnDevice(GatewayDeviceType type) {
        Fragment fragment = new AddDeviceFragment();
        Bundle arg = new Bundle();
        EnumExtensionsKt.putEnumToBundle(arg, "learning_device", type);
        fragment.setArguments(arg);
        changeFragment(fragment, "learn_device");
    }

    /**
     * Stores the type under "learning_device" and gdoExplanation under "gdo_explanation1";
     * initialFragment picks setInitialFragment over changeFragment.
     */
    public void showLearnExplanation(GatewayDeviceType type, boolean gdoExplanation, boolean initialFragment) {
        Fragment fragment = new DeviceLearnFragment();
        Bundle arguments = new Bundle();
        EnumExtensionsKt.putEnumToBundle(arguments, "learning_device", type);
        arguments.putBoolean("gdo_explanation1", gdoExplanation);
        fragment.setArguments(arguments);
        if (initialFragment) {
            setInitialFragment(fragment, "learn_explanation");
        }
        else {
            changeFragment(fragment, "learn_explanation");
        }
    }

    /**
     * After learn mode, shows the pairing instructions with true passed to the fragment.
     */
    @Override
    public void onLearnModeDone() {
        changeFragment(VkpPairConnectedMotorFragment.newInstance(true), "vkp_pair_motor_instructions");
    }

    /**
     * The constant is on the left, so a missing "device_type" extra gives false instead of
     * throwing.
     */
    public boolean isVkpGatewayDevice() {
        return "vkpgateway".equals(getIntent().getStringExtra("device_type"));
    }
}
