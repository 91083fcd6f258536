/*
 * Shows the lock-setup screen reached when discovery fails: an error image, title, message and
 * tips, plus one action button and a help link. The serial-entry feature flag steers both layout
 * and behavior. With the flag on, onCreateView picks the button label from the host activity's
 * serialAttempts, and onClick later reads that same label back to choose between popping back and
 * moving to manual serial entry. With the flag off, reinstall-module hints are shown and the
 * button opens the host activity's remove-battery screen. Both clicks log an analytics event
 * before acting.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class DiscoveryErrorFragment2 : SetupBaseFragment() {
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Set in onCreate by a cast that throws unless this fragment is hosted by SetupLockActivity;
     * onCreateView and onClick reach it only through safe calls, so a null reference skips their
     * steps.
     */
    private var activity: SetupLockActivity? = null

    private val analyticsApi : AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return AnalyticsEvents.AnalyticsScreen.LOCK_SETUP_DISCOVERY_ERROR
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity() as SetupLockActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.setup_lock_discovery_error, container, false)

        setActionBarVisible(true)
        setHomeUpButtonVisible(false)
        setTitleResource(R.string.Sorry)

        // Both listeners route to onClick, which dispatches on the clicked view's id.
        view.findViewById<Button>(ViewIds.button_action).setOnClickListener(this)
        view.findViewById<TextView>(ViewIds.text_setup_link).setOnClickListener(this)
        view.findViewById<TextView>(ViewIds.txt_error_message).text = getString(R.string.looks_like_we_could_not_discover)

        if (MyQTools.features.isSerialEntryEnabled()) {
            val serialAttempts = activity?.serialAttempts
            // The label is the only record of which action the button performs. Exactly 2 serial
            // attempts gives the manual-entry label, and any other count or a missing activity
            // gives Try Again; for example, 1 attempt shows Try Again, and a click then pops back.
            if (serialAttempts == null || serialAttempts != 2) {
                view.findViewById<Button>(ViewIds.button_action).text = getString(R.string.TryAgain)
            } else {
                view.findViewById<Button>(ViewIds.button_action).text = getString(R.string.manually_enter_serial_number)
            }
        }
        showErrorViews(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    fun clearViews() {
        viewCache.clear()
    }

    private fun showErrorViews(view: View) {
        view.findViewById<ImageView>(ViewIds.image_error).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.text_error_title).visibility = View.VISIBLE

        // Reinstall hints appear only without serial entry, matching the flag-off branch in
        // onClick that goes straight to the battery screen.
        if (!MyQTools.features.isSerialEntryEnabled()) {
            view.findViewById<ImageView>(ViewIds.reinstallModuleIcon).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.reinstallModuleText).visibility = View.VISIBLE
        }

        view.findViewById<ImageView>(ViewIds.firstTipIcon).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.firstTipText).visibility = View.VISIBLE
        view.findViewById<ImageView>(ViewIds.secondTipIcon).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.secondTipText).visibility = View.VISIBLE
        view.findViewById<ImageView>(ViewIds.thirdTipIcon).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.thirdTipText).visibility = View.VISIBLE
        view.findViewById<ImageView>(ViewIds.fourthTipIcon).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.fourthTipText).visibility = View.VISIBLE
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.text_setup_link -> {
                analyticsApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.STILL_NEED_HELP)
                HelpLinks.openFaq(getBaseActivity())
            }

            // TRY_AGAIN is logged for every button press, including the manual-entry and
            // battery-screen paths.
            R.id.button_action -> {
                analyticsApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.TRY_AGAIN)
                if (MyQTools.features.isSerialEntryEnabled()) {
                    val buttonLabel = (view as Button).text
                    // Compares the displayed text with the same string resource set in
                    // onCreateView, so the two must stay in step; any other label falls through to
                    // popBackStack.
                    if (buttonLabel == getString(R.string.manually_enter_serial_number)) {
                        openRemoveBatteryScreen()
                    } else {
                        popBackStack()
                    }
                } else {
                    activity?.showYaleRemoveBatteryScreen()
                }
            }
        }
    }

    /**
     * Replaces the current fragment with RemoveBatteryFragment under this tag; if the activity
     * reference is null, nothing happens.
     */
    private fun openRemoveBatteryScreen() {
        activity?.changeFragment(RemoveBatteryFragment(), "setup_yale_lock_remove_battery_auto_discovery")
    }
}
