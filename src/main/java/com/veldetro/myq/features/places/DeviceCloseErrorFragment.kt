/*
 * Shows a close-error help screen with two text bullets and a dealer button. The
 * apiClient.isPending flag drives two choices. If it is set, the dealer button gets its click
 * handler and the first damaged-door wording is used. Otherwise the button is hidden and the
 * non-US wording is used. onCreate must run before any dealer click, because the click goes
 * through mActivity.
 */
package com.veldetro.myq.features.places

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseFragmentActivity
import myq.sdk.ApiRegistry
import myq.sdk.external.api.ProfileApi

class DeviceCloseErrorFragment : BaseFragment() {

    // Controllers
    private lateinit var mActivity: MyQBaseFragmentActivity
    /**
     * Both bindDealerButton and populateBullets read this; only its isPending flag is used here.
     */
    private val apiClient: ProfileApi = ApiRegistry.profileApi

    // UI
    private lateinit var dealerButton: Button

    // Callbacks
    private fun onDealerClicked(view: View) {
        openDealerPage()
    }

    // Actions
    private fun bindDealerButton(visible: Boolean) {
        if (visible) {
            // When visible, the button keeps its inflated visibility and only gains the click
            // handler.
            dealerButton.setOnClickListener { v -> onDealerClicked(v) }
        } else if (!visible) {
            dealerButton.visibility = View.GONE
        }
    }

    private fun openDealerPage() {
        // Hands off to the host activity, which opens its account screen at the "my_dealer"
        // section.
        mActivity.openUserAccount("my_dealer")
    }

    private fun populateBullets(view: View) {

        // Each bullet is an included layout with the same inner text_bullet_item id, so the lookup
        // is scoped to its own include to reach the right row.
        val checkSensorsText = view.findViewById<View>(R.id.include_sensors_bullet).findViewById<TextView>(R.id.text_bullet_item)
        val damagedDoorText = view.findViewById<View>(R.id.include_damaged_door_bullet).findViewById<TextView>(R.id.text_bullet_item)

        checkSensorsText.text = getText(R.string.close_error_check_sensors)
        damagedDoorText.text = if (apiClient.isPending) getText(R.string.close_error_damaged_door) else getText(R.string.close_error_damaged_door_non_us)

        checkSensorsText.textSize = 16f
        damagedDoorText.textSize = 16f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host activity is not a MyQBaseFragmentActivity.
        mActivity = getActivity() as MyQBaseFragmentActivity
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_device_close_error, container, false)
        getBaseActivity().showActionBar(true)
        getBaseActivity().setTitle(R.string.DeviceErrorMessageUnattendedCloseLockout)

        // Assigned before bindDealerButton, which reads this lateinit field.
        dealerButton = view.findViewById(R.id.button_dealer)
        bindDealerButton(apiClient.isPending)
        populateBullets(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
