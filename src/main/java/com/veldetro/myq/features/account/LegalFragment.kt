/*
 * Shows the privacy and legal screen. Four rows open the license terms, the privacy statement, the
 * legal disclaimer and the oneTrustManager preference center, and each logs a LEGAL_AND_PRIVACY
 * analytics event before opening. Views are wired in onActivityCreated, after onCreateView has
 * inflated the binding and stored the host activity. The AccountViewModel bound to the layout is
 * refreshed there so that its status text is filled.
 */
package com.veldetro.myq.features.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentLegalBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.help.HelpLinks
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.features.onetrust.OneTrustDisplayType
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class LegalFragment : BaseFragment() {

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    private lateinit var binding: FragmentLegalBinding
    private lateinit var viewModel: AccountViewModel

    private var activity: UserAccountActivity? = null

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws ClassCastException if the host is another activity type. The nullable cast lets
        // only a missing activity through, as null.
        activity = getActivity() as UserAccountActivity?
        binding = FragmentLegalBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setTitleResource(R.string.privacy_and_legal)
        // Scoped to this fragment, so the view model survives its configuration changes but is not
        // shared with other screens.
        viewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        // set click listeners
        binding.agreementTermsLayout.setOnClickListener(this::onLicenseClicked)
        binding.privacyStatementLayout.setOnClickListener(this::onPrivacyClicked)
        binding.legalDisclaimerLayout.setOnClickListener(this::onDisclaimerClicked)
        binding.oneTrustLayout.setOnClickListener(this::onPreferenceClicked)

        // Gives the layout's data binding access to viewModel, whose statusText is filled by
        // refreshStatus below.
        binding.viewModel = viewModel

        // The disclaimer row is hidden only in the SBDCraftsman environment. Its click listener
        // stays set but cannot be reached.
        if (SdkSettings.environment.isSBDCraftsman()) {
            binding.legalDisclaimerLayout.visibility = View.GONE
        }
        viewModel.refreshStatus()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun onLicenseClicked(view: View) {
        showLicenseTerms()
    }

    private fun onPrivacyClicked(view: View) {
        openPrivacyStatement()
    }

    private fun onDisclaimerClicked(view: View) {
        showLegalDisclaimer()
    }

    private fun onPreferenceClicked(view: View) {
        openPreferenceCenter()
    }


    private fun showLegalDisclaimer() {
        analytics.logSimpleEvent(AnalyticsCategory.LEGAL_AND_PRIVACY,
            AnalyticsAction.LEGAL_DISCLAIMER)

        // Throws NullPointerException if activity is null, after the analytics event has already
        // been logged.
        HelpLinks.openLegalDisclaimer(activity!!)
    }

    private fun showLicenseTerms() {
        analytics.logSimpleEvent(AnalyticsCategory.LEGAL_AND_PRIVACY,
            AnalyticsAction.LICENSE_AND_TERMS)

        HelpLinks.openLicenseAndTerms(activity!!)
    }

    private fun openPreferenceCenter() {
        // Unlike the other handlers, a null activity returns here before anything is logged.
        val theActivity = activity ?: return

        analytics.logSimpleEvent(AnalyticsCategory.LEGAL_AND_PRIVACY,
            AnalyticsAction.PREFERENCE_CENTER)

        MyQTools.oneTrustManager.showConsentUi(
            theActivity,
            OneTrustDisplayType.PREFERENCE_CENTER,
            false
        )
    }

    private fun openPrivacyStatement() {
        analytics.logSimpleEvent(AnalyticsCategory.LEGAL_AND_PRIVACY,
            AnalyticsAction.PRIVACY_STATEMENT)

        // The URL comes from a string resource, so it can differ between resource configurations
        // such as locale.
        HelpLinks.openWebViewUrl(activity!!, getString(R.string.PrivacyPolicyLegalScreenURL))
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.LEGAL
    }

    var viewCache: MutableMap<Int, View> = mutableMapOf()
}
