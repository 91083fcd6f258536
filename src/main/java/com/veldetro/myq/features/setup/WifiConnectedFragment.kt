/*
 * Shows a fixed confirmation screen and forwards the Next tap to the attached host through
 * NextListener. newInstance passes the analytics screen in as an argument, and onCreate reads it
 * back. getAnalyticsScreen then reports it, falling back to the base class's screen when none was
 * given. The host reference exists only between onAttach and onDetach.
 */
package com.veldetro.myq.features.setup

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import myq.sdk.data.model.analytics.AnalyticsEvents

/**
 * Confirmation screen that the vkp has connected to the network.
 */
class WifiConnectedFragment : SetupBaseFragment() {
    interface NextListener {
        fun onNext()
    }

    private var host: NextListener? = null
    private var analyticsScreen: AnalyticsEvents.AnalyticsScreen? = null
    /**
     * Before onCreate, or when the argument was null or missing, this returns the base class's
     * screen.
     */
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return analyticsScreen
            ?: super.getAnalyticsScreen()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The attach context must implement NextListener; otherwise attaching throws
        // ClassCastException.
        host = requireContext() as? NextListener
            ?: throw ClassCastException("Host must implement ${NextListener::class.java.simpleName}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast turns a missing or null argument into null instead of failing.
        analyticsScreen = requireArguments().getSerializable("analytics_screen_name")
            as? AnalyticsEvents.AnalyticsScreen
    }

    override fun onDetach() {
        super.onDetach()

        host = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        setHomeUpButtonVisible(false)

        setTitleResource(R.string.Added_To_WiFi)

        setupView(
            view,
            R.string.vkp_connected_to_network,
            R.drawable.vkp_green_light,
            R.string.Next
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Clicks from any other view are ignored.
            R.id.button_setup_next -> host?.onNext()
        }
    }

    companion object {
        fun newInstance(analyticsScreenName: AnalyticsEvents.AnalyticsScreen?): WifiConnectedFragment {
            val fragment = WifiConnectedFragment()

            // The enum is stored as a Serializable under the same key onCreate reads; a null
            // screen is stored as null.
            fragment.arguments = bundleOf(
                "analytics_screen_name" to analyticsScreenName
            )

            return fragment
        }
    }
}
