/*
 * Shows the safety warning that opens the remote setup flow. Its Next button logs GET_STARTED and
 * then replaces this screen with IdentifyRemoteFragment under the back-stack tag
 * "accessory_warning". The view binding is held only between onCreateView and onDestroyView, and
 * newInstance puts the given tag into the arguments.
 */
package com.veldetro.myq.features.setup.remoteopener

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentRemoteWarningBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.view.setOnSafeClickListener
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class RemoteOpenerProgramFragment : BaseFragment() {

    private var _binding: FragmentRemoteWarningBinding? = null
    private val binding get() = requireNotNull(_binding)
    private val analyticsApi = ApiRegistry.trackerApi

    private fun setupPrimaryButton() {
        // The event is logged before navigating, so it is recorded even if the fragment change
        // does not complete.
        binding.buttonNext.setOnSafeClickListener {
            analyticsApi.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.GET_STARTED
            )
            val fragment = IdentifyRemoteFragment.newInstance()
            changeFragment(fragment, "accessory_warning")
        }
    }

    /**
     * Reports this screen as the safety warning step of the opener remote setup.
     */
    override fun getAnalyticsScreen() =
        AnalyticsScreen.GDO_REMOTE_SETUP_SAFETY_WARNING

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRemoteWarningBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun
            onViewCreated(
            view: View,
            savedInstanceState: Bundle?
        ) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.safety_warning)
        setHomeUpButtonVisible(true)
        setupPrimaryButton()
    }

    companion object {
        /**
         * JvmStatic gives Java callers a static newInstance, with no Companion reference needed.
         */
        @JvmStatic
        fun newInstance(tag: String): RemoteOpenerProgramFragment {
            val fragment = RemoteOpenerProgramFragment()
            fragment.arguments = bundleOf(
                "choose_remote" to tag
            )
            return fragment
        }
    }
}
