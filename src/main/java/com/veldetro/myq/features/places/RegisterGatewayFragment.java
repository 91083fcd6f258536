/*
 * Registers a hub to the signed-in account from a serial number that is typed into three hex
 * fields or filled in by an OCR scan. Submitting builds a "GW"-prefixed id and either starts Wi-Fi
 * provisioning, when a scanned SSID contains the third serial field, or looks the serial up
 * through the legacy device API. On success, the lookup result is applied and the device list is
 * refreshed until the new hub appears. A rename form then saves any changed names through
 * DeviceRenamer, and finishSetup picks the next screen. deviceId, gatewayType, secondaryDevice and
 * retryCount are shared between these asynchronous callbacks, so each step depends on the fields
 * set by the one before it.
 */
package com.veldetro.myq.features.places;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.communication.common.DeviceRenamer;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.dialog.HexKeyboardController;
import com.veldetro.myq.features.places.devices.SoftwareUpdateFragment;
import com.veldetro.myq.features.scan.OCRActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubSetUpErrorFragment;
import com.veldetro.myq.features.setup.wifigdo.GdoTwoFactorErrorFragment;
import com.veldetro.myq.features.wifi.WifiSetupController;
import com.veldetro.myq.helpers.PartnerErrorKt;
import com.veldetro.myq.view.HexEditText;
import com.veldetro.myq.view.ViewUtils;
import com.veldetro.utility.helpers.Logger;

import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.SdkSettings;
import myq.sdk.common.misc.UserPreferences;
import myq.sdk.common.misc.communication.common.CommandResult;
import myq.sdk.common.misc.communication.method.BaseCommunicationMethod;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.communication.Communication.ApiResult;
import myq.sdk.data.model.devices.EthernetGateway;
import myq.sdk.data.model.devices.property.DeviceProperties;
import myq.sdk.internal.api.tracker.analytics.DeviceDtoMapper;

/**
 * Provides ability to register the Gateway to the account
 */
public class RegisterGatewayFragment extends Fragment implements View.OnClickListener, BaseCommunicationMethod.DeviceResultCallback, DeviceRenamer.RenameCallback, WifiSetupController.ProvisioningListener, BaseActivity.PermissionResultCallback {

    /**
     * The three serial segments are joined in order by registerGateway; their lengths together
     * must reach ten characters.
     */
    private HexEditText mEditSerial1;
    private HexEditText mEditSerial2;
    private HexEditText mEditSerial3;
    private Button      mButtonHasBarcode;
    private Button      mButtonNoBarcode;
    private View        mTextFindSerial;

    private EditText    mEditGatewayName;
    private EditText    mEditDeviceName;
    private TextView    mTextDeviceLabel;
    private TextView    nextStepTxt;
    private TextView    enterNewHubTxt;
    private TextView    enterHubNameTxt;
    private TextView    successTxt;
    private View        mIncludeButtons;
    private MenuItem    mMenuItemSubmit;
    private ViewGroup   mMainFrame;

    /**
     * Cast in onCreate and used by every callback, so the host must be a SessionActivity.
     */
    private SessionActivity hostActivity;
    private String gatewayId;
    private String deviceId; //DeviceId can be different from gateway Id once it is set up.
    private View rootView;
    private UserPreferences deviceManager;

    //Profile.
    private String gatewayType;

    //Wifi
    private WifiSetupController wifiHelper;
    /**
     * Set by registerWithNetwork once an SSID matches; while true, the serial lookup is skipped in
     * favour of provisioning.
     */
    private boolean networkMatched;
    /**
     * Latest non-null SSID list from the Wi-Fi scan; it stays null until the first scan reports
     * back.
     */
    private List<String> scanResults;
    /**
     * Reset to 0 in applyDevice before the first refresh, so the starting value of 3 only matters
     * if a refresh result arrives without applyDevice.
     */
    private int retryCount = 3;

    private HexKeyboardController keyboardHelper;
    private Button leftButton;
    private Button saveButton;
    private Button rightButton;
    /**
     * The first device that filterDevicesByType returns for the gateway id, or null; it decides
     * whether the second name field is validated and saved.
     */
    private Device2 secondaryDevice;
    private Button cancelButton;
    private boolean deviceUpdated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here rather than in onCreateView because the Wi-Fi controller below needs it at
        // construction.
        hostActivity = (SessionActivity) getActivity();
        deviceManager = MyQTools.getPreferenceHelper();
        // The controller gets this fragment as its ProvisioningListener, so scan results,
        // provisioning results and network events come back to onScanResults, onResult(int) and
        // onNetworkAvailable.
        wifiHelper = new WifiSetupController(hostActivity, this);
    }

    /**
     * Request code 1 is the value onActivityResult checks; the "VISUAL_VIEW" extra is 0 from the
     * has-barcode button and 1 from the no-barcode button.
     */
    private void startOcrScan(int value){
        Intent intent = new Intent(getActivity(), OCRActivity.class);
        intent.putExtra("VISUAL_VIEW", value);
        startActivityForResult(intent, 1);
    }

    private boolean isTestEnvironment(){
        boolean result = false;

        // Only non-release environments are checked; a null username, or one that contains neither
        // key, leaves the result false.
        if (!SdkSettings.environment.isRelease()){
            String[] keys =  {"qatestuser0", "qatestuser2"};
            int keyCount = keys.length;
            String keyUser = MyQTools.getPreferenceHelper().getUsername();
            for (int i = 0; i < keyCount; i++){
                if (keyUser != null && keyUser.contains(keys[i])){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private boolean isAuthorized(){
        boolean result = false;

        if (MyQTools.getFeatures().isQrScannerEnabled()){
            result = true;
        }
        return result;
    }

    /**
     * Scan buttons show when either check passes, for example a non-release build with a matching
     * username, or any build with the QR scanner feature enabled.
     */
    private int getButtonsVisibility(){
        int result = View.GONE;

        if (isTestEnvironment() || isAuthorized()){
            result = View.VISIBLE;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_gateway, container, false);

        // Listening and reset happen on each view creation, so a recreated view starts with a
        // fresh provisioning state; onDestroy stops the controller.
        wifiHelper.startListening();
        wifiHelper.reset();

        getActivity().setTitle(MyQUtils.identity(R.string.Add_New_Hub));
        mEditSerial1 = (HexEditText) rootView.findViewById(R.id.edit_register_gateway_serial1);
        mEditSerial2 = (HexEditText) rootView.findViewById(R.id.edit_register_gateway_serial2);
        mEditSerial3 = (HexEditText) rootView.findViewById(R.id.edit_register_gateway_serial3);

        View mButtonFindSerial = rootView.findViewById(R.id.button_register_gateway_find_serial);
        mButtonFindSerial.setVisibility(View.GONE);

        mTextFindSerial = rootView.findViewById(R.id.text_register_gateway_find_serial);
        mTextFindSerial.setOnClickListener(this);

        mIncludeButtons = rootView.findViewById(R.id.include_register_gateway_buttons);

        mEditGatewayName = (EditText) rootView.findViewById(R.id.edit_register_gateway_name);
        mEditGatewayName.setFilters(new InputFilter[]{MyQUtils.EMOJI_FILTER});

        mMainFrame = (ViewGroup) rootView.findViewById(R.id.frame);

        mEditDeviceName = (EditText) rootView.findViewById(R.id.edit_register_device_name);
        mEditDeviceName.setFilters(new InputFilter[]{MyQUtils.EMOJI_FILTER});

        mTextDeviceLabel = (TextView)rootView.findViewById(R.id.text_register_device_label);

        nextStepTxt = (TextView) rootView.findViewById(R.id.next_step_msg);
        enterHubNameTxt = (TextView) rootView.findViewById(R.id.enter_hub_name);
        enterNewHubTxt = (TextView) rootView.findViewById(R.id.enter_new_smart_hub);
        successTxt = (TextView) rootView.findViewById(R.id.Success);

        // Shows only the serial-entry child of the frame and hides the button bar before the scan
        // buttons are configured.
        resetSerialInput();

        String helpLabelText = String.format(getString(R.string.EnterGatewaySerialHelpLabel), "<b>" + getString(R.string.TenDigitString) + "</b>");
        TextView serialHelpLabel = (TextView) rootView.findViewById(R.id.text_register_gateway_serial_help_label);
        serialHelpLabel.setText(Html.fromHtml(helpLabelText));

        // Routes input for the three serial fields to the in-layout hex keyboard; the system soft
        // keyboard is suppressed for them next, so the two never overlap.
        keyboardHelper = new HexKeyboardController(getActivity(), rootView, (KeyboardView)rootView.findViewById(R.id.keyboard_setup_device), R.xml.hexkeyboard);
        keyboardHelper.attachField(mEditSerial1);
        keyboardHelper.attachField(mEditSerial2);
        keyboardHelper.attachField(mEditSerial3);
        mEditSerial1.setShowSoftInputOnFocus(false);
        mEditSerial2.setShowSoftInputOnFocus(false);
        mEditSerial3.setShowSoftInputOnFocus(false);
        mEditSerial1.requestFocus();
        setHasOptionsMenu(true);
        hostActivity.dismissKeyboard();
        leftButton = (Button) rootView.findViewById(R.id.button_left);
        rightButton = (Button) rootView.findViewById(R.id.button_right);
        leftButton.setText(R.string.has_barcode);
        rightButton.setText(R.string.no_barcode_question);
        // These same two buttons are later relabelled Cancel and Save by showRenameForm.
        leftButton.setOnClickListener(this::onHasBarcodeClicked);
        rightButton.setOnClickListener(this::onNoBarcodeClicked);
        setButtonsVisibility(getButtonsVisibility());

        // Networks are scanned only if location services are already on; otherwise this fragment
        // receives the permission result as the PermissionResultCallback.
        boolean locationServiceEnabled = ((BaseActivity)getActivity()).isLocationServiceEnabled(false, true, R.string.location_services_required, R.string.location_services_description, this);
        if (locationServiceEnabled){
            wifiHelper.scanForNetworks();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the Wi-Fi controller that onCreateView started listening.
        wifiHelper.stop();
        super.onDestroy();
    }

    private void onHasBarcodeClicked(View v){
        startOcrScan(0);
    }

    private void onNoBarcodeClicked(View v){
        startOcrScan(1);
    }

    /**
     * Resets the serial number edit field to allow the registration of a new gateway
     */
    private void resetSerialInput() {

        // Clearing the fields and returning to the serial child lets a new gateway be entered from
        // scratch.
        mEditSerial1.setText("");
        mEditSerial2.setText("");
        mEditSerial3.setText("");

        ViewUtils.showOnlyChild(mMainFrame, R.id.layout_register_gateway_number);
        mIncludeButtons.setVisibility(View.GONE);
        setMenuItemVisible(true);
    }

    /**
     * The menu item exists only after onPrepareOptionsMenu, so earlier calls are ignored.
     */
    private void setMenuItemVisible(boolean visible){
        if(mMenuItemSubmit != null){
            mMenuItemSubmit.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.submit:
                registerGateway();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and re-inflated on every prepare, so mMenuItemSubmit always points
        // at the current submit item.
        menu.clear();
        hostActivity.getMenuInflater().inflate(R.menu.menu_submit, menu);
        mMenuItemSubmit = menu.findItem(R.id.submit);
        setMenuItemVisible(true);
    }

    /**
     * Registers the gateway with the myq account
     */
    private void registerGateway(){
        // The id is "GW" followed by the joined serial, e.g. serial "ABC1234567" gives
        // "GWABC1234567".
        StringBuilder builder = new StringBuilder("G");
        builder.append('W');
        String serial = mEditSerial1.getText() + mEditSerial2.getText().toString() + mEditSerial3.getText();
        builder.append(serial);

        // Only the minimum length is checked: 4+3+3 characters passes, 4+3+2 shows the
        // invalid-size popup and nothing is sent.
        if ((serial.length() < 10)) {
            hostActivity.getMessageHelper().showInfoPopup(hostActivity
                    .getString(R.string.InvalidSizeSerialMessage), hostActivity
                    .getString(R.string.InvalidSerialNumberTitle));
        } else {
            // Hiding submit prevents a second request while this one is pending; each branch of
            // onResult(ApiResult, ...) shows it again.
            setMenuItemVisible(false);
            gatewayId = builder.toString();
            // gatewayType is kept because onResult and applyDevice later branch on "smarthub".
            gatewayType = MyQUtils.getDeviceType(serial);

            hostActivity.getMessageHelper().showMessageResCancelable(R.string.Blank, R.string.RegisterGatewayProgressTitle, false);

            // Ethernet gateways skip the Wi-Fi path and are looked up directly; every other type
            // first tries to match a scanned network.
            if(!gatewayType.equalsIgnoreCase("ethernetgateway")){
                registerWithNetwork(builder.toString());
            }else{
                MyQTools.getNetworkClient().getLegacyDeviceApi().fetchBySerialNumber(gatewayId, this);
            }

        }
    }

    /**
     * Starts Wi-Fi provisioning when a scanned network matches the serial, otherwise looks the serial up.
     */
    private void registerWithNetwork(String serialNumber){
        if (scanResults != null ){
            for (String ssid : scanResults) {
                // An SSID matches when it contains the text of the third serial field.
                if (ssid.contains(mEditSerial3.getText())) {
                    wifiHelper.startProvisioning(ssid, true);
                    networkMatched = true;
                }
            }
        }

        // Without a network match the same "GW" id is looked up, and its result arrives in
        // onResult(ApiResult, EthernetGateway).
        if (!serialNumber.isEmpty() && !networkMatched){
            MyQTools.getNetworkClient().getLegacyDeviceApi().fetchBySerialNumber(serialNumber, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches startOcrScan; a cancelled scan leaves the fields unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String scannedResult = data.getStringExtra("RETURN_VALUE");
            fillSerialFromScan(scannedResult);
        }
    }

    private void fillSerialFromScan(String scan){
        // The scan text is expected as three space-separated segments, one per field; filling them
        // submits the registration immediately.
        String[] parts = scan.split(" ");

        mEditSerial1.setText(parts[0]);
        mEditSerial2.setText(parts[1]);
        mEditSerial3.setText(parts[2]);
        registerGateway();
    }

    @Override
    public void onClick(View view) {
        // hide soft keyboard
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both the soft keyboard and the hex keyboard are hidden before handling the click, so
        // neither stays over the next screen.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        keyboardHelper.hide();

        // cancelButton and saveButton are null until showRenameForm runs, so before then only the
        // find-serial link matches.
        if(view == cancelButton){
            getActivity().onBackPressed();
        }else if(view == saveButton){
            saveDeviceName();
        }else if(view == mTextFindSerial){
            Intent intent = new Intent(hostActivity, SerialNumHelpActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Saves the custom device name for the gateway, closes the registration view
     */
    private void saveDeviceName() {
        //fetch the device
        if (!NetworkHelper.getInstance().checkNetworkAndPrompt(getActivity(), true)){
            // Without a network (after the prompt) nothing is saved and the form stays open.
            return;
        }

        Device2 device = null;
        DeviceRenamer renamer = new DeviceRenamer();
        // deviceId is the id set in applyDevice, so this runs only after a successful lookup.
        device = Device2.findById(deviceId);

        if(device == null){
            return;
        }

        boolean gatewayNameChanged = false;
        boolean deviceNameChanged = false;

        //Add validation check:
        String gatewayName = mEditGatewayName.getText().toString().trim();
        // A name counts as changed only if its trimmed text differs from the stored name; an
        // emptied field is rejected only when it differs.
        gatewayNameChanged = !device.getName().equals(gatewayName);

        if (gatewayNameChanged && gatewayName.isEmpty()){
            hostActivity.getMessageHelper().showDialogWithListener(getString(R.string.EmptyDeviceNameErrorMessage), null);
            return; //Let's go no farther. We don't want to save if we have empty stuff.
        }

        // Only save when a name has changed
        String deviceName = mEditDeviceName.getText().toString().trim();
        // The second name field is checked only when a secondary device exists; otherwise
        // deviceNameChanged stays false.
        if (secondaryDevice != null ){
            deviceNameChanged = !secondaryDevice.getName().equals(deviceName);
            if (deviceNameChanged && deviceName.isEmpty()){
                hostActivity.getMessageHelper().showDialogWithListener(getString(R.string.EmptyDeviceNameErrorMessage), null);
                return; //Let's go no farther. We don't want to save if we have empty stuff.
            }
        }

        // With no changes there is nothing to send, so setup finishes at once without a progress
        // dialog.
        if (!gatewayNameChanged && !deviceNameChanged){
            finishSetup();
            return;
        }

        // This progress dialog is hidden in onResult(CommandResult) once the last rename reports
        // back.
        hostActivity.getMessageHelper().showProgressRes(getActivity(), 0, R.string.SavingNameLoading);

        if (gatewayNameChanged && !deviceNameChanged){ //Just the gateway name changed
            renamer.rename(deviceId, gatewayName, this);
        } else if (!gatewayNameChanged && deviceNameChanged){ //Just the secondary device name change.
            renamer.rename(secondaryDevice.getDeviceId(), deviceName, this);
        } else if (gatewayNameChanged && deviceNameChanged){ //Both changed.
            String finalDeviceName = deviceName;
            String finalGatewayName = gatewayName;
            // When both names changed, the gateway rename runs first and its callback starts the
            // secondary rename; the first result is not checked, and only the second reaches
            // onResult(CommandResult).
            renamer.rename(deviceId, finalGatewayName, (commandResult) -> {
                renameSecondaryDevice(renamer, finalDeviceName, commandResult);
            });
        }

    }

    /**
     * The third argument is received but not used; this fragment gets the result of this rename.
     */
    private void renameSecondaryDevice(DeviceRenamer renamer, String secondaryDeviceName, CommandResult commandResult) {
        renamer.rename(secondaryDevice.getDeviceId(), secondaryDeviceName, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The submit item reappears whenever the fragment resumes.
        setMenuItemVisible(true);
    }

    @Override
    public void onAbort() {
        // Provisioning was aborted, so the loading view is hidden and submit is offered again.
        hostActivity.getMessageHelper().setLoadingVisible(false); //Hide
        setMenuItemVisible(true);
    }

    @Override
    public void onScanResults(List<String> list) {
        // A null list keeps the previous results instead of clearing them.
        if(list != null) {
            this.scanResults = list;
        }
    }

    @Override
    public void onResult(int resultCode) {
        // A cancelled provisioning result triggers a new network scan, so scanResults stays
        // current for the next submit.
        if (resultCode == Activity.RESULT_CANCELED){
            wifiHelper.scanForNetworks();
        }
    }


    /**
     * Make the device available for use
     */
    private void finishSetup(){
        // Assumes the stored device for deviceId is an EthernetGateway.
        EthernetGateway gateway = (EthernetGateway) Device2.findById(deviceId);

        // Devices that report isArrayentDevice go to the software update screen, and the host
        // activity stays open.
        if(gateway.isArrayentDevice()) {
            hostActivity.replaceFragment(new SoftwareUpdateFragment(), "tag");
        } else {
            // If the gateway already has devices of its filter type, the user goes home; otherwise
            // a firmware update or the add-device flow follows.
            List<Device2> allUserDevices = ApiRegistry.getDeviceApi().filterDevicesByType(deviceId);
            if(!allUserDevices.isEmpty()){
                hostActivity.showHomeScreen();
            } else if(MyQUtils.isChubDevice(deviceId) && gateway.isMandatoryUpdateRequired() && MyQTools.getFeatures()
                    .isBigfootFirmwareUpdateFlowEnabled()) {
                // The firmware update setup gets this gateway's id and a request tag that selects
                // that flow.
                Intent intent = new Intent(hostActivity, SetupDeviceActivity.class);
                intent.putExtra("device_id", deviceId);
                intent.putExtra("request_tag", "setup_firmware_update");
                startActivity(intent);
                hostActivity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                // This return skips finish(), so the host activity stays behind the setup screen.
                return;
            } else {
                ((GatewayActivity) hostActivity).openAddDevice();
            }
            // Reached after both the home-screen and add-device branches, closing the registration
            // host.
            hostActivity.finish();
        }
    }

    @Override
    public void onResult(ApiResult apiResult, EthernetGateway myQDevice) {
        // Result of the serial lookup, whether it was started by registerGateway or
        // registerWithNetwork.
        String errorCode = apiResult.getErrorCode();
        String errorMessage = apiResult.getDescription();

        Logger.debugObject(this, "ErrorMessage: " + errorMessage + " responseCode: " + errorCode);

        // The progress message from registerGateway is hidden before any branch runs.
        hostActivity.getMessageHelper().setLoadingVisible(false);

        // Success hides the scan buttons and, when a device came back, moves on to applyDevice.
        if(apiResult.isEmptyError()) {
            setButtonsVisibility(View.GONE);
            if (myQDevice != null) {
                applyDevice(myQDevice);
            }
        }
        else if (apiResult.isUnauthorized()) {
            // An unauthorized result opens the two-factor screen for this hub id; the device
            // chosen there comes back through handleDeviceSelected.
            if(getActivity() != null){
                GdoTwoFactorErrorFragment fragment = new GdoTwoFactorErrorFragment();
                fragment.setHubId(gatewayId);
                fragment.setResultListener((device) -> handleDeviceSelected(device));
                ((SessionActivity)getActivity()).changeFragment(fragment, "wgdo_two_factor");
            }
        }
        else if(!apiResult.isFailure() && !apiResult.isLoginError() && gatewayType.equalsIgnoreCase("smarthub")) {
            // A smart hub whose result is neither a failure nor a login error gets its own setup
            // error screen.
            if(getActivity() != null){
                ((SessionActivity)getActivity()).changeFragment(new SmartHubSetUpErrorFragment(), "smart_hub_SetUp_Error");
            }
        }
        else {
            // A null code becomes empty. Otherwise the first four characters are dropped, so a
            // seven-character code leaves its last three; a code shorter than four is kept as is.
            String partnerErrorCode = errorCode == null ? "" : errorCode.length() >= 4 ? errorCode.substring(4) : errorCode;
            // The trimmed code is checked together with the partner name to decide between the
            // dual-account dialog and the generic error.
            String partnerName = apiResult.getPartnerName();
            if (PartnerErrorKt.isPartnerErrorCode(partnerErrorCode, partnerName)){
                // The partner name replaces each "%s" in the alert text; dismissing the dialog
                // closes the registration.
                String dualAccountDialogMessage = getString(R.string.dual_account_owner_same_device_alert_message).replace("%s", partnerName);
                hostActivity.getMessageHelper().showDialogWithListener(dualAccountDialogMessage, (dialog, which) -> onDuplicateDismissed(dialog, which));
            }else{
                // An empty description falls back to the generic hub-add-failed text.
                errorMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.HubAddFailedTitle) : errorMessage;
                hostActivity.getMessageHelper().showDialogWithListener(errorMessage, null);
            }
        }
        // Runs after every branch, so submit is offered again even after success, until
        // showRenameForm hides it.
        setMenuItemVisible(true);
    }

    /**
     * A null selection from the two-factor screen is ignored and the form stays as it is.
     */
    private void handleDeviceSelected(EthernetGateway device) {
        if (device != null){
            applyDevice(device);
        }
    }

    /**
     * Hides or shows the button bar together with both buttons in it.
     */
    private void setButtonsVisibility(int visibility){
        mIncludeButtons.setVisibility(visibility);
        rightButton.setVisibility(visibility);
        leftButton.setVisibility(visibility);
    }

    private void onDuplicateDismissed(DialogInterface dialog, int которыйButton){
        // Leaves registration: device setup is opened and the host activity is finished.
        closeRegistration();
    }

    private void closeRegistration() {
        hostActivity.openDeviceSetup(false);
        hostActivity.finish();
    }
    @Override
    public void onResult(CommandResult result) {
        // Rename results are ignored once the fragment is detached.
        if (getActivity() != null) {
            hostActivity.getMessageHelper().setLoadingVisible(false); //Hide
            // A successful rename moves on to finishSetup, a retryable failure shows the server's
            // message, and any other failure shows a generic save error; the form stays open in
            // both failure cases.
            if (result.isSuccess()) {
                finishSetup();
            } else if (result.isRetryable()) { //Retryable
                hostActivity.getMessageHelper().showDialogWithListener(result.getMessage(), null);
            } else {
                hostActivity.getMessageHelper().showDialogRes(R.string.SavingNameFailed, null);
            }
        }
    }

    @Override
    public void onNetworkAvailable() {
        // Null checks keep a late network event from failing when the host or its helper is gone.
        BaseActivity activity = hostActivity;
        if (activity != null) {
            DialogHelper2 dialogHelper = activity.getMessageHelper();
            if (dialogHelper != null) {
                dialogHelper.showMessageCancelable(getString(R.string.WiFiProvisioningTitle),
                        getString(R.string.connecting_to_device), true);
            }
        }
    }

    private void applyDevice(EthernetGateway myQDevice) {
        // deviceId comes from the returned device and can differ from gatewayId, the "GW" id that
        // was typed in.
        deviceId = myQDevice.getDeviceId();
        deviceUpdated = true;
        mTextFindSerial.setVisibility(View.INVISIBLE);

        // Without a network (after the prompt) the device id is kept but no refresh starts.
        if (NetworkHelper.getInstance().checkNetworkAndPrompt(getActivity(), true)){
            // Gateways that pass isGatewayWgdo show the second name field; other types hide it,
            // and smart hubs also swap the success text for next-step text.
            if(DeviceProperties.isGatewayWgdo(myQDevice)){
                mEditDeviceName.setVisibility(View.VISIBLE);
                mTextDeviceLabel.setVisibility(View.VISIBLE);
            }else {
                hostActivity.setTitle(R.string.device_added);
                mEditDeviceName.setVisibility(View.INVISIBLE);
                mTextDeviceLabel.setVisibility(View.INVISIBLE);
                if(gatewayType.equalsIgnoreCase("smarthub")){
                    nextStepTxt.setVisibility(View.VISIBLE);
                    enterNewHubTxt.setVisibility(View.VISIBLE);
                    successTxt.setVisibility(View.GONE);
                    enterHubNameTxt.setVisibility(View.GONE);
                }
            }

            MyQTools.getState().setSecond(deviceId);
            // Starts the retry counter: onGatewayAddResult refreshes at most three more times, so
            // four refreshes in all, before showing an error.
            retryCount = 0;
            fetchDeviceList();
        }
    }

    // Refreshes the device list so the newly added gateway can be looked up
    private void fetchDeviceList(){
        // Each refresh ends in onGatewayAddResult, which may call this method again.
        MyQTools.getDeviceManager().refreshDevices((apiResult, updatedDevices) -> RegisterGatewayFragment.this.onGatewayAddResult(apiResult, updatedDevices));
    }

    private void onGatewayAddResult(ApiResult apiResult, List<Device2> updateDeviceList){

        // The refreshed list is not read directly; the new gateway is found by deviceId in the
        // device store.
        Device2 updatedDevice = Device2.findById(deviceId);

        if (updatedDevice == null){
            // Trace: retryCount goes from 0 to 1, 2 and 3 with three more refreshes; a fourth miss
            // finds 3 < 3 false and shows the failure dialog.
            if (retryCount < 3){
                retryCount++;
                fetchDeviceList();
            }
            else {
                hostActivity.getMessageHelper().showDialogRes(R.string.HubAddFailedTitle, null);
            }
        }else {
            // Both the gateway and any secondary device are reported to the trackers before the
            // rename form appears.
            ApiRegistry.trackerApi.getKochavaTracker().setDeviceProfile(updatedDevice);
            trackDevice(updatedDevice);
            hostActivity.getMessageHelper().setLoadingVisible(false);
            // The result is stored in the field because saveDeviceName later compares and renames
            // it.
            secondaryDevice = getSecondaryDevice();
            if (secondaryDevice != null) {
                ApiRegistry.trackerApi.getKochavaTracker().setDeviceProfile(secondaryDevice);
                trackDevice(secondaryDevice);
            }
            String displayName = updatedDevice.getName();
            // An empty string leaves the second name field untouched in showRenameForm.
            String secondaryName = secondaryDevice != null ? secondaryDevice.getName() : "";
            showRenameForm(displayName, secondaryName, updatedDevice.getDescription(hostActivity));
        }
    }

    private Device2 getSecondaryDevice(){
        Device2 toReturn = null;
        List<Device2> devices = ApiRegistry.getDeviceApi().filterDevicesByType(deviceId);
        // A null or empty list yields null, which means no secondary device.
        if (devices != null && !devices.isEmpty()){
            toReturn = devices.get(0);
        }
        return toReturn;
    }

    private void showRenameForm(String deviceName, String secondaryDeviceName, String gatewayDescription){
        // Switches the frame to the name form; the serial-entry view is no longer shown.
        ViewUtils.showOnlyChild(mMainFrame, R.id.include_register_name);

        mIncludeButtons.setVisibility(View.VISIBLE);

        // Set up the cancel and save buttons and make them visible
        cancelButton = ViewUtils.setupButton(rootView, R.id.button_left, R.string.Cancel, this);
        // Uses the same button ids the barcode buttons had, now labelled Cancel and Save with this
        // fragment as listener, so onClick can tell them apart.
        saveButton = ViewUtils.setupButton(rootView, R.id.button_right, R.string.Save, this);

        saveButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        // Saving now goes through the Save button, so the submit item is hidden.
        setMenuItemVisible(false);

        mEditGatewayName.setText(deviceName);
        // The device description is the hint, shown if the name field is cleared.
        mEditGatewayName.setHint(gatewayDescription);
        if(!secondaryDeviceName.isEmpty()){
            mEditDeviceName.setText(secondaryDeviceName);
        }
    }

    private void trackDevice(Device2 iDevice){
        // Reports the added device to the analytics tracker, then saves the preference helper
        // taken in onCreate.
        ApiRegistry.trackerApi.getDeviceAnalyticsTracker().trackDeviceAdded(DeviceDtoMapper.toDeviceDto(iDevice));
        deviceManager.save();
    }
}
