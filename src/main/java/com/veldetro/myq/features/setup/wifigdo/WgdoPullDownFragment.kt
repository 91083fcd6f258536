/*
 * Shows an instruction screen asking the user to open the light cover; its Next button leads to
 * one of three setup screens, chosen by the NavType argument. A tap passes that type and the hub
 * connection state to WgdoNavViewModel. When navText emits, the emitted value becomes the
 * back-stack key for the fragment that matches navType.
 */
package com.veldetro.myq.features.setup.wifigdo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.SetupBaseActivity
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupWifiModeFragment
import com.veldetro.myq.features.setup.wifigdo.setupwgdoerrors.WgdoLedFaqFragment
import com.veldetro.myq.features.wifi.WgdoHardResetFragment

import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class WgdoPullDownFragment : BaseFragment()
{
	private val wgdoViewModel: WgdoNavViewModel by viewModels()

	enum class NavType
	{
		FIND_LEARN_BUTTON,
		LED_COLOR_STATUS,
		HARD_RESET_DEVICE,
	}

	override fun getAnalyticsScreen(): AnalyticsScreen
	{
		return AnalyticsScreen.WGDO_SETUP_PULL_DOWN_LIGHT_COVER
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = inflater.inflate(R.layout.fragment_setup_wgdo_pull_down, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		setActionBarVisible(true)
		setHomeUpButtonVisible(true)
		setTitleResource(R.string.open_cover_title)

		// A missing argument, or one that is not a NavType, falls back to FIND_LEARN_BUTTON.
		val navType = arguments?.getSerializable(ARG_NAV_TYPE) as? NavType ?: NavType.FIND_LEARN_BUTTON
		val setupViewModel = SetupDeviceActivity.obtainViewModel(activity as SetupBaseActivity)

		view.findViewById<View>(R.id.button_setup_next).setOnClickListener {
			wgdoViewModel.selectNavigation(navType, setupViewModel.hubConnected)
		}

		// Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
		// recreated view registers a fresh one.
		wgdoViewModel.navText.observe(viewLifecycleOwner, Observer { key ->
			when (navType)
			{
				NavType.FIND_LEARN_BUTTON -> changeFragment2(SetupWifiModeFragment(), key)
				// Only this destination uses replaceAnimFragment2. It also passes whether the
				// setup view model reports a reconnection.
				NavType.LED_COLOR_STATUS -> replaceAnimFragment2(
					WgdoLedFaqFragment.newInstance("wifigdogateway", setupViewModel.hasReconnected()), key
				)
				NavType.HARD_RESET_DEVICE -> changeFragment2(WgdoHardResetFragment(), key)
			}
		})
	}

	companion object Factory
	{
		const val ARG_NAV_TYPE = "arg_nav_type"
		@JvmStatic
		fun createInstance(navType: NavType): WgdoPullDownFragment = WgdoPullDownFragment().apply {
			arguments = bundleOf(ARG_NAV_TYPE to navType)
		}
	}
}
