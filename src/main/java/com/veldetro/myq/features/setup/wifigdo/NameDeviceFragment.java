/*
 * Lets the user name a newly provisioned device, then routes to the next setup screen based on the
 * result. Arguments built by newInstance set the header, hint, suggested name, back-button
 * visibility and analytics screen. onCreate fetches the activity-scoped view models, and
 * onCreateView reads the arguments and registers observers. Submitting a non-empty name calls
 * connectToGateway, and handleNameResult picks the PIN keypad, camera setup, a pro-dealer
 * activity, a key-eligibility check or the success screen. Eligibility and camera results come
 * back later through the observers, which open the promo, success, error or FAQ screens.
 */
package com.veldetro.myq.features.setup.wifigdo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseFragment;
import com.veldetro.myq.dialog.DeviceRemover;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.features.setup.SetupBaseActivity;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.SetupViewModel2;
import com.veldetro.myq.features.setup.SetupPinFragment;
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyPromoFragment;
import com.veldetro.myq.features.setup.amazonkey.SetupKeyViewModel;
import com.veldetro.myq.features.setup.cameras.SetupCameraViewModel;
import com.veldetro.myq.features.wifi.ProvisionErrorFragment2;
import com.veldetro.myq.features.wifi.ProvisionSuccessFragment;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.myq.view.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.utils.feature.FeatureFlags;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

public class NameDeviceFragment extends BaseFragment implements View.OnClickListener {
  /**
   * Static, so the count is shared by every instance of this fragment and outlives any one of
   * them. It counts Falcon camera failures in a row and goes back to 0 once the FAQ is shown.
   */
  private static int errorCount = 0;
  private final AnalyticsApi analytics = ApiRegistry.trackerApi;
  /**
   * Read once when the fragment is built. Its VKP alpha-2 flag gates the PIN keypad path in
   * handleNameResult.
   */
  private final FeatureFlags device = MyQTools.getFeatures();
  private SetupKeyViewModel accountViewModel;
  /**
   * Filled from the arguments in onCreateView. When it is null, getAnalyticsScreen falls back to
   * the base class screen.
   */
  private AnalyticsEvents.AnalyticsScreen screenOverride = null;
  private boolean showBackButton = false;
  private String headerText;
  private String defaultSuggestedName;
  private String textInputHint;
  private boolean showNameItButton;
  private SetupViewModel2 setupViewModel;
  private SetupCameraViewModel cameraViewModel;
  private WiFiSetupViewModel setupDevice;
  private EditText nameEditText;
  private ProgressBar progressBar;

  private void openNameIdeas() {
    String provisioningType = setupDevice.getProvisioningType();
    // The current provisioning type is passed on to the name ideas screen.
    Fragment fragment = GarageDoorNamesFragment.newInstance(provisioningType);
    changeFragment2(fragment, "garage_door_names");
  }

  private void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  private void submitName() {
    // The name is trimmed, so input made only of spaces counts as empty and shows the error
    // instead of calling the gateway.
    String name = nameEditText.getText().toString().trim();

    if (name.isEmpty()) {
      getBaseActivity().getMessageHelper().showMessage(
              getContext().getString(R.string.please_enter_a_name),
              getContext().getString(R.string.error)
      );
    } else {
      NameDeviceFragment self = this;
      // Each tap calls connectToGateway again and observes what it returns. The owner is the
      // fragment itself, not its view lifecycle.
      setupDevice.connectToGateway(name)
              .observe(this, response -> self.handleNameResult(response));
    }
  }

  private void onFalconProvisioned() {
    // Removal of the gateway starts first on every failure, whether the error screen or the FAQ
    // comes next.
    new DeviceRemover().startDeviceRemoval(setupDevice.getGatewaySerial(), getActivity());
    int i = errorCount;
    // A repeated failure opens the device FAQ instead of the error screen
    if (i > 0) {
      SetupBaseActivity setupBaseActivity = (SetupBaseActivity) getBaseActivity();
      // With no activity the FAQ is skipped, but the count is still reset.
      if (setupBaseActivity != null) {
        setupBaseActivity.showDeviceFaqForDevice("falcon wgdo");
      }
      errorCount = 0;
      return;
    }
    // Example: the first failure finds 0, stores 1 and shows the error screen; the next failure
    // finds 1, opens the FAQ and resets to 0.
    errorCount = i + 1;
    changeFragment2(new ProvisionErrorFragment2(), "falcon_camera_provision_error");
  }

  private void hideProgress() {
    progressBar.setVisibility(View.GONE);
  }

  /**
   * All three observers use the view lifecycle owner, so they go away with the view and the next
   * onCreateView adds them again. This must run after onCreate has set the view models.
   */
  private void observeViewModels() {
    NameDeviceFragment self = this;

    accountViewModel.getKeyEligible().observe(getViewLifecycleOwner(), keyEligible ->
            self.onProvisionComplete(keyEligible)
    );

    cameraViewModel.getConnectFailedLiveData().observe(getViewLifecycleOwner(), event ->
            self.onNamingFinished(event)
    );

    cameraViewModel.getSavedLiveData().observe(getViewLifecycleOwner(), linked ->
            self.onDeviceLinked(linked)
    );
  }

  private Boolean isVkpGateway() {
    // The provisioning type must not be null, since equals is called on it.
    return setupDevice.getProvisioningType().equals("vkpgateway");
  }

  /**
   * Reached when the key-eligibility check started in handleNameResult reports back. Open dialogs
   * are dismissed before navigating, and eligible is unboxed, so it must not be null.
   */
  private void onProvisionComplete(Boolean eligible) {
    getBaseActivity().getMessageHelper().dismissAllDialogs();

    String screenName;
    SetupBaseFragment fragment;

    if (eligible) {
      boolean isWifiGdo = setupDevice.getProvisioningType().equals("wifigdogateway");
      screenName = "device_setup_success_key_marketing";
      // The promo gets the group id of the WGDO tracker for "wifigdogateway" and of the WRJO
      // tracker for any other type; its second argument is always true.
      fragment = AmazonKeyPromoFragment.newInstance((isWifiGdo
              ? ApiRegistry.trackerApi.getWgdoSetupTracker()
              : ApiRegistry.trackerApi.getWrjoSetupTracker()).getGroupId(), true);
    } else {
      fragment = new ProvisionSuccessFragment();
      screenName = "device_provision_success";
    }

    changeFragment2(fragment, screenName);
  }

  /**
   * Reached from the camera view model's connect-failed event after startTendSetup. The Void
   * payload is ignored.
   */
  private void onNamingFinished(Void arg) {
    hideProgress();
    onFalconProvisioned();
  }

  /**
   * The linked value is not checked: any saved event hides progress and opens the success screen.
   */
  private void onDeviceLinked(Boolean linked) {
    hideProgress();
    String screenName = "device_provision_success";
    changeFragment2(new ProvisionSuccessFragment(), screenName);
  }

  private void showKeyboard() {
    ViewUtils.showKeyboard(nameEditText.getContext(), nameEditText);
  }

  private void handleNameResult(WiFiSetupViewModel.SetupResponse setupResponse) {
    // A null response does nothing.
    if (setupResponse != null) {
      if (setupResponse.isSuccess()) {
        // Order matters. A VKP gateway with Tend enabled goes to the PIN keypad even when it is a
        // Wi-Fi opener with a camera.
        if (isVkpGateway() && device.isVkpAlpha2Enabled()) {
          navigateToPinKeypad();
        } else if (setupDevice.isWgdoWithCamera()) {
          // Falcon gateways run Tend setup here with progress shown. The camera view model then
          // answers through onNamingFinished or onDeviceLinked. Other Wi-Fi openers with a camera
          // go to the camera setup screen.
          if (setupViewModel.isFalconGateway()) {
            cameraViewModel.setDeviceId(setupDevice.getGatewaySerial());
            showProgress();
            cameraViewModel.startTendSetup();
          } else {
            changeFragment2(new WgdoCameraFragment(), "wgdo_camera_setup");
          }
        } else {
          ProvisionSuccessFragment newInstance;
          String screenName = "device_provision_success";
          // For "wifigdogateway" or "wifirjo" the checks run in order: hub reachable goes to the
          // pro-dealer flow; hub setup pending with no scan pending goes to the on-tech flow; no
          // scan pending starts the eligibility check; otherwise the success screen is shown.
          // Example: hub unreachable, setup pending and scan pending passes all three checks and
          // shows success.
          if (setupDevice.getProvisioningType().equals("wifigdogateway") ||
                  setupDevice.getProvisioningType().equals("wifirjo")) {
            if (setupDevice.getHubReachable()) {
              Intent intent = new Intent(getActivity(), DeviceSetupActivity.class);
              intent.putExtra("pro_dealer_setup", true);
              intent.putExtra("pro_dealer_setup_complete", true);
              intent.putExtra("request_tag", "setup_amazon_key_linking_pro_flow");
              startActivity(intent);
              return;
            }
            if (setupDevice.getHubSetupPending() && !setupDevice.getScanPending()) {
              Intent intent = new Intent(getActivity(), DeviceSetupActivity.class);
              intent.putExtra("pro_dealer_setup_ontech", true);
              intent.putExtra("pro_dealer_setup_complete", true);
              intent.putExtra("request_tag", "setup_amazon_key_linking_pro_flow_ontech");
              startActivity(intent);
              return;
            }
            if (!setupDevice.getScanPending()) {
              getBaseActivity().getMessageHelper().dismissAllDialogs();
              // The eligible ZIP list comes from a string resource. The answer comes back through
              // getKeyEligible to onProvisionComplete.
              accountViewModel.checkKeyEligibilityMain(getString(R.string.key_by_amazon_eligible_zips));
              return;
            }
            newInstance = new ProvisionSuccessFragment();
          } else {
            newInstance = new ProvisionSuccessFragment();
          }
          changeFragment2(newInstance, screenName);
        }
      } else {
        // On failure the server message appears in a popup and the user stays here to try again.
        getBaseActivity().getMessageHelper().showInfoPopup(setupResponse.getMessage(), null);
      }
    }
  }

  /**
   * The only path that fills the arguments bundle, which onCreateView reads through
   * requireArguments. A fragment built any other way has no arguments and throws there. showNameIt
   * is unboxed when stored, so it must not be null.
   */
  public static Fragment newInstance(
          AnalyticsEvents.AnalyticsScreen analyticsScreen,
          boolean showBackOption,
          String header,
          String suggestedName,
          String hint,
          Boolean showNameIt) {

    Fragment nameDeviceFragment = new NameDeviceFragment();
    Bundle args = new Bundle();
    args.putSerializable("arg_analytics_screen_name", analyticsScreen);
    args.putBoolean("arg_show_back_button", showBackOption);
    args.putString("arg_header_text", header);
    args.putString("arg_default_suggested_name", suggestedName);
    args.putString("arg_text_input_hint", hint);
    args.putBoolean("arg_show_name_it_button", showNameIt);
    nameDeviceFragment.setArguments(args);
    return nameDeviceFragment;
  }

  private void navigateToPinKeypad() {
    Fragment fragment = new SetupPinFragment();
    changeFragment2(fragment, "create_pin_video_keypad");
  }

  private void requestNameFocus() {
    nameEditText.requestFocus();
    NameDeviceFragment self = this;
    // Focus is set at once, and the keyboard is shown 100 ms later on the looper of the calling
    // thread, which is the main thread when called from onCreateView.
    new Handler().postDelayed(() -> self.showKeyboard(), 100L);
  }

  @Override
  protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
    AnalyticsEvents.AnalyticsScreen screen = screenOverride;
    // A screen passed in the arguments takes priority over the base class screen.
    return screen == null ? super.getAnalyticsScreen() : screen;
  }

  @Override
  public void onClick(View view) {
    // Clicks are sorted by view id: Next logs and submits the name, and the name-it link logs and
    // opens the name ideas.
    int id = view.getId();

    if (id == R.id.button_next) {
      analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NEXT);
      submitName();
    } else if (id == R.id.text_name_it) {
      analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NAME_IDEAS);
      openNameIdeas();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setupDevice is set before the activity null check. With no base activity, the other three
    // view models stay null.
    setupDevice = SetupDeviceActivity.createSetupViewModel(getBaseActivity());

    if (getBaseActivity() != null) {
      // ViewModelProviders.of(activity) returns the activity-scoped instance, so other setup
      // fragments in the same activity share these view models.
      accountViewModel = ViewModelProviders.of(getBaseActivity()).get(SetupKeyViewModel.class);
      setupViewModel = ViewModelProviders.of(getBaseActivity()).get(SetupViewModel2.class);
      cameraViewModel = ViewModelProviders.of(getBaseActivity()).get(SetupCameraViewModel.class);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.setup_name_device, container, false);
    Bundle args = requireArguments();

    // The arguments are read here, not in onCreate, so they are applied again each time the view
    // is created. A missing name-it key defaults to visible and a missing back-button key to
    // hidden.
    screenOverride = (AnalyticsEvents.AnalyticsScreen) args.getSerializable("arg_analytics_screen_name");
    showBackButton = args.getBoolean("arg_show_back_button", false);
    headerText = args.getString("arg_header_text");
    defaultSuggestedName = args.getString("arg_default_suggested_name");
    textInputHint = args.getString("arg_text_input_hint");
    showNameItButton = args.getBoolean("arg_show_name_it_button", true);

    setActionBarVisible(true);
    setTitleResource(isVkpGateway() ? R.string.NameKeypad : R.string.Name);
    setHomeUpButtonVisible(showBackButton);

    nameEditText = (EditText) view.findViewById(R.id.edit_device_name);
    // MyQUtils.EMOJI_FILTER becomes the only input filter on the field.
    nameEditText.setFilters(new InputFilter[]{MyQUtils.EMOJI_FILTER});
    progressBar = (ProgressBar) view.findViewById(R.id.name_your_device_progress);
    Button nextButton = (Button) view.findViewById(R.id.button_next);

    String name = setupDevice.resolveHubName();
    // The hub name from the view model wins. Only when it is empty is the default suggestion used.
    String suggestedName = name.isEmpty() ? defaultSuggestedName : name;
    nameEditText.setText(suggestedName);
    ((TextInputLayout) view.findViewById(R.id.edit_device_name_layout)).setHint(textInputHint);

    nextButton.setOnClickListener(this);

    TextView nameItText = (TextView) view.findViewById(R.id.text_name_it);
    nameItText.setText(ViewUtils.capitalizeWords(requireActivity(), R.string.Not_sure_what_to_name));
    nameItText.setOnClickListener(this);

    // LiveData hands its latest value to a new observer once the observer is active, so a result
    // the shared view models already hold is delivered to this screen too.
    observeViewModels();

    ((TextView) view.findViewById(R.id.text_name_device)).setText(headerText);
    ViewUtils.setVisible(view.findViewById(R.id.text_name_it), showNameItButton);

    requestNameFocus();

    return view;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      setTitleResource(isVkpGateway() ? R.string.NameKeypad : R.string.Name);
      setHomeUpButtonVisible(showBackButton);
    }
  }
}
