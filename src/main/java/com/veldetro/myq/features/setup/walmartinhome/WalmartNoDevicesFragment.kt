/*
 * Shows a screen for accounts that have no devices, with one button that returns to the device
 * screen. The create factory stores only the deep-link flag in arguments, and onCreateView reads
 * it back to choose between an up arrow and an exit menu. Analytics records the screen view when
 * the view is created and the button tap when it is pressed.
 */
package com.veldetro.myq.features.setup.walmartinhome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.InHomeNoDevicesFragmentBinding
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class WalmartNoDevicesFragment : SetupBaseFragment() {
    private var _binding: InHomeNoDevicesFragmentBinding? = null
    private val binding get() = _binding!!
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    companion object {
        @JvmStatic
        fun create(isFromDeepLink: Boolean) = WalmartNoDevicesFragment().apply {
            val bundle = Bundle()
            bundle.putBoolean("is_from_deep_link", isFromDeepLink)
            arguments = bundle
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
        inflater.inflate(R.menu.menu_exit, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        _binding = InHomeNoDevicesFragmentBinding.inflate(layoutInflater, container, false)

        // Missing arguments count as false, which means the up arrow shows and there is no options
        // menu.
        val isFromDeepLink = arguments?.getBoolean("is_from_deep_link", false) ?: false

        setMenuVisibility(true)
        // These two calls are opposite settings, so exactly one way out (up arrow or exit menu) is
        // offered.
        setHomeUpButtonVisible(!isFromDeepLink)
        setHasOptionsMenu(isFromDeepLink)

        // No group id exists on this screen, so the last argument is null.
        analytics.logEvent(AnalyticsEvents.AnalyticsEvent.WAL_NO_DEVICES_V1, AnalyticsEvents.AnalyticsScreen.WAL_NO_DEVICES_V1.value, null)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.walmart_in_home_delivery)

        binding.primaryButton.setOnClickListener {
            analytics.logEvent(AnalyticsEvents.AnalyticsEvent.CTA_WAL_GO_TO_HOME_SCREEN_V1, AnalyticsEvents.AnalyticsScreen.WAL_NO_DEVICES_V1.value, null)
            // The tap event is logged first; if the fragment is detached and baseActivity is null,
            // no navigation happens.
            baseActivity?.showDeviceScreen()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the binding getter cannot reach a destroyed view.
        _binding = null
    }
}
