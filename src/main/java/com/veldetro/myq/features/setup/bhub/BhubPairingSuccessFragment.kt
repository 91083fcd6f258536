/*
 * Shows the screen after a successful pairing. It inflates the success layout, hides the up button
 * and titles the screen as paired, then wires the done button so the hosting AddDeviceActivity
 * returns to its home screen.
 */
package com.veldetro.myq.features.setup.bhub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.setup.SetupBaseFragment

class BhubPairingSuccessFragment : SetupBaseFragment() {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val root = inflater.inflate(R.layout.fragment_setup_phoenix_wgdo_lock_pairing_success, container, false)

		setHomeUpButtonVisible(false)
		setCustomTitle(getString(R.string.paired))

		return root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// This is a nullable cast, so a null baseActivity makes the click do nothing. A non-null
		// host of another type would still throw here.
		val activity = baseActivity as AddDeviceActivity?

		val startButton: Button? = view.findViewById<Button>(ViewIds.button_done)
		startButton?.setOnClickListener { v ->
			activity?.showHomeScreen()
		}
	}
}
