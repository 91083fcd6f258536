/*
 * One class drives three install steps for a Wi-Fi opener: device power, locate wires and grab a
 * ladder. The step is chosen by the fragment tag it was added under. onCreate reads the tag and
 * arguments, showStepContent sets the title, message and image, getAnalyticsScreen maps the tag to
 * a screen, and onClick picks the next step and the tag to show it under. The tag carries the step
 * from one instance to the next. An unknown tag shows no step content, and Next only logs.
 */
package com.veldetro.myq.features.setup.wifigdo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

public class WifiGdoSetupStepFragment extends SetupBaseFragment {
  private final AnalyticsApi analytics = ApiRegistry.trackerApi;
  private WiFiSetupViewModel setupDevice;
  private String stepTag;
  private boolean fromRegisterGateway;
  private boolean showLedColorStatus;

  /**
   * Only the LED flag goes into the arguments. The step comes from the tag given to
   * changeFragment2, and from_register_gateway_fragment stays false.
   */
  public static Fragment newInstance(boolean z) {
    WifiGdoSetupStepFragment wifiGdoSetupStepFragment = new WifiGdoSetupStepFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("show_led_color_status", z);
    wifiGdoSetupStepFragment.setArguments(bundle);
    return wifiGdoSetupStepFragment;
  }

  private void showStepContent(View view) {
    if (getActivity() != null) {
      String str = null;
      setHomeUpButtonVisible(true);
      // stepTag must not be null, since a switch on a null String throws NullPointerException.
      switch (stepTag) {
        case "setup_wgdo_device_power":
          str = getString(R.string.device_power);
          setStepContent(view, R.string.unplug_gdo_device, R.drawable.power_up_gdo);
          break;
        case "setup_wgdo_locate_wires":
          str = getString(R.string.Locate_Wires);
          setStepContent(view, R.string.Locate_Wires_Msg, R.drawable.gdo_large);
          break;
        case "setup_wgdo_grab_ladder": {
          int messageRes;
          // With a connected hub, the ladder step hides Up and enables the exit menu from
          // onPrepareOptionsMenu. Without one, it uses the Okay title and a different message.
          // Both cases show the climbing warning.
          if (this.setupDevice.getHubConnected()) {
            setHomeUpButtonVisible(false);
            setHasOptionsMenu(true);
            str = getString(R.string.ladder);
            messageRes = R.string.ladder_msg;
          } else {
            str = getString(R.string.Okay);
            messageRes = R.string.try_grab_ladder_msg;
          }
          setStepContent(view, messageRes, R.drawable.ladder_large);
          showStepWarning(view, R.string.climb_ladder_warning);
          break;
        }
        default:
          break;
      }
      // When the screen is opened from the register-gateway flow, the custom title is left alone.
      // For an unknown tag, str stays null.
      if (!this.fromRegisterGateway) {
        setCustomTitle(str);
      }
    }
  }

  @Override
  protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
    switch (stepTag) {
      case "setup_wgdo_device_power":
        return AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_POWER_CYCLE_DEVICE;
      case "setup_wgdo_locate_wires":
        return AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_LOCATE_WIRES;
      case "setup_wgdo_grab_ladder":
        return AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_GRAB_A_LADDER;
      default:
        return super.getAnalyticsScreen();
    }
  }

  @Override
  public void onClick(View view) {
    if (getBaseActivity() != null) {
      analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NEXT);
      String str = "setup_wgdo_device_power";
      Fragment wifiGdoSetupStepFragment;
      // Next-step map: power gives a new instance under "setup_wgdo_locate_wires" through the
      // shared call at the end; locate wires opens the pull-down screen; ladder with a hub gives
      // locate wires; ladder without a hub gives locate wires if LED status is shown, else device
      // power.
      switch (stepTag) {
        case "setup_wgdo_device_power":
          // Built with the no-arg constructor, so it has no arguments and the next step's
          // showLedColorStatus is false.
          wifiGdoSetupStepFragment = new WifiGdoSetupStepFragment();
          break;
        case "setup_wgdo_locate_wires":
          // The pull-down screen starts in LED-status mode when LED status is shown, and otherwise
          // at finding the learn button.
          WgdoPullDownFragment fragment = WgdoPullDownFragment.createInstance(this.showLedColorStatus ? WgdoPullDownFragment.NavType.LED_COLOR_STATUS : WgdoPullDownFragment.NavType.FIND_LEARN_BUTTON);
          changeFragment2(fragment, "setup_wgdo_pull_down");
          return;
        case "setup_wgdo_grab_ladder":
          if (this.setupDevice.getHubConnected()) {
            // newInstance carries the LED flag on to the next step.
            wifiGdoSetupStepFragment = newInstance(this.showLedColorStatus);
            break;
          }
          // Without a connected hub the next step depends on whether LED status is shown
          String str2;
          if (this.showLedColorStatus) {
            str2 = "setup_wgdo_locate_wires";
          } else {
            str2 = str;
          }
          changeFragment2(newInstance(this.showLedColorStatus), str2);
          return;
        default:
          return;
      }
      changeFragment2(wifiGdoSetupStepFragment, "setup_wgdo_locate_wires");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getTag returns the tag the fragment was added under. Every step decision in this class
    // depends on it.
    this.stepTag = getTag();
    if (getArguments() != null) {
      this.fromRegisterGateway = getArguments().getBoolean("from_register_gateway_fragment", false);
      this.showLedColorStatus = getArguments().getBoolean("show_led_color_status", false);
    }
    this.setupDevice = SetupDeviceActivity.createSetupViewModel(requireBaseActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View onCreateView = super.onCreateView(inflater, container, savedInstanceState);
    setActionBarVisible(true);
    showStepContent(onCreateView);
    return onCreateView;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Android calls this only for fragments that called setHasOptionsMenu(true), which here
    // happens only on the ladder step with a connected hub. The menu is cleared first so only the
    // exit item shows.
    menu.clear();
    new MenuInflater(getBaseActivity()).inflate(R.menu.menu_exit, menu);
  }
}
