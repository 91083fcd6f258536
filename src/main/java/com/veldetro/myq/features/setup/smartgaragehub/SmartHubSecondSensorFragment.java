/*
 * After the first sensor is set up, this screen offers two ways on: continue to the hub
 * installation video, or pair a second sensor. One onClick handler tells the two views apart by
 * comparing the clicked view with the references stored in onCreateView, so those fields must be
 * set before any click arrives. Only the second-sensor path logs an analytics event.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseFragment;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

public class SmartHubSecondSensorFragment extends BaseFragment implements View.OnClickListener {
  private TextView linkText;
  private Button nextButton;
  private final AnalyticsApi analytics = ApiRegistry.trackerApi;

  public SmartHubSecondSensorFragment() {
  }

  @Override
  protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
    return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_SECOND_SENSOR;
  }

  @Override
  public void onClick(View view) {
    // The clicked view is compared by identity with the stored views. A click from any other view
    // does nothing.
    if (view == nextButton) {
      // Next leaves this fragment flow and starts a separate activity rather than changing
      // fragments.
      startActivity(new Intent(getBaseActivity(), SmartHubInstallHubVideoActivity.class));
    } else if (view == linkText) {
      analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.PAIR_SECOND_SENSOR);
      // Goes on to the remove-tab step under the tag "sgh_remove_tab_sensor".
      changeFragment2(new RemoveTabFragment(), "sgh_remove_tab_sensor");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_smart_hub_second_sensor, container, false);
    setTitleResource(R.string.second_sensor);
    // Up navigation is hidden on this screen, so the user moves on only through the two choices.
    setHomeUpButtonVisible(false);
    nextButton = (Button) view.findViewById(R.id.button_setup_next);
    nextButton.setOnClickListener(this);
    linkText = (TextView) view.findViewById(R.id.text_setup_link);
    linkText.setOnClickListener(this);
    return view;
  }
}
