/*
 * Final screen of local lock setup, offering either to bring the lock online or to return home.
 * The lock id and serial number arrive as fragment arguments built by newInstance and are read in
 * onCreateView. onClick then logs an analytics event and either opens ChooseHubFragment with both
 * values or asks the hosting AddDeviceActivity to show the home screen. The base class inflates
 * the layout, and lastFrameView and portraitVolumeButton fill in its texts, image and secondary
 * button.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.bhub.ChooseHubFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

// Shown once the lock has finished local setup; offers to bring it online through a hub.
class LocalSetupCompleteFragment : SetupBaseFragment(), View.OnClickListener {

    /**
     * Filled from the arguments in onCreateView; each falls back to an empty string when its key
     * is missing.
     */
    private lateinit var selectedLockId: String
    private lateinit var selectedLockSerialNumber: String
    /**
     * Held as nullable; the maybe-later branch calls showHomeScreen only when it is set.
     */
    private var activity: AddDeviceActivity? = null
    private val apiService: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.LOCK_SETUP_LOCAL_SETUP_COMPLETE
    }

    override fun onClick(v: View) {
        if (v.id == R.id.button_setup_next) {
            // Both values must be non-empty, so with an empty id or serial number Next does
            // nothing: no event is logged and the screen does not change.
            if (selectedLockId.isNotEmpty() &&
                selectedLockSerialNumber.isNotEmpty()) {

                apiService.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.GET_LOCK_ONLINE)
                changeFragment(
                        ChooseHubFragment.newInstance(selectedLockId, selectedLockSerialNumber),
                        "choose_bhub"
                )
            }
        } else if (v.id == R.id.text_setup_link) {
            apiService.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.MAYBE_LATER)
            activity?.showHomeScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity() as AddDeviceActivity?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout comes from SetupBaseFragment, so view may be null and every use below goes
        // through a safe call.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        arguments?.let {
            selectedLockId = it.getString("lock_id", "")
            selectedLockSerialNumber = it.getString("lock_serial_number", "")
        }

        setHomeUpButtonVisible(false)
        setCustomTitle(getString(R.string.local_setup_complete))

        lastFrameView(view,
                R.string.you_can_now_control_your_lock,
                R.drawable.phone_lock_in_range,
                R.string.yes_let_us_get_it_online,
                R.string.would_you_like_to_control_this_lock)

        view?.findViewById<Button>(ViewIds.button_setup_next)?.setOnClickListener(this)

        portraitVolumeButton(view, R.string.subscription_maybe_later)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        // Factory method to facilitate passing arguments to the fragment
        @JvmStatic
        fun newInstance(lockId: String, lockSerialNumber: String): LocalSetupCompleteFragment {
            val fragment = LocalSetupCompleteFragment()

            // Supply data inputs as an argument
            val args = Bundle(2)
            // These keys must match the ones read in onCreateView; otherwise both fields fall back
            // to empty and Next stops acting.
            args.putString("lock_id", lockId)
            args.putString("lock_serial_number", lockSerialNumber)
            fragment.arguments = args

            return fragment
        }
    }
}
