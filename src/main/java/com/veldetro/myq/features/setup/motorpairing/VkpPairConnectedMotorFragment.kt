/*
 * Shows one motor pairing step whose title, message and analytics screen switch on a gdo_connected
 * flag, and hands the Next tap back to the host. newInstance puts the flag in the arguments
 * bundle, and onCreate reads it back before onViewCreated uses it to pick strings. The host is
 * held as OnNextListener from onAttach until onDetach, so Next is only forwarded while the
 * fragment is attached.
 */
package com.veldetro.myq.features.setup.motorpairing

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.NEXT
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP

class VkpPairConnectedMotorFragment : SetupBaseFragment() {

    interface OnNextListener {
        fun onNextClicked(gdoConnected: Boolean)
    }

    private val analyticsApi = ApiRegistry.trackerApi
    private var gdoConnected = false

    private var listener: OnNextListener? = null

    /**
     * Until onCreate has read the arguments the field is still false, which selects the offline
     * screen.
     */
    override fun getAnalyticsScreen(): AnalyticsScreen
        = if (gdoConnected) AnalyticsScreen.VKP_SETUP_PAIR_MOTOR else AnalyticsScreen.VKP_SETUP_PAIR_OFFLINE_MOTOR

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement the listener; any other host fails at attach with
        // ClassCastException instead of silently ignoring Next.
        listener = requireContext() as? OnNextListener ?: throw
        ClassCastException("Host must implement ${OnNextListener::class.java.simpleName}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getBoolean returns false when the key is missing, which gives the offline variant.
        gdoConnected = requireArguments().getBoolean("gdo_connected")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        setTitleResource(if (gdoConnected) R.string.program_to_opener else R.string.programming)
        setupLightPageWithButton(
            view,
            if (gdoConnected) R.string.vkp_pair_connected_motor_online_message else R.string.vkp_pair_connected_motor_offline_message,
            R.drawable.vkp_blue_light,
            R.string.Next,
            0
        )
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.button_setup_next) {
            analyticsApi.logSimpleEvent(DEVICE_SETUP, NEXT)
            // Returns the same flag the screen was built with; nothing is sent once onDetach has
            // cleared the listener.
            listener?.onNextClicked(gdoConnected)
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance(gdoConnected: Boolean) = VkpPairConnectedMotorFragment().apply {
            arguments = bundleOf("gdo_connected" to gdoConnected)
        }
    }
}
