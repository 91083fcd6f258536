/*
 * Shows a screen telling the user that their profile's postal code is not eligible, and lets them
 * open a screen to enter a different zip code. The create factory puts the group id and deep-link
 * flag into arguments. onCreateView reads them back, asks the view model to load the zip code and
 * logs the screen event. onViewCreated wires the clicks and observes the zip LiveData to fill the
 * title. The deep-link flag chooses between an up arrow and an exit menu, and it is passed on to
 * the next fragment.
 */
package com.veldetro.myq.features.setup.walmartinhome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentWalmartIneligibleZipCodeDetailsBinding
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi
import java.util.UUID

class WalmartIneligibleFragment : SetupBaseFragment() {

    /**
     * Lazy, so the provider is first asked for it once the view exists; scoping it to this
     * fragment keeps the same instance across configuration changes.
     */
    private val viewModel: WalmartZipCodeViewModel by lazy { ViewModelProvider(this)[WalmartZipCodeViewModel::class.java] }
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    private var _binding: FragmentWalmartIneligibleZipCodeDetailsBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Filled from arguments in onCreateView and forwarded unchanged to InHomeZipCodeFragment.
     */
    private var groupId: UUID? = null
    private var isFromDeepLink = false

    companion object {
        @JvmStatic
        fun create(groupId: UUID?, isFromDeepLink: Boolean = false): WalmartIneligibleFragment {
            return WalmartIneligibleFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("group_id", groupId)
                bundle.putBoolean("is_from_deep_link", isFromDeepLink)
                arguments = bundle
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first drops any items added elsewhere, so only the exit item remains.
        menu.clear()
        inflater.inflate(R.menu.menu_exit, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentWalmartIneligibleZipCodeDetailsBinding.inflate(layoutInflater, container, false)
        // The nullable cast turns a missing key into a null id rather than a crash.
        groupId = arguments?.getSerializable("group_id") as UUID?
        viewModel.loadZipCode()

        isFromDeepLink = arguments?.getBoolean("is_from_deep_link", false) ?: false
        setMenuVisibility(true)
        // Coming from a deep link hides the up arrow and enables the exit menu instead; otherwise
        // the up arrow shows and onCreateOptionsMenu is not called.
        setHomeUpButtonVisible(!isFromDeepLink)
        setHasOptionsMenu(isFromDeepLink)
        analytics.logEvent(AnalyticsEvents.AnalyticsEvent.WAL_INELIGIBLE_DELIVERY_V1, AnalyticsEvents.AnalyticsScreen.WAL_INELIGIBLE_DELIVERY_V1.value, groupId?.toString())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.in_home_screen_title)

        binding.footerText.setOnClickListener { navigateToUpdateZip() }
        binding.shopButton.setOnClickListener {}

        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.getZipCode().observe(viewLifecycleOwner) {
            // Bound to viewLifecycleOwner so updates stop before the binding is cleared in
            // onDestroyView.
            binding.titleText.text = getString(R.string.eligible_zip_code_current_zip_code, it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun navigateToUpdateZip() {
        // Carries the same group id and deep-link flag, so the zip screen keeps the same
        // navigation mode.
        replaceFragment(InHomeZipCodeFragment.newInstance(groupId, isFromDeepLink), "update_zip_code")
    }
}
