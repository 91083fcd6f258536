/*
 * Guides the user through putting a device into learn mode, using one of three pages chosen from
 * the fragment arguments: a sensor page, a gate follow-up explanation page, or the general page
 * with instructions and a picture for the device type. Every path ends in a call on the hosting
 * AddDeviceActivity, so the host must be that class or the cast fails.
 */
package com.veldetro.myq.features.places.devices

import com.veldetro.myq.features.places.isCommercialUser
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.method.DoorControlApi
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType

/**
 * Instructs the user on how to put the device into learn mode
 */
class DeviceLearnFragment : BaseHeaderFragment() {

    // Hosting activity
    private lateinit var addDeviceActivity: AddDeviceActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Reference the hosting activity so that we can garner anything that we need from it
        addDeviceActivity = activity as AddDeviceActivity

        // Update some fields in the base and then load up this view's layout
        addDeviceActivity.setTitle(R.string.AddNewDeviceNavLabel)
        val arguments = requireArguments()
        // The argument is a GatewayDeviceType ordinal. A missing key reads as 0, which is the
        // first constant, and a value outside the enum throws ArrayIndexOutOfBoundsException.
        val deviceType = GatewayDeviceType.values()[arguments.getInt("learning_device")]

        // Gate explanation layout when requested by the arguments
        val showExplanationLastTime = arguments.getBoolean("gdo_explanation1", false)
        // A true flag shows the gate follow-up page, which gets the explanation layout and skips
        // the per-type instructions.
        if (showExplanationLastTime) {
            setContentLayout(R.layout.fragment_learn_explanation_gate)
            // Only outside the US and Canada is the layout's default text swapped for the
            // international wording.
            if (!ApiRegistry.profileApi.isUsaOrCanada) {
                val gateText = contentView.findViewById<TextView>(R.id.fragment_learn_explanation_gate_text)
                gateText.setText(R.string.GateLearnInstructionsInternational2)
            }
        } else if (deviceType == GatewayDeviceType.SENSOR) {
            // Returning early skips showRightButton and the listener below, so the sensor page has
            // no header Next button and starts learning from onClick instead.
            setContentLayout(R.layout.setup_device_flow)
            addSensorSetup(contentView)
            return view
        } else {
            setContentLayout(R.layout.fragment_learn_explanation)
        }
        showRightButton(R.string.Next)

        // Set up the learn instructions for the device type
        if (!showExplanationLastTime) {
            setupLearnInstructions(deviceType, rightButton)
        }

        // Send them to the next page when the right button is selected
        if (deviceType != GatewayDeviceType.GATE || showExplanationLastTime) rightButton.setOnClickListener { view1: View? -> addDeviceActivity.showLearnDevice(deviceType) }
        return view
    }

    private fun setupLearnInstructions(deviceType: GatewayDeviceType, rb: Button?) {
        // Set up the instructions and learn image based on the device type
        val instructionsText = contentView.findViewById<TextView>(R.id.add_intro_text)
        instructionsText.setText(R.string.WalkUpToYourDeviceAndLocateItsLearn)
        val learnImage = contentView.findViewById<ImageView>(R.id.learn_image)
        var imageResId: Int
        // Any other type, SENSOR included, throws here, but onCreateView never sends SENSOR here
        // because that branch returns first.
        when (deviceType) {
            GatewayDeviceType.GDO -> {
                val deviceName = getString(R.string.GarageDoor)
                val resetButtonName = getString(R.string.LearnButton)
                instructionsText.text = getString(R.string.WalkUpToYour_AndLocateItsLearn, deviceName, resetButtonName)
                imageResId = DeviceTypes.getGdoLearnImageRes()
                learnImage.setImageResource(imageResId)
            }
            GatewayDeviceType.LAMP -> {
                instructionsText.setText(R.string.WalkUpToYourRemoteLightAndLocateItsLearn)
                imageResId = R.drawable.learnimage_lights
                learnImage.setImageResource(imageResId)
            }
            GatewayDeviceType.GATE -> {
                val isGateInternational = !ApiRegistry.profileApi.isUsaOrCanada
                instructionsText.setText(if (isGateInternational) R.string.GateLearnInstructionsInternational1 else R.string.WalkUpToYourGateOperatorAndLocateItsReset)
                imageResId = if (isGateInternational) R.drawable.learnimage_gates_international else R.drawable.learnimage_gates
                learnImage.setImageResource(imageResId)
            }
            GatewayDeviceType.CDO -> {
                val cdoName = getString(R.string.commercial_door_operator)
                val cdoLearnButtonName = getString(R.string.RadioButton)
                instructionsText.text = getString(R.string.WalkUpToYour_AndLocateItsLearn, cdoName, cdoLearnButtonName)
                learnImage.setImageResource(DeviceTypes.getLearnImageRes(deviceType))
                // isCommercialUser is true when any device is a CommercialDoorOperatorDevice, and
                // only then are three more operator pictures shown.
                if (ApiRegistry.profileApi.isCommercialUser()) {
                    contentView.findViewById<ImageView>(R.id.learn_image_cdo_two).visibility = View.VISIBLE
                    contentView.findViewById<ImageView>(R.id.learn_image_cdo_three).visibility = View.VISIBLE
                    contentView.findViewById<ImageView>(R.id.learn_image_cdo_four).visibility = View.VISIBLE
                }
            }
            GatewayDeviceType.LED_LIGHT -> {
                instructionsText.text = getString(R.string.PressLearnInstructions, getString(R.string.LedRemoteLight))
                imageResId = R.drawable.learnimage_ledlight
                learnImage.setImageResource(imageResId)
            }
            else -> throw IllegalStateException("Unhandled device type!")
        }

        // Hide the motor or wall unit text if its not needed
        val teachingMotorOrWallUnitText = contentView.findViewById<View>(R.id.motor_or_wall_unit)
        // The motor or wall unit hint stays visible only for a garage door opener on an account
        // with no commercial door operator.
        if (deviceType != GatewayDeviceType.GDO || ApiRegistry.profileApi.isCommercialUser()) {
            teachingMotorOrWallUnitText.visibility = View.GONE
        }

        // For gates, the next button opens the follow-up explanation
        if (deviceType == GatewayDeviceType.GATE) {
            // For gates, this replaces the usual Next action with the activity's explanation page.
            // rb is dereferenced only here.
            rb!!.setOnClickListener { view1: View? -> addDeviceActivity.showLearnExplanation(deviceType, true, false) }
        }
    }

    /**
     * Sets the sensor title and shows the locate button.
     */
    private fun addSensorSetup(view: View) {
        setTitleResource(R.string.add_door_sensor)
        showStaticStep(view, R.string.locate_button, R.drawable.hub_button)
    }

    /**
     * Requests sensor learning mode and displays the next view if successful.
     */
    private fun startSensorLearning() {
        // Each listener outcome hides this indicator, but only while the fragment is still
        // attached.
        addDeviceActivity.messageHelper.showProgressRes(addDeviceActivity, 0, R.string.loading)
        // One listener serves both calls: onStarted passes the same object to checkSensorLearning,
        // so the status result reaches the same outcome methods. A not-ready answer shows the
        // error at once, without retry or timeout.
        MyQTools.networkClient.v6DeviceApi.startSensorLearning(object : DoorControlApi.StatusListener {
            // Once the hub takes the request, its learn status tells whether the sensor is ready.
            override fun onStarted() = MyQTools.networkClient.v6DeviceApi.checkSensorLearning(this)

            // The boolean is ignored, so a failure and a not-ready answer show the same dialog.
            override fun onFailure(b: Boolean) {
                Logger.verboseObject(this, "Set Sensor Learning failed.")
                // A callback can arrive after the fragment has detached. activity is then null and
                // getString would throw, so all UI work is skipped.
                if (activity != null) {
                    addDeviceActivity.messageHelper.setLoadingVisible(false)
                    addDeviceActivity.messageHelper.showDialogWithListener(getString(R.string.ErrorPreparingSensor), null)
                }
            }

            override fun onNotReadyToLearn() {
                Logger.verboseObject(this, "Set Sensor Learning not ready.")
                if (activity != null) {
                    addDeviceActivity.messageHelper.setLoadingVisible(false)
                    addDeviceActivity.messageHelper.showDialogWithListener(getString(R.string.ErrorPreparingSensor), null)
                }
            }

            override fun onReadyToLearn() {
                Logger.verboseObject(this, "Set Sensor Learning successful.")
                if (activity != null) {
                    addDeviceActivity.messageHelper.setLoadingVisible(false)
                    addDeviceActivity.showSensorCommunicating()
                }
            }
        })
    }

    /**
     * Only the sensor step's next button starts learning.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.button_setup_next) {
            startSensorLearning()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
