/*
 * Shows the screen for the case where no garage door opener is connected, with a single connect
 * button. The button logs ADD_A_DIFFERENT_DEVICE and asks the host activity to open pro dealer
 * setup. The view binding is only valid between onCreateView and onDestroyView.
 */
package com.veldetro.myq.features.setup.remoteopener

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.NoConnectedGdoBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.SetupBaseActivity
import com.veldetro.myq.view.setOnSafeClickListener
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory

class NoGdoFragment : BaseFragment() {

    private var _binding: NoConnectedGdoBinding? = null
    /**
     * Throws if read after onDestroyView has cleared _binding.
     */
    private val binding get() = requireNotNull(_binding)
    private val analyticsApi = ApiRegistry.trackerApi

    private fun setupConnectButton() {
        binding.fragmentNoConnectedGdoConnectBtn.setOnSafeClickListener {
            // The event is always logged first. The safe cast then means that under any host other
            // than SetupBaseActivity, the click logs the event and does nothing else.
            analyticsApi.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.ADD_A_DIFFERENT_DEVICE
            )
            (activity as? SetupBaseActivity)?.openProDealerSetup()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = NoConnectedGdoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.GarageDoor)
        setHomeUpButtonVisible(true)
        setupConnectButton()
    }

    companion object {
        /**
         * JvmStatic exposes newInstance as a static method, so Java callers do not have to go
         * through Companion.
         */
        @JvmStatic
        fun newInstance(): NoGdoFragment {
            return NoGdoFragment()
        }
    }
}
