/*
 * Acts as one step of a header-based screen sequence, asking whether a technician is on site. Yes
 * logs an event and pushes EnterTechnicianIdFragment, and No logs an event and pushes
 * ConfirmDealerFragment. Both go through the shared sequenceHost. The view model is the
 * find-dealer one owned by the host, so this step's setupViewModel marks the host's current step.
 * The view binding exists only between onCreateView and onDestroyView.
 */
package com.veldetro.myq.features.dealer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.myq.veldetro.databinding.FragmentOnSiteTechnicianBinding
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.ViewUtils
import com.veldetro.myq.view.setOnSafeClickListener
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class OnSiteTechnicianFragment : BaseHeaderSequenceFragment<FindDealerViewModel>(),
        ScreenSequenceDialogFragment.AnalyticsTracked {

    private var binding: FragmentOnSiteTechnicianBinding? = null
    /**
     * Lazy, so sequenceHost is read only when the view model is first used, not when the fragment
     * is constructed.
     */
    override val viewModel: FindDealerViewModel by lazy { sequenceHost.findDealerViewModel }
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Values exposed through the AnalyticsTracked interface, separate from the YES/NO events
     * logged by the buttons.
     */
    override val category: AnalyticsCategory = AnalyticsCategory.ON_SITE_TECHNICIAN
    override val action: AnalyticsAction = AnalyticsAction.CLOSE

    override val analyticsScreen: AnalyticsScreen
        get() = AnalyticsScreen.ON_SITE_TECHNICIAN

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentOnSiteTechnicianBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * Throws outside the view's lifetime instead of returning null, so callers must run between
     * onCreateView and onDestroyView.
     */
    private fun getBinding(): FragmentOnSiteTechnicianBinding =
        binding ?: throw RuntimeException("FragmentOnSiteTechnicianBinding is null")

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held by this fragment.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        // Hides any open soft keyboard each time the view is created, before the buttons are
        // wired.
        ViewUtils.hideKeyboard(activity, view)
        getBinding().run {
            onSiteTechnicianBtnYes.setOnSafeClickListener {
                analytics.logSimpleEvent(AnalyticsCategory.ON_SITE_TECHNICIAN, AnalyticsAction.YES)
                sequenceHost.pushFragment(EnterTechnicianIdFragment())
            }

            onSiteTechnicianBtnNo.setOnSafeClickListener {
                analytics.logSimpleEvent(AnalyticsCategory.ON_SITE_TECHNICIAN, AnalyticsAction.NO)
                sequenceHost.pushFragment(ConfirmDealerFragment())
            }
        }
    }

    override fun setupViewModel() {
        // Records this screen as the current step on the view model shared with the rest of the
        // sequence.
        viewModel.step = FindDealerViewModel.Step.ON_SITE_TECHNICIAN
    }

}
