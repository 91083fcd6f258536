/*
 * Shows a two-column grid of device categories, an optional QR scan button and an optional
 * professional setup card, and sends the user on from each of them. The flags that newInstance
 * stores are read back in onCreate. They decide whether the exit menu appears, and they are
 * carried forward to the next screen. onViewCreated wires the views, subscribes to the three
 * LiveData streams of SetupViewModel and only then calls refresh, so each stream already has an
 * observer when refresh sets its value. A category tap either opens SetupLockActivity or swaps in
 * SetupSelectDeviceFragment, and the card starts SetupDeviceActivity with a group id taken from
 * keyLinkingTracker.
 */
package com.veldetro.myq.features.setup

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.DeviceCategoryAdapter2
import com.veldetro.myq.veldetro.databinding.FragmentSetupSelectDeviceCategoriesBinding
import com.veldetro.myq.features.setup.lock.SetupLockActivity
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utility.helpers.Logger
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.devices.DeviceCategory
import java.util.UUID

class DeviceSetupFragment : SetupBaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(
            showDeviceSetup: Boolean,
            otherDeviceLight: Boolean,
            dealerDeviceSetup: Boolean,
            dealerDeviceSetupOntech: Boolean,
            alternateProDealerSetupOntech: Boolean
        ): DeviceSetupFragment {
            // The keys written here must match the keys read in onCreate; a key absent from the
            // bundle falls back to the defaults there, which are true for show_device_setup and
            // false for the rest.
            return DeviceSetupFragment().apply {
                arguments = bundleOf(
                    Pair("show_device_setup", showDeviceSetup),
                    Pair("other_device_light", otherDeviceLight),
                    Pair("dealer_device_setup", dealerDeviceSetup),
                    Pair("dealer_device_setup_ontech", dealerDeviceSetupOntech),
                    Pair("alternate_pro_dealer_setup_ontech", alternateProDealerSetupOntech)
                )
            }
        }
    }

    /**
     * These defaults hold whenever arguments is null; otherwise onCreate overwrites all five from
     * the bundle.
     */
    private var showDeviceSetup = true
    private var otherDeviceLight = false
    private var dealerDeviceSetup = false
    private var dealerDeviceSetupOntech = false
    private var alternateProDealerSetupOntech = false
    private lateinit var binding: FragmentSetupSelectDeviceCategoriesBinding

    /**
     * Lazy, so the lambda is built on first use in onViewCreated, after api and tracker (declared
     * below) have been initialized. Every tap first logs the category's content item, and then
     * either leaves for the lock activity or replaces this fragment.
     */
    private val categoryAdapter by lazy {
        DeviceCategoryAdapter2 { category ->
            api.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                category.contentItem
            )
            if (category == DeviceCategory.SMART_LOCKS) {
                // Smart locks skip SetupSelectDeviceFragment and open SetupLockActivity directly
                api.logSimpleEvent(
                    AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsAction.ADD_LOCK
                )
                api.lockSetupTracker.complete()
                tracker.trackDeviceSearch("locks")

                val myIntent = Intent(baseActivity, SetupLockActivity::class.java)
                startActivity(myIntent)
            } else {
                // Four of the five flags go forward so the next screen runs in the same dealer or
                // other-light mode; showDeviceSetup is only used for this screen's menu.
                val options = SetupSelectDeviceFragment.Options(
                    category,
                    otherDeviceLight,
                    dealerDeviceSetup,
                    dealerDeviceSetupOntech,
                    alternateProDealerSetupOntech
                )
                val fragment =
                    SetupSelectDeviceFragment.newInstance(
                        options
                    )
                changeFragment(fragment, "SetupSelectDeviceFromCategoryFragmentTag")
            }
        }
    }

    private val api = ApiRegistry.analyticsApi
    private val tracker = api.deviceAnalyticsTracker

    private val viewModel: SetupViewModel by viewModels()

    /**
     * Registered in a property initializer, during construction, because the Activity Result API
     * requires launchers to be registered before the fragment is created. A cancelled scan returns
     * null contents and shows nothing; otherwise the raw decoded text is shown in an info popup.
     */
    private val qrScannerLauncher = registerForActivityResult(ScanContract()) { result: ScanIntentResult ->
        val content = result.contents
        if (content != null) {
            baseActivity.messageHelper.showInfoPopup(content, null)
        }
    }

    override fun getAnalyticsScreen(): AnalyticsScreen?
        = AnalyticsScreen.DEVICE_SETUP_HOME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fragment created without newInstance has null arguments and keeps the field defaults.
        arguments?.let {
            showDeviceSetup = it.getBoolean("show_device_setup", true)
            otherDeviceLight = it.getBoolean("other_device_light", false)
            dealerDeviceSetup = it.getBoolean("dealer_device_setup", false)
            alternateProDealerSetupOntech = it.getBoolean("alternate_pro_dealer_setup_ontech", false)
            dealerDeviceSetupOntech = it.getBoolean("dealer_device_setup_ontech", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSetupSelectDeviceCategoriesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The menu is cleared each time it is prepared, so the exit item is never inflated twice
        // and appears only while showDeviceSetup is true.
        menu.clear()
        if (showDeviceSetup) {
            val inflater = MenuInflater(requireBaseActivity())
            inflater.inflate(R.menu.menu_exit, menu)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBarVisible(true)
        setCustomTitle(getString(R.string.device_setup))
        setHomeUpButtonVisible(false)
        // Without this call, onPrepareOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true)
        setMenuVisibility(true)

        (binding.categoryList).apply {
            adapter = categoryAdapter
            layoutManager = GridLayoutManager(context, 2)
        }

        binding.buttonScanQrCode.setOnSafeClickListener {
            api.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.CATEGORY_QR_SCANNER
            )
            launchQrScanner()
        }

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not stack duplicate observers.
        viewModel.getCategories().observe(viewLifecycleOwner, { categories ->
            categoryAdapter.updateItems(categories)
        })

        viewModel.getScanQrEnabled().observe(viewLifecycleOwner, { enabled ->
            binding.layoutScanQrCode.isVisible = enabled
            // showDividers is the only place the dividers change, and it only makes them visible;
            // a later false hides the scan layout but leaves the dividers as they were.
            if (enabled) {
                showDividers()
            }
        })

        // The event carries no data. It reveals the professional setup text, the card and the
        // instructions, and it attaches the card's click listener, so the card does nothing until
        // the view model signals that the pro-dealer list has devices.
        viewModel.getNavigationEvent().observe(viewLifecycleOwner, {
            binding.textProfessionalDeviceSetup.setVisibleIfTrue(true)
            binding.setupSelectDeviceCategoriesCardOnTech.setVisibleIfTrue(true)
            binding.setupSelectDeviceCategoriesCardOnTech.setVisibleIfTrue(true)
            binding.setupSelectDeviceCategoriesCardOnTech.setOnClickListener(createCardClickListener())
            binding.setupSelectDeviceGridTxtSetupInstructions.setVisibleIfTrue(true)
        })

        // The arguments are positional: dealerDeviceSetup becomes fromCache and
        // dealerDeviceSetupOntech becomes forceReload in SetupViewModel.refresh.
        viewModel.refresh(
            dealerDeviceSetup,
            dealerDeviceSetupOntech
        )
    }

    /**
     * Each read resets keyLinkingTracker before returning groupId. A null groupId becomes the string
     * "null" through toString().
     */
    private val accountGroupId: UUID?
        get() {
            val setupTracker = api.keyLinkingTracker
            setupTracker.reset()
            return setupTracker.getGroupId()
        }

    /**
     * Dispatches on the clicked view's id. button_setup_ok pops the back stack twice, removing two
     * entries; the card id starts OnTech setup; any other id is only logged.
     */
    private fun createCardClickListener() =
        View.OnClickListener { v ->
            when (v.id) {
                R.id.button_setup_ok -> {
                    popBackStack()
                    popBackStack()
                }

                R.id.setup_select_device_categories_card_on_tech -> {
                    launchOntechSetup()
                }

                else -> Logger.errorMessage("unsupported view id")
            }
        }

    private fun showDividers() {
        binding.divider.visibility = View.VISIBLE
        binding.textDivider.visibility = View.VISIBLE
    }

    private fun launchOntechSetup() {
        // Read exactly once into a local, because every read of accountGroupId resets the tracker;
        // the same value then goes into both the checkout event and the intent extra.
        val groupId = accountGroupId
        api.logCheckoutEvent(
            AnalyticsCategory.DEVICE_SETUP,
            AnalyticsAction.PROFESSIONAL_SETUP_ONTECH,
            groupId.toString()
        )
        val myIntent = Intent(baseActivity, SetupDeviceActivity::class.java)
        myIntent.putExtra(
            "request_tag",
            "setup_ontech"
        )
        myIntent.putExtra("amazon_banner_ad_group_id", groupId.toString())
        myIntent.putExtra("pro_dealer_setup_ontech", true)
        startActivity(myIntent)
    }

    private fun launchQrScanner() {
        // Decoding is limited to QR codes, with the beep silenced and orientation locked; the
        // result arrives in the qrScannerLauncher callback.
        val options = ScanOptions().apply {
            setDesiredBarcodeFormats("QR_CODE")
            setPrompt(getString(R.string.scan_qr_code_on_device))
            setBeepEnabled(false)
            setOrientationLocked(true)
        }
        qrScannerLauncher.launch(options)
    }
}
