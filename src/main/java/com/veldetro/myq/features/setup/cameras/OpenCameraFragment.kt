/*
 * Shows a setup screen that prompts the user to open the camera. It runs in one of two modes,
 * chosen by the "is_falcon_with_camera" argument that onCreateView reads. In Falcon mode the
 * message is replaced, the link and animation are hidden, no exit menu is requested, and Continue
 * only pops the back stack. Otherwise the link advances the shared SetupCameraViewModel, the
 * animation runs, and Continue records a discovery-started event before opening
 * CameraDiscoveryFragment. The view model comes from the activity in onCreate, so it is shared
 * with the other setup screens.
 */
package com.veldetro.myq.features.setup.cameras

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import myq.sdk.ApiRegistry

/**
 * Fragment to notify user to start camera setup.
 */
class OpenCameraFragment : BaseFragment(), View.OnClickListener
{
	// Defaults to false when arguments are absent, as when the fragment is built with its plain
	// constructor instead of newInstance.
	private var isFalconWithCamera = false
	private lateinit var viewModel: SetupCameraViewModel

	override fun onClick(v: View?)
	{
		// Compares identity with the view looked up again on each click; onCreateView registers
		// this listener on the Continue button and, outside Falcon mode, on the link.
		if (v === requireView().findViewById<Button>(ViewIds.btn_open_camera_continue))
		{
			if (isFalconWithCamera)
			{
				popBackStack()
			}
			else
			{
				// The discovering-started event is sent before navigating to discovery.
				ApiRegistry.cameraTracker()
					.trackCameraDiscoveringStarted("gdo_camera", viewModel.deviceId)
				changeFragment2(CameraDiscoveryFragment.newInstance("GDO"), "setup_camera_scan_devices")
			}
		}
		else if (v === requireView().findViewById<TextView>(ViewIds.text_setup_link))
		{
			// Only reachable outside Falcon mode, because there the link is hidden and has no
			// listener.
			viewModel.advanceStep()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		viewModel = ViewModelProviders.of(baseActivity).get(SetupCameraViewModel::class.java)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
	{
		super.onCreateOptionsMenu(menu, inflater)
		menu.clear()
		inflater.inflate(R.menu.menu_exit, menu)
	}

	override fun onCreateView(inflater: LayoutInflater,
	                          container: ViewGroup?, savedInstanceState: Bundle?): View
	{
		val view = inflater.inflate(R.layout.setup_wgdo_open_camera, container, false)
		setTitleResource(R.string.open_camera_title)
		isFalconWithCamera = arguments?.getBoolean("is_falcon_with_camera", false) ?: false

		setActionBarVisible(true)
		setHomeUpButtonVisible(true)
		// The exit menu is offered only outside Falcon mode, since onCreateOptionsMenu runs only
		// after this request.
		setHasOptionsMenu(!isFalconWithCamera)

		//=========
		//Falcon with camera
		if (isFalconWithCamera)
		{
			view.findViewById<TextView>(ViewIds.text_setup_message).text =
				getString(R.string.open_falcon_camera_setup_message)

			view.findViewById<TextView>(ViewIds.text_setup_link).visibility = View.GONE
			view.findViewById<ConstraintLayout>(ViewIds.layout_falcon_open_camera).visibility = View.VISIBLE
			view.findViewById<ImageView>(ViewIds.anim_open_camera).visibility = View.GONE
		}
		else
		{
			//=========
			// listen to link
			view.findViewById<TextView>(ViewIds.text_setup_link).setOnClickListener(this)
			//=========
			// animated progress image
			val openCameraDrawable = view.findViewById<ImageView>(ViewIds.anim_open_camera).background as AnimationDrawable
			openCameraDrawable.start()
		}
		view.findViewById<Button>(ViewIds.btn_open_camera_continue).setOnClickListener(this)
		return view
	}

	override fun onDestroyView()
	{
		super.onDestroyView()
	}


	// newInstance stores the flag under the same key that onCreateView reads, so both sides must
	// keep that string in sync.
	companion object Factory
	{
		fun newInstance(isFalconWithCamera: Boolean): Fragment
		{
			val fragment = OpenCameraFragment()
			fragment.arguments = bundleOf(
				Pair("is_falcon_with_camera", isFalconWithCamera)
			)
			return fragment
		}
	}
}
