/*
 * Screen for renaming a gateway: it reads the selected gateway id from RenameDeviceViewModel,
 * fills an emoji-filtered name field and, on Save, passes the trimmed text to the view model's
 * renameDevice. Results come back as LiveData events, which observeViewModel turns into loading
 * indicators, toasts, dialogs or a return to the previous screen. onCreateView must run before
 * onViewCreated, because it creates the view model and sets deviceId, which later steps read.
 */
package com.veldetro.myq.features.places

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.communication.common.DeviceRenamer
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.dialog.DeviceRemover
import com.veldetro.myq.features.places.devices.DeviceViewModelFactory
import com.veldetro.myq.view.ViewUtils
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.Device2

/**
 * Fragment responsible for editing gateway names.
 */
open class EditGatewayNameFragment : BaseHeaderFragment() {

	private lateinit var viewModel: RenameDeviceViewModel

	lateinit var deviceId: String

	/**
	 * Returns the view model's selectedGatewayId, not a display name; reading it before
	 * onCreateView assigns the lateinit viewModel throws.
	 */
	open val deviceName: String
		get() = viewModel.selectedGatewayId

	///
	/// Fragment Life Cycle
	///

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = super.onCreateView(inflater, container, savedInstanceState)

		// Set up the view model
		viewModel = ViewModelProviders.of(this, DeviceViewModelFactory(requireTabsActivity().application, DeviceRenamer()))
			.get(RenameDeviceViewModel::class.java)

		/// Set up the main view
		setContentLayout(R.layout.fragment_edit_device)
		requireTabsActivity().setTitle(R.string.EditGatewayNameNavLabel)
		showRightButton(R.string.Save)

		// Copied once the view model exists; onViewCreated and saveDeviceName read deviceId, and
		// nothing here refreshes it later.
		deviceId = deviceName

		return view
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val nameText = requireView().findViewById<EditText>(ViewIds.edit_device_name)

		if (nameText != null) {
			nameText.setText(viewModel.getDeviceNameOf(deviceId))
		}

		if (nameText != null) {
			// Assigning the array replaces any filters the layout set, so only the emoji filter
			// applies.
			nameText.filters = arrayOf<InputFilter>(MyQUtils.EMOJI_FILTER)
		}

		val device = viewModel.getDevice(deviceId)

		// Set up save action button
		if (device != null) {
			// Save gets a listener only when the device is found; with a null device the button
			// gets no listener here.
			rightButton.setOnClickListener { onDeviceClicked(device, it) }

			// Set device name hint
			if (nameText != null)
				nameText.hint = viewModel.getDeviceDisplayName(device)
		}

		val help = requireView().findViewById<TextView>(ViewIds.text_remove_hub)

		// The remove-hub text starts the DeviceRemover confirmation and passes backPressedAction
		// as the callback that leaves this screen.
		help.setOnClickListener { showHelpDialog(it) }

		val redo = requireView().findViewById<Button>(ViewIds.button_redo)

		if (redo != null) {
			redo.setVisibility(View.GONE)
		}

		// Observe ViewModel events
		observeViewModel()

		ViewUtils.setGatewaySerialNumber(requireTabsActivity(), view, deviceId)
	}

	override fun onPause() {
		super.onPause()
		// Hides the loading overlay and the keyboard so that neither stays up if the screen is
		// paused in the middle of a save.
		requireTabsActivity().messageHelper.setLoadingVisible(false)
		ViewUtils.hideKeyboard(requireTabsActivity(), requireView().findViewById(ViewIds.edit_device_name))
	}

	///
	/// Button handlers
	///

	private fun onDeviceClicked(device: Device2, view: View) {
		saveDeviceName(device)
	}

	private val backPressedAction: Runnable = Runnable { goBack() }

	private fun showHelpDialog(view: View) {
		DeviceRemover().confirmRemoveHub(activity, backPressedAction)
	}

	///
	/// Internal
	///

	private fun saveDeviceName(device: Device2?) {
		if (NetworkHelper.getInstance().checkNetworkAndPrompt(activity, true)) {
			val nameText = requireView().findViewById<EditText>(ViewIds.edit_device_name)
			// Surrounding whitespace is dropped, so "  Garage  " is sent as "Garage" and a blank
			// field becomes an empty string.
			val newDeviceName = nameText.text.toString().trim()
			// A null device returns before renaming; the outcome arrives later through the
			// observers.
			viewModel.renameDevice(device ?: return, deviceId, newDeviceName)
		}
	}

	private fun goBack() {
		val activity = activity
		if (activity != null)
			activity.onBackPressed()
	}

	private fun observeViewModel() {
		// Save success
		viewModel.renameSuccess.observe(viewLifecycleOwner) {
			// These observers use viewLifecycleOwner, so they are removed when the view is
			// destroyed and registered again on the next onViewCreated; on success a toast is
			// shown and the screen closes at once.
			requireTabsActivity().messageHelper.showContextToast(
				activity,
				getString(R.string.GenericSaveMessage)
			)

			// Go back to the previous screen
			requireTabsActivity().onBackPressed()
		}

		// Save error
		viewModel.errorMessage.observe(viewLifecycleOwner) {
			// A null or empty message falls back to the generic DeviceUpdateFailed text.
			if (it != null && !it.isEmpty()) {
				requireTabsActivity().messageHelper.showDialogWithListener(it, null)
			}else {
				requireTabsActivity().messageHelper.showDialogRes(R.string.DeviceUpdateFailed, null)
			}
		}

		// Update success
		viewModel.reloadEvent.observe(viewLifecycleOwner) {
			// Display a success message
			requireTabsActivity().messageHelper.showDialogRes(
				R.string.SavingNameSuccessful
			) { _, _ ->
				// Go back to the previous screen
				requireTabsActivity().onBackPressed()
			}
		}

		viewModel.deviceName.observe(viewLifecycleOwner) {
			requireTabsActivity().messageHelper.showDialogWithListener(it, null)
		}

		viewModel.emptyNameEvent.observe(viewLifecycleOwner) {
			requireTabsActivity().messageHelper.showDialogWithListener(getString(R.string.EmptyDeviceNameErrorMessage), null)
		}

		viewModel.renameFailure.observe(viewLifecycleOwner) {
			requireTabsActivity().messageHelper.showInfoPopup(
				getString(R.string.ExtantNamePopupTitle),
				getString(R.string.ExtantNamePopupMessage)
			)
		}

		viewModel.renameStarted.observe(viewLifecycleOwner) {
			requireTabsActivity().messageHelper.showLoading()
		}

		viewModel.renameFinished.observe(viewLifecycleOwner) {
			requireTabsActivity().messageHelper.setLoadingVisible(false)
		}

		// An unchanged name leaves the screen without a save message.
		viewModel.unchangedNameEvent.observe(viewLifecycleOwner) {
			requireTabsActivity().onBackPressed()
		}
	}

	private fun requireTabsActivity(): BaseActivity {
		(activity as? BaseActivity)?.let {
			return it
		}

		// Reached when the fragment is detached or its host is not a BaseActivity.
		throw IllegalStateException("requireTabsActivity must be called only while fragment is attached.")
	}

}
