/*
 * Shows the screen that guides a user through putting a device into learn mode, then reacts when
 * the gateway reports a newly learned device. The device kind comes from an int argument and
 * decides the layout (gate or not) and which instructions, hints and GDO info are shown. The
 * lateinit activity and view model are assigned in onViewCreated, which Android runs before
 * onStart, and onDestroy also relies on that view model. On start the view model checks the
 * gateway, and its devices, failure and error events then make the activity select the device,
 * show a sensor explanation or return to the home tabs.
 */
package com.veldetro.myq.features.places.devices.learning_device

import com.veldetro.myq.features.places.isCommercialUser
import android.content.DialogInterface

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker

class AddDeviceFragment : BaseHeaderFragment() {
    private lateinit var viewModel: LearningDeviceViewModel
    private lateinit var addDeviceActivity: AddDeviceActivity

    /**
     * The argument is an index into GatewayDeviceType.values(). UNKNOWN is used only when the
     * fragment has no arguments at all. If a bundle exists but lacks the key, getInt gives 0 and
     * so the first constant. An index past the end throws.
     */
    private val deviceType: GatewayDeviceType by lazy {
        arguments?.getInt("learning_device")
            ?.let { index -> GatewayDeviceType.values()[index] }
            ?: GatewayDeviceType.UNKNOWN
    }

    //region View Setup
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Gates get their own layout. Outside the USA and Canada, the gate steps text is replaced
        // with the international instructions and the note is hidden.
        if (deviceType == GatewayDeviceType.GATE) {
            setContentLayout(R.layout.fragment_learning_device_gate)
            if (!ApiRegistry.profileApi.isUsaOrCanada) {
                contentView.findViewById<TextView>(R.id.text_learninggate_steps).setText(R.string.GateLearnInstructionsInternational3)
                contentView.findViewById<TextView>(R.id.text_learninggate_note).visibility = View.GONE
            }
        } else {
            setContentLayout(R.layout.fragment_learning_device)
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancelLearningMode stops polling and asks the API to reset the gateway whose id is in
        // the shared state's first value.
        viewModel.cancelLearningMode()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion

    override fun onStart() {
        super.onStart()

        // The gateway check runs only if the network check passes (it prompts otherwise) and the
        // id in the shared state's first value matches a known Device2. On success the view model
        // starts polling.
        if (NetworkHelper.getInstance().checkNetworkAndPrompt(addDeviceActivity, true))
            if (Device2.findById(MyQTools.state.first) != null)
                viewModel.checkGatewayStatus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addDeviceActivity = activity as AddDeviceActivity

        viewModel = ViewModelProviders.of(this).get(LearningDeviceViewModel::class.java)

        //region header and views setup
        val SMFragmentHeader = ViewIds.text_learning_header
        // The header is hidden by default and only the CDO branch below shows it again. The null
        // check allows layouts that lack this view.
        if (requireView().findViewById<TextView>(SMFragmentHeader) != null)
            requireView().findViewById<TextView>(SMFragmentHeader).visibility = View.GONE
        //Header view has one use now: to display this value on front-end for CDO flow
        //endregion

        if (arguments != null) {
            // Without arguments, none of the image or instruction setup below runs and the layout
            // defaults stay.
            requireView().findViewById<ImageView>(ViewIds.image_learning_device).setImageResource(DeviceTypes.getImageResource(deviceType)) // setup device image resources

            //region CDO-specific view setup
            if (deviceType == GatewayDeviceType.CDO) {
                requireView().findViewById<TextView>(ViewIds.text_learning_instructions).text = getString(R.string.CDOLearnButtonInstructions)
                requireView().findViewById<LinearLayout>(ViewIds.layout_learning_gdo_info).visibility = View.GONE
                val header = requireView().findViewById<TextView>(SMFragmentHeader)
                if (header != null) {
                    header.text = getString(R.string.CDOLearnButtonHelp)
                    header.visibility = View.VISIBLE
                }
                // Commercial users additionally see three hint images.
                if (ApiRegistry.profileApi.isCommercialUser()) {
                    requireView().findViewById<ImageView>(ViewIds.image_cdo_hint_first).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(ViewIds.image_cdo_hint_second).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(ViewIds.image_cdo_hint_third).visibility = View.VISIBLE
                }
            }
            //endregion

            //region GDO and other non-gate devices setup
            else if (deviceType != GatewayDeviceType.GATE) {
                // For non-gate, non-CDO types the label is inserted into the instructions. For
                // example, LAMP fills PressLearnInstructions with the LightControlNew string. The
                // GDO info block stays visible only for GDO.
                requireView().findViewById<TextView>(ViewIds.text_learning_instructions).text =
                    getString(R.string.PressLearnInstructions, getDeviceTypeLabel(deviceType))
                if (deviceType != GatewayDeviceType.GDO)
                    requireView().findViewById<LinearLayout>(ViewIds.layout_learning_gdo_info).visibility = View.GONE
            }
            //endregion
        }

        // This must come after viewModel is assigned above, since observeViewModel reads it.
        observeViewModel()
    }

    //region Listeners
    private fun observeViewModel() {
        viewModel.devices.observe(viewLifecycleOwner) {
            // Loading is hidden on every emission, even a null or empty list. Only the first
            // reported device is used.
            addDeviceActivity.getMessageHelper().setLoadingVisible(false)
            val device = it?.firstOrNull() ?: return@observe

            ApiRegistry.AnalyticsTracker.kochavaTracker.setDeviceProfile(device)
            trackDeviceAdded(device)

            viewModel.setSelectedDeviceId(device.deviceId)
            // VGDO devices are not selected directly; the activity instead shows the learn
            // explanation for SENSOR.
            if (device.deviceType2 == DeviceType3.VGDO)
                addDeviceActivity.showLearnExplanation(GatewayDeviceType.SENSOR, false, false)
            else addDeviceActivity.onDeviceSelected(device)
        }

        viewModel.deviceAddFailed.observe(viewLifecycleOwner) {
            addDeviceActivity.getMessageHelper().setLoadingVisible(false)
            // Loading is always hidden, but the failure dialog appears only while the fragment is
            // visible. Pressing OK returns to the home tabs.
            if (isVisible) addDeviceActivity.getMessageHelper().showPositiveDialogWithFormat(
                R.string.DeviceAddFailedTitle,
                R.string.DeviceAddFailedMessage,
                R.string.OK,
            DialogInterface.OnClickListener { _, _ -> addDeviceActivity.goHomeTabs() })
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) {
            // Shows the description from a failed gateway request; dismissing it returns to the
            // home tabs.
            DialogHelper.getInstance().showErrorWithListener(addDeviceActivity, it, { _, _ -> addDeviceActivity.goHomeTabs() })
        }
    }
    //endregion

    //region Helpers
    private fun getDeviceKey(device: Device2): String {
        // The key depends on the fragment's requested type, not the device's. An LED_LIGHT flow
        // reports "remote_light", and any other flow reports the device's own type string.
        return if (deviceType == GatewayDeviceType.LED_LIGHT) {
            "remote_light"
        } else device.deviceType
    }

    /**
     * VGDO shares the garage door label with GDO.
     */
    private fun getDeviceTypeLabel(type: GatewayDeviceType): String = when (type) {
        GatewayDeviceType.GDO, GatewayDeviceType.VGDO -> getString(R.string.GarageDoor)
        GatewayDeviceType.LAMP -> getString(R.string.LightControlNew)
        GatewayDeviceType.GATE -> getString(R.string.GateOperator)
        GatewayDeviceType.CDO -> getString(R.string.commercial_door_operator)
        GatewayDeviceType.LED_LIGHT -> getString(R.string.LedRemoteLight)
        else -> {
            // Unhandled types such as UNKNOWN are logged and yield an empty label, so the
            // instructions are formatted with an empty string.
            Logger.errorMessage("Unexpected device type")
            ""
        }
    }

    private fun trackDeviceAdded(device: Device2) {
        // The gateway id is reported as the parent serial number.
        val addedDeviceDto = DeviceAnalyticsTracker.DeviceAnalyticsDto(
            deviceType = getDeviceKey(device),
            serialNumber = device.serialNumber,
            deviceParentSerialNumber = device.gatewayId,
            modelNumber = device.modelNumber,
            brandName = device.brandName,
            firmwareVersion = device.firmwareVersion
        )
        ApiRegistry.AnalyticsTracker.deviceAnalyticsTracker.trackDeviceAdded(addedDeviceDto)
    }
    //endregion
}
