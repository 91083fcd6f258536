/*
 * Offline screen for a hub that adds to DeviceOfflineFragment's instructions: after the base
 * populateInstructions runs, it appends bulleted steps from a string array to the list container
 * and places a customer-care row below that list. Tapping the row's phone image opens the contact
 * URL in a browser. newInstance2 passes the device id under the "device_id" argument key.
 */
package com.veldetro.myq.features.places

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.help.HelpLinks

class HubOfflineFragment : DeviceOfflineFragment() {

	private var activity: GatewayActivity? = null

	private fun addCustomerCareLayout(view: View, inflater: LayoutInflater, container: LinearLayout) {
		// If the layout has no container_layout, the customer-care row is skipped.
		val root = view.findViewById<View>(R.id.container_layout) as RelativeLayout?
		if (null != root) {
			val customerLayout = inflater.inflate(R.layout.customer_care_layout, root, false)

			val params = RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT)

			// This rule places the row under the instruction list only if the container carries a
			// view id.
			params.addRule(RelativeLayout.BELOW, container.id)
			root.addView(customerLayout, params)

			val customerCare = root.findViewById<ImageView>(R.id.image_call_customer_service)
			customerCare.setOnClickListener({ view ->
				onCustomerCareClicked(view)
			})
		}
	}

	private fun onCustomerCareClicked(view: View) {
		HelpLinks.openInBrowser(requireActivity() as BaseActivity, getString(R.string.ContactUsUrl))
	}

	private fun addOfflineInstructions(inflater: LayoutInflater, layout: LinearLayout) {
		for (instr in resources.getStringArray(R.array.lock_hub_offline_instructions)) {
			val bulletView = inflater.inflate(R.layout.list_bullet_item, layout, false)
			val bulletText = bulletView.findViewById<TextView>(R.id.text_bullet_item)
			val bulletImage = bulletView.findViewById<ImageView>(R.id.image_bullet_item)

			// Bullet icons are sized in dp and converted to pixels; at a density of 2.0, 8 by 13
			// dp becomes 16 by 26 px, truncated by toInt.
			bulletImage.layoutParams.width = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				8f,
				getResources().getDisplayMetrics()).toInt()

			bulletImage.layoutParams.height = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				13f,
				getResources().getDisplayMetrics()).toInt()

			bulletText.text = instr
			layout.addView(bulletView)
		}

		layout.setVisibility(View.VISIBLE)
	}

	override protected fun populateInstructions(view: View, inflater: LayoutInflater) {
		super.populateInstructions(view, inflater)

		// Populate instructions
		val container = view.findViewById<LinearLayout>(R.id.layout_lock_list_container)
		addOfflineInstructions(inflater, container)
		// Add customer care info
		addCustomerCareLayout(view, inflater, container)
	}

	companion object {
		@JvmStatic
		fun newInstance2(deviceId: String): HubOfflineFragment {
			val fragment = HubOfflineFragment()

			val args = Bundle()
			args.putString("device_id", deviceId)
			fragment.arguments = args

			return fragment
		}
	}

	override public fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The host must be a GatewayActivity; any other host, or none, makes this cast throw.
		activity = getActivity() as GatewayActivity
	}

	override public fun onDestroyView() {
		super.onDestroyView()
	}
}
