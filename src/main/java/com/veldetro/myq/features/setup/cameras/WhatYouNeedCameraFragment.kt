/*
 * Presents a checklist that the user must scroll through and tick before camera setup continues.
 * The "camera_type" argument picks the visible rows and the required boxes. For type 2, the
 * isReady flag of the activity-scoped SetupCameraViewModel also counts, and canProceed mirrors
 * those same branches. Every checkbox change ends in refreshButtonState; the bgs and active-device
 * boxes first run Bluetooth or location checks that fire view-model events. View-model LiveData
 * can also tick those two boxes directly. A scroll listener stores scroll_down or im_ready in the
 * button's tag, and that tag decides whether a click pages down, marks unticked boxes in red, or
 * navigates onward.
 */
package com.veldetro.myq.features.setup.cameras

import android.bluetooth.BluetoothAdapter
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.AppState
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment

class WhatYouNeedCameraFragment : SetupBaseFragment(), ViewTreeObserver.OnScrollChangedListener
{
	private lateinit var viewModel: SetupCameraViewModel
	private lateinit var activity: SetupCameraActivity
	// Stays -1 until onCreateView reads the arguments; canProceed accepts only 2 or 0, so any
	// other value can never navigate.
	private var cameraType = -1
	private var wifiPassword: String? = null

	// set once the active device checkbox changed, checked again in onResume
	private var pendingAccountCheck = false

	// Reads live checkbox state, so it needs the view to exist. Type 2 with isReady needs
	// camera_ready, bgs and active_device, the rows left visible; without isReady it needs six
	// boxes, including how_connect. Type 0 needs falcon_smart, cell_app, rgs, bgs and
	// active_device, and ignores camera_ready and how_connect.
	private val canProceed: Boolean
		get() = if (cameraType == 2)
		{
			if (viewModel.isReady)
			{
				requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_camera_ready).isChecked &&
						requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_bgs).isChecked &&
						requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_active_device).isChecked
			}
			else
			{
				requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_camera_ready).isChecked &&
						requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_cell_app).isChecked &&
						requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_rgs).isChecked &&
						requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_bgs).isChecked &&
						requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_active_device).isChecked &&
						requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_how_connect).isChecked
			}
		}
		else
		{
			(cameraType == 0) &&
					requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_falcon_smart).isChecked &&
					requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_cell_app).isChecked &&
					requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_rgs).isChecked &&
					requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_bgs).isChecked &&
					requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_active_device).isChecked
		}


	override fun onClick(v: View)
	{
		// onScrollChanged sets the tag to scroll_down while the end of the list is out of sight,
		// so a click pages down instead of validating. The exception is when every required box is
		// already ticked; then the click falls through to navigation.
		if (v.tag == R.string.scroll_down
			&& !canProceed) // w8 for scrolling
		{
			requireView().findViewById<ScrollView>(ViewIds.wyn_scroll_view).pageScroll(View.FOCUS_DOWN)
		}
		else if (!canProceed)
		{
			// Unchecked boxes get the error colour and checked ones the primary-action colour, so
			// only missing items turn red. The tint goes on all seven boxes, hidden rows included.
			val colorStates = ColorStateList(
				arrayOf(intArrayOf(-android.R.attr.state_checked),
				        intArrayOf(android.R.attr.state_checked)),
				intArrayOf(ContextCompat.getColor(baseActivity, R.color.error_color),
				           ContextCompat.getColor(baseActivity, R.color.primary_action)))
			requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_falcon_smart).buttonTintList = colorStates
			requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_camera_ready).buttonTintList = colorStates
			requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_cell_app).buttonTintList = colorStates
			requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_rgs).buttonTintList = colorStates
			requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_bgs).buttonTintList = colorStates
			requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_active_device).buttonTintList = colorStates
			requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_how_connect).buttonTintList = colorStates
			requireView().findViewById<TextView>(ViewIds.wyn_txt_error).visibility = View.VISIBLE
		}
		else
		{
			// Type 2 opens an OpenCameraFragment built without arguments, so it runs in its
			// non-Falcon mode. The only other type canProceed accepts is 0, which goes through the
			// activity to CameraPowerUpFragment.
			if (cameraType == 2)
			{
				changeFragment2(OpenCameraFragment(), "setup_wgdo_open_camera")
			}
			else
			{
				activity.changeFragment(CameraPowerUpFragment.newInstance(cameraType), "camera_power_up")
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		// Throws ClassCastException if another activity hosts this fragment; the view model is
		// scoped to that activity and so is shared across setup screens.
		activity = getActivity() as SetupCameraActivity
		viewModel = ViewModelProviders.of(activity).get(SetupCameraViewModel::class.java)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
	{
		super.onCreateOptionsMenu(menu, inflater)
		menu.clear()
		inflater.inflate(R.menu.menu_exit, menu)
	}

	override fun onCreateView(inflater: LayoutInflater,
	                          container: ViewGroup?,
	                          savedInstanceState: Bundle?): View
	{
		val view = inflater.inflate(R.layout.setup_what_you_need_camera, container, false)
		setCustomTitle(getString(R.string.what_you_need))
		setHomeUpButtonVisible(true)

		// When arguments exist but lack the key, getInt returns 0 and no exception is thrown; only
		// a null arguments bundle throws.
		cameraType = arguments?.getInt("camera_type") ?: throw IllegalArgumentException(
			"device type is missing")

		wifiPassword = arguments?.getString("wifi_password")

		// The observers are tied to viewLifecycleOwner, so values arrive only after the view
		// lifecycle starts, when the bind methods can safely call requireView.
		observeViewModel()
		return view
	}

	override fun onDestroyView()
	{
		super.onDestroyView()
		requireView().findViewById<ScrollView>(ViewIds.wyn_scroll_view).viewTreeObserver.removeOnScrollChangedListener(this)
	}

	override fun onResume()
	{
		super.onResume()
		// Removing before adding keeps the listener registered once, even though onViewCreated has
		// already added it before the first resume.
		requireView().findViewById<ScrollView>(ViewIds.wyn_scroll_view).viewTreeObserver.let {
			it.removeOnScrollChangedListener(this)
			it.addOnScrollChangedListener(this)
		}
		// Covers the return from elsewhere after location permission was granted. If the box was
		// unticked, ticking it fires its listener and runs handleAccountLinked again.
		if (pendingAccountCheck && AppState.application.hasLocationPermissions())
			requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_active_device).isChecked = true
		refreshButtonState()
	}

	override fun onPause()
	{
		// Also removed in onDestroyView; onScrollChanged additionally ignores any callback that
		// arrives while the fragment is not resumed.
		requireView().findViewById<ScrollView>(ViewIds.wyn_scroll_view).viewTreeObserver.removeOnScrollChangedListener(this)
		super.onPause()
	}

	override fun onScrollChanged()
	{
		if ( ! isResumed) return
		// check if scrolled to end
		val old_tag = requireView().findViewById<Button>(ViewIds.wyn_btn_ready).tag
		// For example, content bottom 1500, scroll view height 800 and scrollY 700 give 1500 ≤
		// 1500, so the end is visible and the tag becomes im_ready. At scrollY 699 it stays
		// scroll_down.
		if (requireView().findViewById<ScrollView>(ViewIds.wyn_scroll_view).getChildAt(0).bottom <=
				requireView().findViewById<ScrollView>(ViewIds.wyn_scroll_view).height + requireView().findViewById<ScrollView>(ViewIds.wyn_scroll_view).scrollY)
		{
			requireView().findViewById<Button>(ViewIds.wyn_btn_ready).tag = R.string.im_ready
		}
		else
		{
			requireView().findViewById<Button>(ViewIds.wyn_btn_ready).tag = R.string.scroll_down
		}
		// The tag starts as null, so the first callback always refreshes; after that, refreshing
		// only on a change avoids work on every scrolled pixel.
		if (old_tag != requireView().findViewById<Button>(ViewIds.wyn_btn_ready).tag) refreshButtonState()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		//the one and only continue button
		requireView().findViewById<Button>(ViewIds.wyn_btn_ready).setOnClickListener(this)

		//=========
		// respond to check changes
		requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_falcon_smart).setOnCheckedChangeListener{ v, isChecked -> onFalconSmartCheckedChanged(v, isChecked) }
		requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_camera_ready).setOnCheckedChangeListener{ v, isChecked -> onCameraReadyCheckedChanged(v, isChecked) }
		requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_cell_app).setOnCheckedChangeListener{ homeSharingNetwork, isChecked -> onCellAppCheckedChanged(homeSharingNetwork, isChecked) }
		requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_rgs).setOnCheckedChangeListener{ homeNetwork, isChecked -> onRgsCheckedChanged(homeNetwork, isChecked) }
		requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_bgs).setOnCheckedChangeListener{ v, isChecked -> onBgsCheckedChanged(v, isChecked) }
		requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_active_device).setOnCheckedChangeListener{ v, isChecked -> onActiveDeviceCheckedChanged(v, isChecked) }
		requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_how_connect).setOnCheckedChangeListener{ homeAutomation, isChecked -> onHowConnectCheckedChanged(homeAutomation, isChecked) }

		//=========
		// rows based on device type
		if (cameraType == 2)
		{
			// Type 2 always hides the falcon_smart row. With isReady it also hides the rgs and
			// cell_app rows and enables the exit menu; without it, it shows how_connect. Other
			// types keep the layout's defaults.
			requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_falcon_smart).visibility = View.GONE
			requireView().findViewById<ImageView>(ViewIds.wyn_img_falcon_smart).visibility = View.GONE
			requireView().findViewById<TextView>(ViewIds.wyn_txt_falcon_smart).visibility = View.GONE
			if (viewModel.isReady)
			{
				requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_rgs).visibility = View.GONE
				requireView().findViewById<ImageView>(ViewIds.wyn_img_rgs).visibility = View.GONE
				requireView().findViewById<TextView>(ViewIds.wyn_txt_rgs).visibility = View.GONE
				requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_cell_app).visibility = View.GONE
				requireView().findViewById<ImageView>(ViewIds.wyn_img_cell_app).visibility = View.GONE
				requireView().findViewById<TextView>(ViewIds.wyn_txt_cell_app).visibility = View.GONE
				setHasOptionsMenu(true)
			}
			else
			{
				requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_how_connect).visibility = View.VISIBLE
				requireView().findViewById<ImageView>(ViewIds.wyn_img_how_connect).visibility = View.VISIBLE
				requireView().findViewById<TextView>(ViewIds.wyn_txt_how_connect).visibility = View.VISIBLE
			}

			requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_camera_ready).visibility = View.VISIBLE
			requireView().findViewById<ImageView>(ViewIds.wyn_img_camera_ready).visibility = View.VISIBLE
			requireView().findViewById<TextView>(ViewIds.wyn_txt_camera_ready).visibility = View.VISIBLE

		}

		requireView().findViewById<ScrollView>(ViewIds.wyn_scroll_view).viewTreeObserver.addOnScrollChangedListener(this)
		// Posted so it runs after layout; the one-pixel nudge produces a scroll callback that sets
		// the first tag.
		requireView().findViewById<ScrollView>(ViewIds.wyn_scroll_view).post { scrollDownNudge() }
	}

	private fun checkBluetoothState()
	{
		val adapter = BluetoothAdapter.getDefaultAdapter()
		// getDefaultAdapter returns null on devices without Bluetooth.
		if (null == adapter)
		{
			viewModel.bluetoothUnsupportedEvent.call()
		}
		else if (!adapter.isEnabled && requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_bgs).isChecked)
		{
			viewModel.bluetoothOffEvent.call()
		}
		refreshButtonState()
	}

	private fun handleAccountLinked()
	{
		// Set on every change of the box, ticked or not, so onResume re-evaluates the box later.
		pendingAccountCheck = true
		if (!AppState.application.hasLocationPermissions())
		{
			// Without location permission, ticking the box raises the location event but leaves
			// the box ticked.
			if (requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_active_device).isChecked)
				viewModel.locationDisabledEvent.call()
		}
		refreshButtonState()
	}

	private fun observeViewModel()
	{
		viewModel.bluetoothStateEvent.observe(viewLifecycleOwner) { t -> bindBgsCheckbox(t) }
		viewModel.connectedStateEvent.observe(viewLifecycleOwner) { t -> bindActiveDeviceCheckbox(t) }
	}

	private fun bindBgsCheckbox(state: Boolean)
	{
		// Assigning isChecked fires the box's listener only when the value actually changes, and
		// that listener then runs checkBluetoothState.
		requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_bgs).isChecked = state
	}

	private fun bindActiveDeviceCheckbox(state: Boolean)
	{
		// As with bgs, a changed value runs handleAccountLinked through the box's listener.
		requireView().findViewById<AppCompatCheckBox>(ViewIds.wyn_chk_active_device).isChecked = state
	}

	private fun onFalconSmartCheckedChanged(v2: CompoundButton?, isChecked: Boolean)
	{
		refreshButtonState()
	}

	private fun onCameraReadyCheckedChanged(v2: CompoundButton?, isChecked: Boolean)
	{
		refreshButtonState()
	}

	private fun onCellAppCheckedChanged(v: CompoundButton, isChecked: Boolean)
	{
		refreshButtonState()
	}

	private fun onRgsCheckedChanged(v: CompoundButton, isChecked: Boolean)
	{
		refreshButtonState()
	}

	private fun onBgsCheckedChanged(v: CompoundButton, isChecked: Boolean)
	{
		checkBluetoothState()
	}

	private fun onActiveDeviceCheckedChanged(v: CompoundButton, isChecked: Boolean)
	{
		handleAccountLinked()
	}

	private fun onHowConnectCheckedChanged(v: CompoundButton, isChecked: Boolean)
	{
		refreshButtonState()
	}

	private fun scrollDownNudge()
	{
		// nudge to start update, if not scrollable this will cause the view to scroll
		// if that happens the onScrollChanged listener will fire
		requireView().findViewById<ScrollView>(ViewIds.wyn_scroll_view).smoothScrollBy(0, 1)
	}

	private fun refreshButtonState()
	{
		updateButtonText()
		// The button keeps its normal look while scrolling is still needed, even if boxes are
		// missing, and the error text is hidden whenever this condition holds.
		if (canProceed || requireView().findViewById<Button>(ViewIds.wyn_btn_ready).tag == R.string.scroll_down)
		{
			requireView().findViewById<Button>(ViewIds.wyn_btn_ready).background = ContextCompat.getDrawable(
				baseActivity, R.drawable.button_normal)
			requireView().findViewById<TextView>(ViewIds.wyn_txt_error).visibility = View.GONE
		}
		else
		{
			requireView().findViewById<Button>(ViewIds.wyn_btn_ready).background = ContextCompat.getDrawable(
				baseActivity, R.drawable.button_disabled)
		}
	}

	private fun updateButtonText()
	{
		// Shows scroll_down only when the end of the list is unseen and the required boxes are not
		// all ticked, matching the first branch of onClick.
		if (requireView().findViewById<Button>(ViewIds.wyn_btn_ready).tag == R.string.scroll_down && !canProceed)
		{
			requireView().findViewById<Button>(ViewIds.wyn_btn_ready).setText(R.string.scroll_down)
		}
		else
		{
			requireView().findViewById<Button>(ViewIds.wyn_btn_ready).setText(R.string.im_ready)
		}
	}

	companion object Factory
	{
		// Sets only camera_type, so wifi_password read in onCreateView is null for fragments built
		// here.
		fun newInstance(cameraType: Int): WhatYouNeedCameraFragment
		{
			val b = Bundle()
			b.putInt("camera_type", cameraType)
			val fragment = WhatYouNeedCameraFragment()
			fragment.arguments = b
			return fragment
		}
	}
}
