/*
 * Shows the compatibility-check setup screen, where the user either confirms their opener is
 * compatible or asks how to make it compatible. Each choice is logged twice, once as a Kochava
 * screen event and once as a simple analytics event, and then handed to the host through
 * CompatibilityCallbacks. The host is bound in onAttach and released in onDetach, so the host
 * decides which step comes next.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.kochava.KochavaTracker

class CompatibilityCheckFragment: SetupBaseFragment() {

    /**
     * Contract the host must implement: one method per answer, so the host owns navigation for
     * both branches.
     */
    interface CompatibilityCallbacks {
        fun onIncompatibleSelected()
        fun onCompatibleSelected()
    }

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.WGDO_SETUP_WIFI_LOGO
    }

    /** The callbacks for the host activity.  */
    private var listener: CompatibilityCallbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with a ClassCastException when the host context does not implement the
        // callbacks, so a wrongly wired host crashes at attach time instead of silently ignoring
        // taps.
        listener = requireContext() as? CompatibilityCallbacks
            ?: throw ClassCastException("Host must implement ${CompatibilityCallbacks::class.java.simpleName}")
    }

    override fun onDetach() {
        super.onDetach()
        // Releasing the host here means a click that arrives after detach does nothing, because of
        // the safe call in onClick.
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wgdo_compatibility_check, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitleResource(R.string.compatibility_check)

        // Runs on every view creation, so coming back to this screen from the back stack records
        // the screen again.
        analytics.kochavaTracker.trackScreen(KochavaTracker.EventName.CHECK_COMPATIBILITY_SCREEN.value)

        // Both views route to this fragment's onClick, which tells them apart by view id.
        view.findViewById<View>(R.id.button_setup_next).setOnClickListener(this)
        view.findViewById<View>(R.id.text_setup_link).setOnClickListener(this)
    }

    /**
     * Tracking runs before the callback, so both events are recorded before the host changes
     * screens.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.button_setup_next -> {
                analytics.kochavaTracker.trackScreen(KochavaTracker.EventName.CHECK_COMPATIBILITY_YES.value)
                analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.YES)
                listener?.onCompatibleSelected()
            }
            // The text link is the "not compatible" answer, while the button is the "compatible"
            // one.
            R.id.text_setup_link -> {
                analytics.kochavaTracker.trackScreen(KochavaTracker.EventName.CHECK_COMPATIBILITY_NO.value)
                analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.NO_MAKE_MY_GDO_COMPATIBLE)
                listener?.onIncompatibleSelected()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
