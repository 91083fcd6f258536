/*
 * Shows the device types that can be added to the gateway whose id is the first value of the
 * shared MyQTools state. onCreateView loads that gateway, reads four profile flags and wires or
 * reveals rows to match. onClick logs the tap and routes to the activity's learn explanation, the
 * lock chooser or gateway registration, then hands the chosen name to the activity. If the gateway
 * or the view is missing, a failure dialog appears whose two buttons both go back.
 */
package com.veldetro.myq.features.places.devices;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseHeaderFragment;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.bhub.ChooseLockFragment;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.devices.EthernetGateway;
import myq.sdk.data.model.devices.property.DeviceProperties;
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.external.api.ProfileApi;
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker;

public class AddDeviceSelectionFragment extends BaseHeaderFragment {

  /**
   * Comes from ApiRegistry.trackerApi in the constructor, and supplies analytics20.
   */
  private final AnalyticsApi api;
  private final DeviceAnalyticsTracker analytics20;
  /**
   * Filled in onCreateView; the door sensor, light, commercial door and lock rows stay null when
   * their visibility conditions fail, and onClick then never matches them.
   */
  private View gdoRow, gateRow, ledRow, lightRow, doorSensorRow, commercialDoorRow, lockRow;
  /**
   * The gateway looked up in onCreateView; onClick shadows this name with a local String.
   */
  private Device2 device;
  /**
   * Set in onCreateView; onClick, registerGateway and both dialog handlers depend on it, so they
   * must not run before the view is created.
   */
  private AddDeviceActivity activity;

  public AddDeviceSelectionFragment() {
    this.api = ApiRegistry.trackerApi;
    this.analytics20 = api.getDeviceAnalyticsTracker();
  }

  /**
   * Negative button of the failure dialog; it leaves the screen the same way as the positive one.
   */
  private void onDialogNegativeClick(DialogInterface dialogInterface, int i) {
    activity.onBackPressed();
  }

  @Override
  protected AnalyticsScreen getAnalyticsScreen() {
    return AnalyticsScreen.DEVICE_MANAGEMENT_ADD_EPD;
  }

  /**
   * Setup a device type row.
   *
   * @param row  the layout that represents the row.
   * @param resId a resource id of a string
   */
  private void setupRow(View row, @StringRes int resId) {
    // The row layout must contain an item_title TextView, otherwise findViewById returns null and
    // setText fails.
    TextView txName = row.findViewById(R.id.item_title);
    txName.setText(resId);
    // Add clicklistener to proceed to the associated page
    row.setOnClickListener(this);
  }

  /**
   * Rows are matched by identity against the fields. The lock row, and any view that matches no
   * row, leave the local name null, so setDeviceChoice receives null.
   */
  @Override
  public void onClick(View v) {
    // handle device type row clicks
    String device = null;
    if (v == doorSensorRow) {
      api.logSimpleEvent(AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.ADD_DOOR_SENSOR);
      device = activity.getString(R.string.door_sensor);
      analytics20.trackDeviceSearch("Door Sensor");
      // The door sensor row does not go straight to a learn explanation; registerGateway picks the
      // next screen from the gateway's serial.
      registerGateway();
    } else if (v == gdoRow) {
      api.logSimpleEvent(AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.ADD_GDO);
      device = activity.getString(R.string.GarageDoor);
      analytics20.trackDeviceSearch("garagedooropener");
      activity.showLearnExplanation(GatewayDeviceType.GDO, false, false);
    } else if (v == lightRow) {
      api.logSimpleEvent(AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.ADD_LIGHT);
      device = activity.getString(R.string.Lamp);
      analytics20.trackDeviceSearch("lamp");
      activity.showLearnExplanation(GatewayDeviceType.LAMP, false, false);
    } else if (v == gateRow) {
      api.logSimpleEvent(AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.ADD_GATE);
      device = activity.getString(R.string.GateOperator);
      analytics20.trackDeviceSearch("gate");
      activity.showLearnExplanation(GatewayDeviceType.GATE, false, false);
    } else if (v == commercialDoorRow) {
      api.logSimpleEvent(AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.ADD_CDO);
      device = activity.getString(R.string.commercial_door_operator);
      analytics20.trackDeviceSearch("commercialdooropener");
      activity.showLearnExplanation(GatewayDeviceType.CDO, false, false);
    } else if (v == ledRow) {
      api.logSimpleEvent(AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.ADD_LED_LIGHT);
      device = activity.getString(R.string.LedRemoteLight);
      analytics20.trackDeviceSearch("remote_light");
      activity.showLearnExplanation(GatewayDeviceType.LED_LIGHT, false, false);
    } else if (v == lockRow) {
      api.logSimpleEvent(AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.ADD_LOCK);
      analytics20.trackDeviceSearch("locks");
      // Locks use their own flow: this replaces the fragment with ChooseLockFragment under the tag
      // bhub_choose_lock.
      replaceFragment2(new ChooseLockFragment(), "bhub_choose_lock");
    }
    // Runs after the routing call for every click, including when the name is null.
    activity.setDeviceChoice(device);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    // The base header view is built first; the content layout is attached to it below.
    View v = super.onCreateView(inflater, container, savedState);



    // get device
    device = Device2.findById(MyQTools.getState().getFirst());

    // profile flags that decide which rows are shown
    final ProfileApi profileApi = ApiRegistry.profileApi;
    // All four flags are read once per view creation and only decide which optional rows are
    // revealed below.
    boolean active = profileApi.isUsaOrCanada();
    boolean emailMissing = profileApi.isEnabled();
    boolean ready = profileApi.isReady();
    boolean locked = profileApi.isLocked();

    // set the content/actionbar
    setContentLayout(R.layout.devices_add_device_selection);
    getActivity().setTitle(R.string.AddNewDeviceNavLabel);
    // The host must be an AddDeviceActivity, otherwise this cast throws ClassCastException.
    activity = (AddDeviceActivity) getActivity();

    // With no gateway or no view, no rows are wired and only the failure dialog is shown.
    if (device == null || v == null) {
      activity.getMessageHelper().showDialogWithButtons(0, R.string.DeviceAddFailed, R.string.Cancel, R.string.OK,
              this::onDialogPositiveClick, this::onDialogNegativeClick);
    }
    else {
      // Setup all of the device type rows
      gdoRow = v.findViewById(R.id.include_gdo_row);
      // The garage door, gate and LED rows are wired whatever the profile flags are.
      setupRow(gdoRow, R.string.myQGarageDoor);
      gateRow = v.findViewById(R.id.include_gate_row);
      setupRow(gateRow, R.string.GateOperator);

      ledRow = v.findViewById(R.id.include_remote_led_row);
      setupRow(ledRow, R.string.LedRemoteLight);

      // Door sensor and light rows need both ready and locked to be false. The door sensor row
      // becomes visible only for a gateway hub or a smart hub gateway.
      if(!ready && !locked) {
        doorSensorRow = v.findViewById(R.id.include_door_sensor_row);
        setupRow(doorSensorRow, R.string.door_sensor);
        // The door sensor row is wired even when it stays hidden; it becomes visible only for
        // these two hub types.
        if (DeviceProperties.isGatewayHub(device) || DeviceProperties.isSmartHubGateway(device)) {
          doorSensorRow.setVisibility(View.VISIBLE);
        }
        lightRow = v.findViewById(R.id.include_light_row);
        setupRow(lightRow, R.string.LightControlNew);
        lightRow.setVisibility(View.VISIBLE);
      }
      // The commercial door row depends only on ready, unlike the light row, which also needs
      // locked to be false.
      if(!ready){
        commercialDoorRow = v.findViewById(R.id.include_cdo_row);
        setupRow(commercialDoorRow, R.string.commercial_door_operator);
        commercialDoorRow.setVisibility(View.VISIBLE);
      }

      // The gateway is cast to EthernetGateway, so a device of another class throws here. The lock
      // row also needs a bootloader and active or emailMissing to be true.
      if(((EthernetGateway) device).hasBootloader() && (active || emailMissing)){
        lockRow = v.findViewById(R.id.include_lock_row);
        setupRow(lockRow, R.string.Lock);
        lockRow.setVisibility(View.VISIBLE);
      }
    }
    return v;
  }

  private void registerGateway() {
    // Looks the gateway up again from the first state value instead of using the device field.
    Device2 device2 = Device2.findById(MyQTools.getState().getFirst());
    String serial = device2.getSerialNumber();
    // Takes the first four characters of the serial, so the serial must be at least four
    // characters long or substring throws.
    String toCheck = serial.substring(0, 4);

    // Hides the loading indicator before moving to the next screen.
    activity.getMessageHelper().setLoadingVisible(false);
    // For example, a serial starting GW81 matches and shows the garage door explanation, while
    // GW03 falls through to hub setup.
    if (toCheck.equals("GW00") || toCheck.equals("GW01") || toCheck.equals("GW02") || toCheck.equals("GW80") || toCheck.equals("GW81")) {
      activity.showLearnExplanation(GatewayDeviceType.GDO, false, false);
    }
    else {
      ApiRegistry.trackerApi.getHubSetupTracker().trackWorkflowStarted(device2.getSerialNumber());
      // Clears the second state value before the remove-sensor flow starts; it is tracked as a hub
      // setup workflow just above.
      MyQTools.getState().setSecond("");
      activity.showRemoveSensorTabInitial();
    }
  }

  /**
   * Positive button of the failure dialog; it also goes back.
   */
  private void onDialogPositiveClick(DialogInterface dialogInterface, int i) {
    activity.onBackPressed();
  }

}
