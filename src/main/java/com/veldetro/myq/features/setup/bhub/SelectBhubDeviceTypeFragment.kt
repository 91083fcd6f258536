/*
 * Lets the user choose which kind of device to add to the hub, from two tiles: lock and garage
 * door. onCreateView inflates the layout and fills each tile through setupTypeItem, which sets the
 * tile's label and background and attaches the click listener. A click logs an analytics event
 * under DEVICE_SETUP. The lock tile then moves on to the lock chooser fragment, and the
 * garage-door tile asks the AddDeviceActivity host to show its remove-sensor tab. The host is cast
 * and stored in onCreate, before any view exists.
 */
package com.veldetro.myq.features.setup.bhub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.view.ViewUtils
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class SelectBhubDeviceTypeFragment : SetupBaseFragment() {

	private val analyticsApi: AnalyticsApi = ApiRegistry.trackerApi
	private var activity: AddDeviceActivity? = null

	/**
	 * This is a getter, so each read builds a new listener. Both tiles get separate but identical
	 * instances, and each instance dispatches on the clicked view's id.
	 */
	private val createClickListener: View.OnClickListener
		get() = View.OnClickListener { view ->
			when (view.id) {
				R.id.layout_lock -> {
					analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.LOCK)
					openLockSetup()
				}

				R.id.layout_wifi_gdo -> {
					analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.SENSOR)
					finishAddDevice()
				}
				else -> Logger.errorMessage("unsupported view id")
			}
		}

	/**
	 * Both the buttonId view and its text_device_label child must exist in root. If either is
	 * missing, the lookup or the TextView cast below throws.
	 */
	private fun setupTypeItem(root: View, buttonId: Int, deviceNameId: Int, backColorId: Int) {
		val layout = root.findViewById<View>(buttonId)

		val typeText = layout.findViewById<View>(R.id.text_device_label) as TextView
		typeText.setText(deviceNameId)

		layout.setBackgroundResource(backColorId)

		layout.setOnClickListener(createClickListener)
	}

	override fun getAnalyticsScreen(): AnalyticsScreen
		= AnalyticsScreen.DEVICE_SETUP_ADD_TO_HUB

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// This is a non-null cast, so hosting this fragment in any activity other than
		// AddDeviceActivity throws during onCreate.
		activity = baseActivity as AddDeviceActivity
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		setActionBarVisible(true)
		setCustomTitle(getString(R.string.Add))
		setHomeUpButtonVisible(true)

		val root = inflater.inflate(R.layout.setup_select_bhub_pairing_device_type, container, false)

		setupTypeItem(root, R.id.layout_lock, R.string.Lock, R.drawable.multibrand_locks)
		ViewUtils.showView(root, R.id.layout_lock)

		setupTypeItem(root, R.id.layout_wifi_gdo, R.string.GarageDoor, R.drawable.gdo_background)

		return root
	}

	private fun openLockSetup() {
		changeFragment(ChooseLockFragment(), "bhub_choose_lock")
	}

	private fun finishAddDevice() {
		activity?.showRemoveSensorTab()
	}
}
