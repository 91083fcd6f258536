package com.veldetro.myq.features.account.whats_new

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.veldetro.android.liftmaster.myq.AppState
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.WhatIsNewAdapter
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.partners.PartnerDetailActivity
import com.veldetro.myq.features.pdp.model.PdpDataItem
import com.veldetro.myq.features.pdp.ui.activities.PdpActivity
import com.veldetro.myq.features.pdp.utils.LoadState
import com.veldetro.myq.veldetro.databinding.FragmentWhatIsNewBinding
import com.veldetro.network.framework.model.partnerservice.PartnerDetails
import java.util.UUID
import myq.sdk.ApiRegistry
import myq.sdk.data.model.PromoEligibility
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.firebase_remote_config.WhatsNewModel

/**
 * The "Discover" tab (and the account screen's "what_is_new" page): the promotion cards of the
 * remote config. A card opens its internal destination (the partner promotions, the camera product
 * page or a remote config route) or else its destination URL.
 */
class WhatsNewFragment : BaseFragment() {

    private var binding: FragmentWhatIsNewBinding? = null
    private val viewModel by viewModels<WhatsNewViewModel>()
    private val adapter = WhatIsNewAdapter(::onItemClicked)
    private val analytics = ApiRegistry.trackerApi

    private val messageHelper get() = (activity as? BaseActivity)?.messageHelper

    override fun getAnalyticsScreen(): AnalyticsScreen = AnalyticsScreen.NONE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentWhatIsNewBinding.inflate(inflater, container, false)
        binding.whatIsNewList.adapter = adapter
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.discover_title)
        viewModel.promotions.observe(viewLifecycleOwner) { adapter.updateItems(it) }
        viewModel.loading.observe(viewLifecycleOwner, ::showLoading)
        viewModel.amazonScreen.observe(viewLifecycleOwner, ::openPartner)
        viewModel.walmartScreen.observe(viewLifecycleOwner, ::openInHomePromotion)
        viewModel.pdpData.observe(viewLifecycleOwner, ::openProductPage)
        viewModel.loadState.observe(viewLifecycleOwner, ::showLoadError)
    }

    override fun onResume() {
        super.onResume()
        viewModel.markWhatsNewSeen()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter.releasePlayers()
        binding = null
    }

    private fun onItemClicked(item: WhatsNewModel) {
        analytics.setCampaign(item.analyticsEventName)
        when (item.internalNavigation) {
            NAVIGATION_AMAZON_KEY -> viewModel.requestAmazonScreen()
            NAVIGATION_WALMART -> viewModel.requestWalmartScreen()
            NAVIGATION_CAMERA_PDP -> viewModel.fetchPdpData()
            "" -> if (item.destinationUrl.isNotBlank()) (activity as? SessionActivity)?.openWebView(item.destinationUrl)
            else -> AppState.internalNavigationManager.apply(requireActivity(), item.internalNavigation)
        }
    }

    private fun showLoading(loading: Boolean) {
        if (loading) messageHelper?.showLoading() else messageHelper?.dismissAllDialogs()
    }

    /**
     * A failed partner request posts null.
     */
    private fun openPartner(partner: PartnerDetails?) {
        if (partner == null) {
            showGenericError()
            return
        }
        val intent = Intent(activity, PartnerDetailActivity::class.java)
        intent.putExtra("thisPartner", partner)
        intent.putExtra("worksWithGroupID", UUID.randomUUID())
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * An active in-home user gets the already-user screen; every other status opens the promotion,
     * which picks its own screen. A failed status request posts null.
     */
    private fun openInHomePromotion(eligibility: PromoEligibility?) {
        when (eligibility) {
            null -> showGenericError()
            PromoEligibility.Active -> startActivity(Intent(activity, InHomeAlreadyUserActivity::class.java))
            else -> (activity as? SessionActivity)?.openInHomePromo(UUID.randomUUID())
        }
    }

    private fun openProductPage(product: PdpDataItem) {
        val intent = Intent(activity, PdpActivity::class.java)
        intent.putExtra("product", product)
        startActivity(intent)
    }

    private fun showLoadError(state: LoadState) {
        if (state != LoadState.NONE) showGenericError()
    }

    private fun showGenericError() {
        messageHelper?.showInfoPopup(getString(R.string.generic_failed_text), getString(R.string.generic_failed_title))
    }

    companion object {
        private const val NAVIGATION_AMAZON_KEY = "toAmazonKeyPromotion"
        private const val NAVIGATION_WALMART = "toWalmartPromotion"

        /**
         * The remote config key of the camera product page; a card whose internal navigation names
         * it opens that page.
         */
        private const val NAVIGATION_CAMERA_PDP = "inapp_pdp_camera_call_to_action"
    }
}
