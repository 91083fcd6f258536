/*
 * Explains that the device needs Wi-Fi, showing an image that depends on the provisioning type,
 * and goes back when OK is pressed. The view model is fetched in onAttach, before
 * getAnalyticsScreen and onCreateView read its provisioning type.
 */
package com.veldetro.myq.features.setup.wifigdo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

public class WifiLogoSetupFragment extends SetupBaseFragment {
  private final AnalyticsApi analytics = ApiRegistry.trackerApi;
  private WiFiSetupViewModel setupDevice;

  @Override
  public AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
    // Only "wifigdogateway" maps to the WGDO screen. Any other type, "wifirjo" included, reports
    // the WRJO screen.
    return setupDevice.getProvisioningType().equals("wifigdogateway")
            ? AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_WIFI_LOGO
            : AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_WIFI_LOGO;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    setupDevice = SetupDeviceActivity.createSetupViewModel(getBaseActivity());
  }

  @Override
  public void onClick(View view) {
    // Only the Next button logs OK and pops the back stack. Other clicks go to the base class
    // handler.
    if (view.getId() == R.id.button_setup_next) {
      analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.OK);
      popBackStack();
    } else {
      super.onClick(view);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    setCustomTitle(getString(R.string.WiFi));
    setupContent(
            view,
            R.string.GDO_WiFi_Needed,
            setupDevice.getProvisioningType().equals("wifirjo")
                    ? R.drawable.rjo_wifi
                    : R.drawable.gdo_wifi,
            R.string.OK
    );
    return view;
  }
}
