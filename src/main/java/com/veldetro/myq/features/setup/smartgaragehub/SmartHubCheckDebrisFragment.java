/*
 * Shows a setup help step that asks the user to remove the battery and check for debris, then goes
 * back when OK is pressed. The layout and click wiring come from SetupBaseFragment: onCreateView
 * fills the base layout with a title, a message, artwork and a button label, and onClick logs an
 * analytics event and pops the back stack.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DeviceTypes;
import com.veldetro.myq.features.setup.SetupBaseFragment;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

public class SmartHubCheckDebrisFragment extends SetupBaseFragment {
  private final AnalyticsApi analytics = ApiRegistry.trackerApi;

  public SmartHubCheckDebrisFragment() {
  }

  @Override
  protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
    return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_CHECK_FOR_DEBRIS;
  }

  @Override
  public void onClick(View view) {
    // No view id is checked, so every click routed to this handler logs OK and returns to the
    // previous screen.
    analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.OK);
    popBackStack();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    setTitleResource(R.string.check_debris);
    // Only the artwork depends on DeviceTypes.isChubGateway(). The message and the OK label are
    // the same either way.
    setupContent(view, R.string.remove_battery_check_for_debris,
            DeviceTypes.isChubGateway() ? R.drawable.chub_check_debris_sensor : R.drawable.check_debris_sensor,
            R.string.OK);
    return view;
  }
}
