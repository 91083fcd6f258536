/*
 * Shows a radio list of camera locations for one device and sends the chosen location to the
 * camera settings view model. onViewCreated reads the device id from the arguments, gets the view
 * model scoped to the hosting activity and starts observing its events. It then builds the radio
 * buttons and attaches the change listener only afterwards, so pre-checking the current location
 * during setup does not call updateLocation. Loading, failure and motion-enabled events from the
 * view model drive the activity's message helper, and the motion-enabled event pops this fragment
 * off the back stack.
 */
package com.veldetro.myq.features.places.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.network.framework.model.tendservices.TendDeviceReference

class CameraLocationFragment : BaseFragment() {

    private lateinit var deviceId: String
    private lateinit var baseActivity: MyQBaseActivity
    private lateinit var viewModel: CameraSettingsViewModel

    companion object {
        /**
         * Stores the id under "deviceId", the same key onViewCreated reads back.
         */
        fun newInstance(deviceId: String) =
            CameraLocationFragment().apply {
                arguments = Bundle().apply {
                    putString("deviceId", deviceId)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_camera_location, container, false)
        setTitleResource(R.string.camera_location)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // A missing key yields the empty string as the device id.
            deviceId = it.getString("deviceId", "")
        }
        // The host must be a MyQBaseActivity, otherwise this cast throws ClassCastException.
        baseActivity = activity as MyQBaseActivity
        // With the activity as owner, one CameraSettingsViewModel instance is shared by all
        // fragments of that activity, and the factory runs only when no instance exists yet.
        viewModel = ViewModelProviders.of(
            baseActivity,
            DeviceIdViewModelFactory(
                deviceId
            )
        ).get(CameraSettingsViewModel::class.java)
        observeViewModel()

        populateLocations()
        bindRadioGroupListener()
    }

    private fun showMessage(msg: String, msgTitle: String) {
        baseActivity.messageHelper.setLoadingVisible(false)
        baseActivity.messageHelper.showTextPositive(msgTitle, msg, R.string.OK) { _, _ -> }
    }

    // Populate all the location radio buttons
    private fun populateLocations() {
        val radioGroup = requireView().findViewById<RadioGroup>(ViewIds.cameraLocationRadioGroup)

        // Each key becomes the button's tag and each value its visible text, and the "Select
        // Location" entry gets no button.
        CameraSettingsFragment.cameraLocationsList.forEach { (key, value) ->
            val textView =
                layoutInflater.inflate(R.layout.camera_location_row, radioGroup, false) as RadioButton
            if (key != "Select Location") {
                textView.text = value
                textView.tag = key
                radioGroup.addView(textView)

                // Set the radio button as selected depending on current position
                val currentPos = (viewModel.getCameraLiveData().value as? TendDeviceReference)?.
                location
                // The stored location has no spaces, so the key is compared with its spaces
                // removed, e.g. key "Front Door" matches location "FrontDoor".
                if (key.replace(" ", "") == currentPos){
                    radioGroup.check(textView.id)
                }
            }
        }

        baseActivity.messageHelper.setLoadingVisible(false)
    }

    private fun bindRadioGroupListener() {
        // If one of the radio buttons is checked, call update location in the View Model with its tag
        requireView().findViewById<RadioGroup>(ViewIds.cameraLocationRadioGroup).setOnCheckedChangeListener { group, _ ->
            viewModel.updateLocation(
                view?.findViewById<RadioButton?>(group.checkedRadioButtonId)?.tag.toString()
                    .replace(" ", "")
            )
        }
    }

    private fun observeViewModel() {
        // Each loading event shows a progress message while the location request runs.
        viewModel.getLoadingEvent().observe(viewLifecycleOwner) {
            // Getting location
            baseActivity.messageHelper.showMessageCancelable("Please wait", "Getting camera location", false)
        }

        // Hides the loading indicator and shows an error dialog whose OK button only dismisses it.
        viewModel.getLocationFailedEvent().observe(viewLifecycleOwner) {
            val msg = getString(R.string.save_camera_settings_error_message)
            val msgTitle = getString(R.string.GenericErrorTitle)
            showMessage(msg, msgTitle)
        }

        viewModel.getMotionEnabledEvent().observe(viewLifecycleOwner) {
            // Dismiss the progress and go back
            baseActivity.messageHelper.setLoadingVisible(false)
            baseActivity.supportFragmentManager.popBackStack()
        }
    }
}
