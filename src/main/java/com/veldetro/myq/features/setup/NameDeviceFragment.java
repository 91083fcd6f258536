/*
 * Collects a name for a device during setup and hands it to an activity-scoped
 * DeviceSetupViewModel. The user is then routed onward as that view model emits signals. The host
 * must be an AddDeviceActivity: onCreate takes that activity's view model and Wi-Fi setup state,
 * and onCreateView builds the form, prefills it from the device whose serial was set through
 * setDeviceSerial, and subscribes to the signals. Confirming starts a save by serial, and the
 * resulting signals lead to a gateway-name save, the install video, the second sensor screen or
 * the end of setup. The device API connection is reopened on resume and closed on stop.
 */
package com.veldetro.myq.features.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubInstallHubVideoActivity;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubSecondSensorFragment;
import com.veldetro.myq.features.setup.wifigdo.GarageDoorNamesFragment;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.myq.view.ViewUtils;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen;
import myq.sdk.external.api.AnalyticsApi;

public class NameDeviceFragment extends SetupBaseFragment {
    private EditText nameEditText;
    /**
     * Serial of the device being named. It must be set through setDeviceSerial before the view is
     * created so onCreateView can look the device up, and it is passed to every saveDeviceName
     * call.
     */
    private String mDeviceSerial;

    private final AnalyticsApi analytics = ApiRegistry.analyticsApi;
    /**
     * Host activity, cast in onCreate. Its skip-hub and pro-dealer flags choose the route after
     * naming, and it stays null if the fragment had no activity at onCreate.
     */
    private AddDeviceActivity addDeviceActivity;
    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with other fragments of the
     * same AddDeviceActivity rather than tied to this fragment.
     */
    private DeviceSetupViewModel nameDeviceViewModel;
    /**
     * Shared Wi-Fi setup state; here only its provisioning type is read, to build the name ideas
     * screen.
     */
    private WiFiSetupViewModel setupState;

    /**
     * Observers follow the view lifecycle and are registered again on each onCreateView. The
     * handler decides the next step: success saves the gateway name, the saved signal goes to the
     * install video or finishes, the error message's text is shown as an error, and failure
     * moves to the second sensor.
     */
    private void observeViewModel() {
        nameDeviceViewModel.getSuccessSignal().observe(getViewLifecycleOwner(), this::onSaveNameRequested);
        nameDeviceViewModel.getSavedSignal().observe(getViewLifecycleOwner(), this::onHubSetupRequested);
        nameDeviceViewModel.getEmptyNameSignal().observe(getViewLifecycleOwner(), this::onEmptyNameError);
        nameDeviceViewModel.getErrorMessage().observe(getViewLifecycleOwner(), this::showNameError);
        nameDeviceViewModel.getFailureSignal().observe(getViewLifecycleOwner(), this::onNameSaved);
    }

    /**
     * Reads and trims the field again at signal time, so the gateway name is whatever the field
     * holds when the success signal arrives.
     */
    private void onSaveNameRequested(Void empty) {
        updateDeviceName();
    }
    private void onHubSetupRequested(Void empty) {
        navigateAfterNaming();
    }
    private void onEmptyNameError(Void empty) {
        getBaseActivity().getMessageHelper().showInfoPopup(getString(R.string.EmptyDeviceNameErrorMessage), null);
    }
    private void showNameError(String errorText) {
        getBaseActivity().getMessageHelper().showInfoPopup(errorText, null);
    }
    private void onNameSaved(Void empty) {
        navigateToSecondSensor();
    }

    /**
     * Any of the three activity flags ends the flow without the install video. Otherwise the video
     * activity starts only while a base activity is still attached, and nothing happens if it is
     * not.
     */
    private void navigateAfterNaming() {
        if (addDeviceActivity.isSkipHubInstall() || addDeviceActivity.isProDealerSetup() || addDeviceActivity.isProDealerSetupOntech()) {
            finishSetupFlow();
        }
        else if (getBaseActivity() != null) {
            startActivity(new Intent(getBaseActivity(), SmartHubInstallHubVideoActivity.class));
        }
    }

    private void openNameIdeas() {
        GarageDoorNamesFragment garageDoorNamesFragment = GarageDoorNamesFragment.newInstance(setupState.getProvisioningType());
        changeFragment2(garageDoorNamesFragment, "garage_door_names");
    }

    /**
     * Example: a plain setup shows the second sensor screen, while a pro-dealer or Ontech
     * pro-dealer setup goes to finishSetupFlow instead.
     */
    private void navigateToSecondSensor() {
        if (!addDeviceActivity.isProDealerSetup() && !addDeviceActivity.isProDealerSetupOntech()) {
            changeFragment2(new SmartHubSecondSensorFragment(), "sgh_second_sensor");
        } else {
            finishSetupFlow();
        }
    }

    /**
     * Builds one Intent per case. The pro-dealer flag is tested first, so it wins when both
     * pro-dealer flags are set. The Ontech branch applies only while the alternate Ontech flag is
     * off; with it on, control reaches the default branch.
     */
    private void finishSetupFlow()
    {
        Intent intent;
        if (addDeviceActivity.isProDealerSetup()) {
            intent = new Intent(getActivity(), DeviceSetupActivity.class);
            intent.putExtra("pro_dealer_setup", true);
            intent.putExtra("pro_dealer_setup_complete", true);
            intent.putExtra("request_tag", "setup_amazon_key_linking_pro_flow");
        } else if (addDeviceActivity.isProDealerSetupOntech() && !addDeviceActivity.isAlternateProDealerSetupOntech()) {
            intent = new Intent(getActivity(), DeviceSetupActivity.class);
            intent.putExtra("pro_dealer_setup_ontech", true);
            intent.putExtra("pro_dealer_setup_complete", true);
            intent.putExtra("request_tag", "setup_amazon_key_linking_pro_flow_ontech");
        } else {

            // Uses the cached host as Context and starts the activity before returning early, so
            // the shared startActivity below is never reached for this case.
            intent = new Intent(addDeviceActivity, SetupDeviceActivity.class);
            intent.putExtra("request_tag", "setup_device_success");
            startActivity(intent);
            return;
        }
        startActivity(intent);
    }

    /**
     * Hides the keyboard first, then trims the text, so "  Garage  " is saved as "Garage" and a
     * field of only spaces arrives as an empty string. The outcome comes back through the observed
     * signals, not a return value.
     */
    private void saveDeviceName() {
        getBaseActivity().dismissKeyboard();

        String deviceName = nameEditText.getText().toString().trim();
        this.nameDeviceViewModel.saveDeviceName(mDeviceSerial, deviceName);

    }

    private void updateDeviceName() {
        String deviceName = nameEditText.getText().toString().trim();
        nameDeviceViewModel.saveGatewayName(deviceName);
    }

    public void setDeviceSerial(String deviceSerial) {
        mDeviceSerial = deviceSerial;
    }

    @Override
    protected AnalyticsScreen getAnalyticsScreen() {
        return AnalyticsScreen.SMARTHUB_SETUP_NAME_DEVICE;
    }

    /**
     * Only the confirm button and the name-ideas link are handled. Each logs its analytics action
     * before acting, and other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:
                analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.CONFIRM_NAME);
                saveDeviceName();
                break;

            case R.id.text_name_it:
                analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.NAME_IDEAS);
                openNameIdeas();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity type.
        addDeviceActivity = (AddDeviceActivity) getActivity();
        // Without an activity both view models stay null, and observeViewModel in onCreateView
        // would then dereference null.
        if(addDeviceActivity != null) {
            nameDeviceViewModel = androidx.lifecycle.ViewModelProviders.of(addDeviceActivity).get(DeviceSetupViewModel.class);
            setupState = SetupDeviceActivity.createSetupViewModel(addDeviceActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setup_name_device, container, false);

        // Setup title
        setTitleResource(R.string.Name);
        setHomeUpButtonVisible(false);

        TextView textName = view.findViewById(R.id.text_name_device);
        textName.setText(R.string.name_garage_message);

        nameEditText = view.findViewById(R.id.edit_device_name);
        // setFilters replaces any filters the layout declared, so MyQUtils.EMOJI_FILTER is the
        // only filter on the field.
        nameEditText.setFilters(new InputFilter[]{MyQUtils.EMOJI_FILTER});
        view.findViewById(R.id.button_next).setOnClickListener(this);

        // The field is prefilled only when a Device2 with the stored serial is found; otherwise it
        // keeps what the layout gives it.
        Device2 device = Device2.findById(mDeviceSerial);
        if (device != null) {
            nameEditText.setText(device.getName());
        }

        TextView nameIt = view.findViewById(R.id.text_name_it);
        nameIt.setText(ViewUtils.capitalizeWords(getBaseActivity(), R.string.Not_sure_what_to_name));
        nameIt.setOnClickListener(this);
        // Subscribes only after nameEditText is assigned, since the handlers read it.
        observeViewModel();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding does not recreate the view, so when the fragment is shown again the title and up
        // button are set here rather than in onCreateView.
        if (!hidden) {
            setTitleResource(R.string.Name);
            setHomeUpButtonVisible(false);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The connection is reopened each time the fragment resumes and closed in onStop, so it is
        // held only while the screen is in use.
        ApiRegistry.getDeviceApi().reconnect();
    }
    @Override
    public void onStop() {
        super.onStop();
        ApiRegistry.getDeviceApi().disconnect();
    }
}
