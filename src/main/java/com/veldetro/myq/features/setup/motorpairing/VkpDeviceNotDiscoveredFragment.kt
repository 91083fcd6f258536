/*
 * Shows the screen for when a device is not found during VKP setup, with a single Try Again
 * action. The layout is inflated through view binding in onCreateView, and the binding is released
 * in onDestroyView. onViewCreated hides the up button, sets the title and wires the button. A tap
 * logs a Try Again analytics event and then pops the back stack.
 */
package com.veldetro.myq.features.setup.motorpairing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.VkpNotFoundFragmentBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.view.setOnSafeClickListener
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class VkpDeviceNotDiscoveredFragment : BaseFragment() {

    companion object {

    }

    private val sdkApi: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Backing field for the view binding. It is non-null only while the view exists and is reset
     * in onDestroyView.
     */
    private var _binding: VkpNotFoundFragmentBinding? = null

    /**
     * Only valid from onCreateView to onDestroyView; requireNotNull throws if read outside them.
     */
    private val binding: VkpNotFoundFragmentBinding
        get() = requireNotNull(_binding)

    /**
     * Screen identifier reported for analytics while this fragment is shown.
     */
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen
        = AnalyticsEvents.AnalyticsScreen.VKP_SETUP_DEVICE_NOT_DISCOVERED

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = VkpNotFoundFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding drops references to the destroyed view hierarchy, since the
        // fragment instance can outlive its view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHomeUpButtonVisible(false)
        setTitleResource(R.string.device_not_found_title)

        // Safe here because onViewCreated runs after onCreateView has set _binding.
        binding.setupVkpNotFoundBtnTryAgain.setOnSafeClickListener { onTryAgainClick() }
    }

    private fun onTryAgainClick() {
        sdkApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.TRY_AGAIN)

        // The analytics event is logged first, so it is recorded before this screen leaves the
        // back stack.
        popBackStack()
    }
}
