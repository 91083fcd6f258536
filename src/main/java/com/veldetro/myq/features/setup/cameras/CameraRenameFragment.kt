/*
 * Lets the user name a camera and choose its location during setup, then saves both in two steps
 * through the activity-scoped SetupCameraViewModel. Tapping save shows the progress bar and
 * registers the location. A true registrationResultEvent triggers saveName, and a true savedEvent
 * records setup success and opens CameraSuccessFragment. Either failure hides the progress bar,
 * reports and tracks the finalize error and calls triggerTimeout. Its timeoutEvent shows an
 * apology dialog that calls triggerReconnect on retry or dismissal.
 */
package com.veldetro.myq.features.setup.cameras

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.dialog.CameraLocationDialog
import com.veldetro.infrastructure.dismissKeyboard
import com.veldetro.utils.getLocationOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.internal.api.tracker.other.CameraTracker

class CameraRenameFragment : BaseFragment() {

    companion object Factory {
        /**
         * The argument key here must match the one read in onCreateView, which throws if the key
         * is absent.
         */
        fun newInstance(deviceId: String): CameraRenameFragment {
            val fragment = CameraRenameFragment()
            val args = Bundle().apply {
                putString("camera_device_id", deviceId)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var deviceId: String
    private lateinit var mainProgressBar: ProgressBar
    private lateinit var spinner: AppCompatSpinner
    /**
     * Holds the spinner position of the chosen location. Position 0 keeps the save button disabled
     * and colours the location label as an error, so it never counts as a chosen location.
     */
    private var selectedLocation = 0

    private val retryListener = DialogInterface.OnClickListener { dialog, _ ->
        viewModel.triggerReconnect()
    }

    private val dismissListener = DialogInterface.OnDismissListener {
        viewModel.triggerReconnect()
    }

    /**
     * Validates the name as it is typed. Blank text shows a "required" error and hides the hint.
     * Other text clears the error, refreshes the location label colour and shows the hint. Either
     * way the save button state is recomputed.
     */
    private class CameraNameWatcher(
        private val rootView: View,
        private val renameFragment: CameraRenameFragment
    ) : TextWatcher {

        override fun afterTextChanged(text: Editable?) {

        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            if (text == null || text.isBlank()) {
                rootView.findViewById<TextInputLayout>(ViewIds.camera_name_input_layout).isErrorEnabled = true
                rootView.findViewById<TextInputLayout>(ViewIds.camera_name_input_layout).error =
                    renameFragment.getString(R.string.required)
                rootView.findViewById<TextView>(ViewIds.camera_name_hint).visibility = View.GONE
            } else {
                rootView.findViewById<TextInputLayout>(ViewIds.camera_name_input_layout).isErrorEnabled = false
                rootView.findViewById<TextInputLayout>(ViewIds.camera_name_input_layout).error = null
                renameFragment.updateLocationColor()
                rootView.findViewById<TextView>(ViewIds.camera_name_hint).visibility = View.VISIBLE
            }
            // The text is trimmed so whitespace-only names have length 0 and keep saving disabled;
            // for example "   " becomes "".
            updateSaveButtonFor(renameFragment, text?.trim())
        }

        private fun updateSaveButtonFor(
            renameFragment: CameraRenameFragment,
            text: CharSequence?
        ) {
            renameFragment.updateSaveButton(renameFragment.selectedLocation, text)
        }
    }

    private lateinit var viewModel: SetupCameraViewModel
    /**
     * Keys are the values sent for registration, and values are the labels shown in the spinner.
     * LinkedHashMap keeps insertion order, so spinner position N maps to the Nth key in
     * saveLocation.
     */
    private lateinit var cameraLocationsList: LinkedHashMap<String, String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.run {
            actionBar?.setHomeButtonEnabled(false)
        }
        cameraLocationsList = requireContext().getLocationOptions()
        viewModel = ViewModelProviders.of(baseActivity).get(SetupCameraViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.setup_camera_rename, container, false)

        setActionBarVisible(true)
        setTitleResource(R.string.Name)

        // The id is read here rather than in onCreate. A fragment created without newInstance
        // fails with IllegalArgumentException when its view is built.
        deviceId = arguments?.getString("camera_device_id")
            ?: throw IllegalArgumentException("device id is missing")

        mainProgressBar = rootView.findViewById<ProgressBar>(ViewIds.save_camera_name_progress_bar)
        spinner = rootView.findViewById<AppCompatSpinner>(ViewIds.location_spinner)

        rootView.findViewById<Button>(ViewIds.save_button).setOnClickListener {
            saveLocation()
        }
        rootView.findViewById<TextView>(ViewIds.location_info_link).setOnClickListener {
            showLocationDialog()
        }
        rootView.findViewById<TextInputEditText>(ViewIds.camera_name_edit_text).addTextChangedListener(
            CameraNameWatcher(rootView, this)
        )

        observeViewModel()
        setupLocationSpinner()
        populateLocations()

        return rootView
    }

    private fun observeViewModel() {
        // The same error code is reported and tracked for both a failed registration and a failed
        // save.
        val error = CameraTracker.CameraError.UNABLE_TO_FINALIZE.value

        // This is the second saving step and fires after saveDevice. True moves on to the success
        // screen; false or null takes the error path.
        viewModel.savedEvent.observe(viewLifecycleOwner, Observer { succeeded ->
            mainProgressBar.visibility = View.GONE
            if (succeeded == true) {
                navigateToSuccess(deviceId)
            } else {
                viewModel.reportError(error)
                ApiRegistry.trackerApi.appTracker.trackCameraVideoAccess(
                    error,
                    viewModel.describeCameraType(),
                    viewModel.deviceId
                )
                viewModel.triggerTimeout()
            }
        })

        // This is the first saving step: the result of registerDevice from saveLocation. Only true
        // continues to saveName, so the name is stored only after the location has been
        // registered.
        viewModel.registrationResultEvent.observe(viewLifecycleOwner, Observer { success ->
            if (success == true) {
                saveName()
            } else {
                mainProgressBar.visibility = View.GONE

                viewModel.reportError(error)
                ApiRegistry.trackerApi.appTracker.trackCameraVideoAccess(
                    error,
                    viewModel.describeCameraType(),
                    viewModel.deviceId
                )
                viewModel.triggerTimeout()
            }
        })

        // Closes the keyboard, then shows the apology dialog with retryListener and
        // dismissListener attached.
        viewModel.timeoutEvent.observe(viewLifecycleOwner, Observer {
            dismissKeyboard()
            DialogHelper.getInstance().showDialog(
                requireActivity(),
                getString(R.string.rename_location_update_error_dialog_text),
                getString(R.string.We_Apologize),
                retryListener,
                dismissListener,
                null,
                null
            )
        })
    }

    private fun setupLocationSpinner() {
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The previous position is kept so the label colour refreshes only when the
                // selection actually changes. The save button is re-evaluated on every selection.
                val currentLocation = selectedLocation
                selectedLocation = position
                updateSaveButton(
                    selectedLocation,
                    requireView().findViewById<TextInputEditText>(ViewIds.camera_name_edit_text).text?.trim()
                )

                if (currentLocation != selectedLocation) {
                    updateLocationColor()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun showLocationDialog() {
        CameraLocationDialog.Launcher.createInstance()
            .show(requireFragmentManager(), "CameraLocationDialog")
    }

    private fun navigateToSuccess(deviceId: String) {
        ApiRegistry.trackerApi.appTracker.trackCameraSetupSuccess(
            viewModel.describeCameraType(),
            deviceId,
            viewModel.deviceId
        )
        changeFragment2(CameraSuccessFragment.newInstance(deviceId), "camera_success_screen")
    }

    private fun updateSaveButton(location: Int, name: CharSequence?) {
        // The button is enabled only for a trimmed name of 1 to 30 characters and a location
        // position above 0. For example, "Garage" (6 characters) at position 2 enables it, while
        // the same name at position 0, or any 31-character name, disables it.
        requireView().findViewById<Button>(ViewIds.save_button).isEnabled =
            (name?.length ?: 0) in 1..30 && location > 0
    }

    private fun saveLocation() {
        mainProgressBar.visibility = View.VISIBLE
        // Looks up the key at the selected position and removes all whitespace, so a key such as
        // "A B" is sent as "AB".
        val location = cameraLocationsList.keys.toList()[selectedLocation].replace("\\s+".toRegex(), "")
        viewModel.registerDevice(deviceId, location)
    }

    private fun saveName() {
        // Reads the field again at save time rather than using a cached value, and trims it the
        // same way as the length check.
        val name = requireView().findViewById<TextInputEditText>(ViewIds.camera_name_edit_text).text.toString().trim()
        viewModel.saveDevice(deviceId, name)
    }

    private fun updateLocationColor() {
        context?.run {
            // The label is red while position 0 is selected and dim grey otherwise. Nothing
            // happens if the fragment currently has no context or view.
            view?.findViewById<TextView>(ViewIds.location_label)?.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (selectedLocation == 0) R.color.error_color else R.color.dim_grey
                )
            )
        }
    }

    private fun populateLocations() {
        spinner.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            cameraLocationsList.values.toList()
        ).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
