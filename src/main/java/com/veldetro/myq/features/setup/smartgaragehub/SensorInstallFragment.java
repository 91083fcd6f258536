/*
 * One fragment class drives a series of sensor install screens, choosing the screen from the tag
 * it was added under, which onCreate stores in stepTag. That tag picks the layout in onCreateView,
 * the content in showStep once the view exists, the analytics screen, and the next screen on
 * click. Each next screen is a new instance of this class added under the next step's tag. Most
 * steps show a different image when DeviceTypes reports a chub gateway.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceTypes;
import com.veldetro.myq.features.setup.PairMotorFlowFragment;
import com.veldetro.myq.features.setup.SetupSensorFragment;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

/**
 * Fragment that shows the various instructions for installing the sensor.
 */
public class SensorInstallFragment extends SetupSensorFragment {
    /**
     * Must not be null, since the string switches and the equals checks throw on null. A tag that
     * matches none of the six steps shows nothing, and clicks then only log NEXT.
     */
    private String stepTag;
    private final AnalyticsApi analytics = ApiRegistry.trackerApi;

    /**
     * Called from onViewCreated, after onCreateView has chosen the layout. The install sensor and
     * top panel steps use this class's sensor helpers, which need the sensor layout; the other
     * steps use base class helpers on the device flow layout.
     */
    private void showStep(View tilesView) {
        switch (stepTag) {
            case "sgh_sensor_install_sensor":
                setTitleResource(R.string.install_sensor);

                // On a chub gateway the animated image replaces the static one and hides the image
                // info text. Otherwise a static image is shown with a red note under it.
                if (DeviceTypes.isChubGateway()) {
                    showAnimatedDeviceState(tilesView, R.string.install_sensor_instruction, R.drawable.chub_location_example_animation, R.string.Next);
                } else {
                    showStaticDeviceState(tilesView, R.string.install_sensor_instruction, R.drawable.sensor_garage_location_example, R.string.Next);
                    showImageInfo(tilesView, R.string.top_must_face_up, R.color.red_note);
                }
                break;

            case "sgh_sensor_attach_strips":
                setTitleResource(R.string.attach_strips);

                showMessageImageAndButton(tilesView, R.string.attach_strips_instruction,
                        DeviceTypes.isChubGateway() ? R.drawable.chub_sensor_strip_location : R.drawable.sensor_strips_location,
                        R.string.Next);
                break;

            case "sgh_sensor_top_panel":
                setTitleResource(R.string.top_panel);

                // On other gateways the static top panel image also gets a warning and blue image
                // info text.
                if (DeviceTypes.isChubGateway()) {
                    showAnimatedDeviceState(tilesView, R.string.chub_sensor_top_panel_instructions, R.drawable.chub_top_panel_animation, R.string.Next);
                } else {
                    showStaticDeviceState(tilesView, R.string.sensor_top_panel_instruction, R.drawable.sensor_garage_location, R.string.Next);
                    showWarning(tilesView, R.string.sensor_top_panel_warning);
                    showImageInfo(tilesView, R.string.select_location, R.color.electric_blue);
                }
                break;

            case "sgh_sensor_peel_other_side":
                setTitleResource(R.string.peel_other_side);

                showMessageImageAndButton(tilesView, R.string.peel_other_side_instruction,
                        DeviceTypes.isChubGateway() ? R.drawable.chub_sensor_peel_other_side : R.drawable.sensor_peel_other_side,
                        R.string.Next);
                break;

            case "sgh_sensor_adhesive_strips":
                setTitleResource(R.string.adhesive_strips);

                showMessageImageAndButton(tilesView, R.string.adhesive_strips_instruction,
                        DeviceTypes.isChubGateway() ? R.drawable.chub_sensor_peel_strips : R.drawable.sensor_peel_strips,
                        R.string.Next);
                // Only this step offers a link; onClick tells it apart from the next button by
                // view ID.
                showLink(tilesView, R.string.want_to_use_screws);
                break;

            case "sgh_sensor_mount_with_screws":
                setTitleResource(R.string.mount_with_screws);

                showMessageImageAndButton(tilesView, R.string.mount_with_screws_instruction,
                        DeviceTypes.isChubGateway() ? R.drawable.chub_sensor_mount_screws : R.drawable.sensor_mount_screws,
                        R.string.OK);
                break;
        }
    }

    @Override
    protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
        switch (stepTag) {
            case "sgh_sensor_install_sensor":
                return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_INSTALL_SENSOR;

            case "sgh_sensor_attach_strips":
                return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_INSTALL_SENSOR_ATTACH_STRIPS;

            case "sgh_sensor_top_panel":
                return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_INSTALL_SENSOR_TOP_PANEL;

            case "sgh_sensor_peel_other_side":
                return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_INSTALL_SENSOR_PEEL;

            case "sgh_sensor_adhesive_strips":
                return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_INSTALL_SENSOR_ADHESIVE;

            case "sgh_sensor_mount_with_screws":
                return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_INSTALL_SENSOR_SCREWS;

            default:
                return super.getAnalyticsScreen();
        }
    }

    @Override
    public void onClick(View source) {
        // Starts as NEXT, and only the screws link changes it; the event is logged after every
        // click, even when the tag matches no case.
        AnalyticsEvents.AnalyticsAction action = AnalyticsEvents.AnalyticsAction.NEXT;

        // Order with strips: top panel, adhesive strips, attach strips, peel other side, install
        // sensor, then motor pairing. Choosing screws goes adhesive strips, mount with screws,
        // install sensor. Only the adhesive strips step checks which view was clicked.
        switch (stepTag) {
            case "sgh_sensor_install_sensor":
                changeFragment2(PairMotorFlowFragment.newInstance(AddDeviceActivity.createPairToMotorSteps(null)), "sgh_pair_to_motor");
                break;

            case "sgh_sensor_attach_strips":
                changeFragment2(new SensorInstallFragment(), "sgh_sensor_peel_other_side");
                break;

            case "sgh_sensor_top_panel":
                changeFragment2(new SensorInstallFragment(), "sgh_sensor_adhesive_strips");
                break;

            case "sgh_sensor_peel_other_side":
            case "sgh_sensor_mount_with_screws":
                changeFragment2(new SensorInstallFragment(), "sgh_sensor_install_sensor");
                break;

            case "sgh_sensor_adhesive_strips":
                if (source.getId() == R.id.text_setup_link) {
                    action = AnalyticsEvents.AnalyticsAction.USE_SCREWS;
                    changeFragment2(new SensorInstallFragment(), "sgh_sensor_mount_with_screws");
                } else {
                    changeFragment2(new SensorInstallFragment(), "sgh_sensor_attach_strips");
                }
                break;
        }
        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTag gives the tag used when this fragment was added, which fixes the step for this
        // instance.
        stepTag = getTag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeUpButtonVisible(true);

        // The top panel and install sensor steps use the sensor layout of the parent,
        // the other steps use the device flow layout.
        if (stepTag.equals("sgh_sensor_top_panel") || stepTag.equals("sgh_sensor_install_sensor")) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            return inflater.inflate(R.layout.setup_device_flow, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Filling in the step here means both layout branches are handled the same way, once the
        // view is created.
        showStep(view);
    }
}
