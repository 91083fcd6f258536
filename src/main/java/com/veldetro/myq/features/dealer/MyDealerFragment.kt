/*
 * Shows the user's dealer using a MyDealerViewModel shared at host-activity scope. On view
 * creation it wires click handlers, subscribes to the view model's LiveData streams and only then
 * asks it to load, so each emission updates the dealer sticker, progress bar, traced-dealer
 * banner, toasts or an info popup. Button presses first log an analytics event, then open a dealer
 * dialog sequence, the learn-more dialog, the account screen or device setup. When a dealer
 * sequence returns result 7, the dealer section is hidden and data reloads, and the next
 * dealer-found emission shows the section again.
 */
package com.veldetro.myq.features.dealer

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentMyDealerBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.dealer.FindDealerViewModel.FlowType
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.setup.DeviceSetupActivity
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utils.showDialogSafely
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.internal.api.tracker.kochava.KochavaTracker

/**
 * Also implements the learn-more dialog's dismiss listener through onDealerFlowResult, the same
 * handler the find_dealer sequence calls.
 */
class MyDealerFragment : BaseFragment(),
    DealerLearnMoreFragment.DismissFindDealerFlowListener {

    /**
     * Set only between onCreateView and onDestroyView; outside that window the binding getter
     * throws, so handlers must not touch views after the view is destroyed.
     */
    private var _binding: FragmentMyDealerBinding? = null
    /**
     * The cast throws ClassCastException if the fragment is hosted by an activity that is not a
     * SessionActivity.
     */
    private val hostActivity by lazy { requireActivity() as SessionActivity }
    private val binding: FragmentMyDealerBinding
    get() = _binding ?: throw RuntimeException("FragmentMyDealerBinding is null")
    /**
     * Scoped to the host activity, so its state outlives this fragment's view and is shared with
     * anything else in that activity requesting MyDealerViewModel.
     */
    private val viewModel by lazy { ViewModelProviders.of(hostActivity).get(MyDealerViewModel::class.java) }
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen = AnalyticsEvents.AnalyticsScreen.MY_DEALER
    private val analytics = ApiRegistry.trackerApi
    private val tracker = analytics.dealerTracker

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMyDealerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.dealer_drawer_item)
        // Listeners and observers are attached before loadData so the first values the load emits
        // reach the views.
        setupListeners()
        observeViewModel()
        viewModel .loadData()
    }

    private fun observeViewModel() = with(viewModel) {
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, matching
        // the lifetime of the binding.
        getLoading().observe(viewLifecycleOwner) { updateProgressVisibility(it) }
        getDealerFound().observe(viewLifecycleOwner) { onDealerStatusChanged(this, it) }
        getErrorMessage().observe(viewLifecycleOwner) { showErrorMessage(it) }
        getHealthReports().observe(viewLifecycleOwner) { updateSharingHealthReport(it) }
        getTracedDealerFound().observe(viewLifecycleOwner) { showTracedDealerBanner(it) }
        getDealerNotPaired().observe(viewLifecycleOwner) { showRaltedexDownAlert(it) }
    }

    private fun updateProgressVisibility(visible: Boolean) {
        binding.myDealerProgressBar.setVisibleIfTrue(visible)
    }

    /**
     * Label, sticker visibility and the diagnostics link follow hasDealer() whatever isSuccess is;
     * the sticker is rebound only when both are true. Example: isSuccess false with a dealer on
     * record shows the locate-new-dealer label and a visible sticker still holding earlier data.
     */
    private fun onDealerStatusChanged(viewModel: MyDealerViewModel, isSuccess: Boolean) {
        binding.myDealerBtnAddNewDealer.setText(
            if (viewModel.hasDealer()) R.string.my_dealer_locate_new_dealer
            else R.string.my_dealer_add_a_dealer
        )
        if (isSuccess && viewModel.hasDealer()) {
            viewModel.getDealer()?.let { binding.myDealerViewDealerSticker.bindDealer(it) }
        }
        binding.myDealerViewDealerSticker.setVisibleIfTrue(viewModel.hasDealer())
        // Re-shows the section that the result-7 handlers hide before reloading.
        setDealerSectionVisible(true)
        binding.myDealerProgressBar.setVisibleIfTrue(false)
        binding.myDealerTxtLearnAboutMyqDiagnostics.setVisibleIfTrue(!viewModel.hasDealer())
    }

    private fun showErrorMessage(message: String) {
        // An empty message is the signal for no toast.
        if (message.isNotEmpty()) hostActivity.messageHelper.showToast(message)
    }

    private fun updateSharingHealthReport(isVisible: Boolean) {
        binding.myDealerViewDealerSticker.sharingHealthReportTextVisible = isVisible
    }

    private fun showTracedDealerBanner(isVisible: Boolean) {
        // The dealer name is read from getTracedDealer() at each emission, so the text is
        // refreshed even when the banner is being hidden.
        binding.myDealerViewTracedDealerBanner.txtMessage.text = String.format(
            getString(R.string.my_dealer_traced_dealer_prompt_message),
            viewModel.getTracedDealer()?.dealerName
        )
        binding.myDealerViewTracedDealerBanner.root.setVisibleIfTrue(isVisible)
    }

    private fun showRaltedexDownAlert(isVisible: Boolean) {
        // Only true shows the popup; false emissions leave any popup already shown untouched.
        if (!isVisible) return
        hostActivity.messageHelper.showInfoPopup(
            getString(R.string.my_dealer_raltedex_down_alert_message),
            getString(R.string.my_dealer_raltedex_down_alert_title)
        )
    }

    private fun setupListeners() {
        binding.myDealerViewDealerSticker.apply {
            // The delete icon opens the removal confirmation; the three contact callbacks below
            // only log analytics events.
            actionIconRes = R.drawable.ic_dealer_sticker_delete
            onActionIconClick = { showRemoveDealerDialog() }
            actionsAvailable = true
            onOpenMap = {
                analytics.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.MY_DEALER,
                    AnalyticsEvents.AnalyticsAction.CONTACT_DEALER_LOCATION
                )
            }
            onSendEmail = {
                analytics.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.MY_DEALER,
                    AnalyticsEvents.AnalyticsAction.CONTACT_DEALER_EMAIL
                )
            }
            onCallPhone = {
                analytics.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.MY_DEALER,
                    AnalyticsEvents.AnalyticsAction.CONTACT_DEALER_PHONE
                )
            }
        }
        binding.myDealerBtnAddNewDealer.setOnClickListener { onAddDealerClick() }
        binding.myDealerTxtOtherPrograms.setOnClickListener { onOtherProgramsClick() }
        binding.myDealerTxtStartDeviceSetup.setOnClickListener { onStartDeviceSetupClick() }
        // Checked once during setup, before loadData runs; when false, the banner's dismiss and
        // content areas get no click handlers at all.
        if (viewModel.canAddDealer()) {
            binding.myDealerViewTracedDealerBanner.btnDismiss.setOnClickListener {
               onTracedDealerDismissClick()
            }
            binding.myDealerViewTracedDealerBanner.bannerContent.setOnClickListener {
               onTracedDealerBannerClick()
            }
        }
        binding.myDealerTxtLearnAboutMyqDiagnostics.setOnSafeClickListener { onLearnMoreClick() }
    }

    private fun onAddDealerClick() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MY_DEALER,
            AnalyticsEvents.AnalyticsAction.PRESS_ADD_DEALER_BUTTON
        )
        startAddDealerFlow()
    }

    private fun onOtherProgramsClick() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MY_DEALER,
            AnalyticsEvents.AnalyticsAction.OTHER
        )
        hostActivity.openUserAccount("dealer_other_programs")
    }

    private fun onStartDeviceSetupClick() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MY_DEALER,
            AnalyticsEvents.AnalyticsAction.START_DEVICE_SETUP
        )
        launchDeviceSetup()
    }

    private fun onTracedDealerDismissClick() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MY_DEALER,
            AnalyticsEvents.AnalyticsAction.TRACED_DEALER_BANNER_DISMISS
        )
        // The banner is hidden at once, without waiting for the view model to finish deleting the
        // traced dealer.
        binding.myDealerViewTracedDealerBanner.root.visibility = View.GONE
        viewModel.deleteTracedDealer()
    }

    private fun onTracedDealerBannerClick() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MY_DEALER,
            AnalyticsEvents.AnalyticsAction.TRACED_DEALER_BANNER
        )
        viewModel.getTracedDealer()?.let {
            // The banner always opens an ADD sequence seeded with the traced dealer; with no
            // traced dealer the click only logs the event.
            val flowType = FlowType.ADD
            ScreenSequenceDialogFragment.newInstance(
                ScreenSequenceDialogFragment.SupportedSequence.DealerDetailEntry(
                    flowType, it
                )
            ) { _, result ->
                onConfirmDealerResult(result)
            }.show(hostActivity.supportFragmentManager, "confirm_dealer")
        }
    }

    private fun onConfirmDealerResult(result: Int) {
        // Result 7 ends the flow: hide the section and reload
        if (result == 7) {
            // Unlike onDealerFlowResult, no dealer-deletion event is tracked on this path.
            setDealerSectionVisible(false)
            viewModel.loadData()
        }
    }

    private fun onLearnMoreClick() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MY_DEALER,
            AnalyticsEvents.AnalyticsAction.LEARN_MORE
        )
        showLearnMoreDialog()
    }

    private fun showLearnMoreDialog() {
        // REPLACE when a dealer is on record, otherwise ADD; the dialog goes to
        // childFragmentManager, while the dealer sequences use the host's supportFragmentManager.
        val flowType = if (viewModel.hasDealer()) FlowType.REPLACE else FlowType.ADD
        DealerLearnMoreFragment.newInstance(flowType).showDialogSafely(
            childFragmentManager, "dealer_learn_more_dialog"
        )
    }

    private fun showRemoveDealerDialog() {
        // Delete routes to onRemoveDealerConfirm, the middle button gets null, and the cancel
        // callback does nothing.
        hostActivity.messageHelper?.showThreeButtonDialog(
            getString(R.string.dealer_remove_confirm),
            getString(R.string.dealer_remove_title),
            getString(R.string.Delete),
            { dialog, which -> onRemoveDealerConfirm(dialog, which) },
            null,
            getString(R.string.Cancel)
        ) { dialog, which -> onRemoveDealerCancel(dialog, which) }
    }


    private fun onRemoveDealerConfirm(dialog: DialogInterface, which: Int) {
        // The screen is not touched here; any change must come back through the view model's
        // observed streams.
        viewModel.deleteDealer()
    }

    private fun onRemoveDealerCancel(dialog: DialogInterface, which: Int) {
        // No-op
    }

    private fun startAddDealerFlow() {
        // Example: with no dealer the type is ADD and trackDealerSearchEnded fires before the
        // sequence opens; with a dealer it is REPLACE and that call is skipped.
        val flowType = if (viewModel.hasDealer()) FlowType.REPLACE else FlowType.ADD
        if (flowType == FlowType.ADD) {
            tracker.trackDealerSearchEnded()
        }
        ScreenSequenceDialogFragment.newInstance(
            ScreenSequenceDialogFragment.SupportedSequence.DealerFlowEntry(
                flowType, false
            )
        ) { _, result -> onDealerFlowResult(result, flowType) }
            .show(hostActivity.supportFragmentManager, "find_dealer")
    }

    private fun launchDeviceSetup() {
        val intent = Intent(hostActivity, DeviceSetupActivity::class.java).apply {
            // Two boolean extras tell DeviceSetupActivity it was started for dealer setup from
            // this screen.
            putExtra("pro_dealer_setup", true)
            putExtra("from_my_dealer_screen", true)
        }
        startActivity(intent)
        // Called right after startActivity so the slide animation applies to this transition.
        hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun setDealerSectionVisible(visible: Boolean) {
        // The scrollable section and the add/locate button are always shown or hidden together.
        binding.myDealerScrollableSection.setVisibleIfTrue(visible)
        binding.myDealerBtnAddNewDealer.setVisibleIfTrue(visible)
    }
    override fun onDealerFlowResult(result: Int, currentFlowType: FlowType) {
        // Result 7 ends the flow: hide the section and reload
        if (result == 7) {
            // Runs before loadData, so the deletion event carries the name of the dealer held
            // before the reload; with no dealer or name, nothing is tracked.
            if (currentFlowType === FlowType.REPLACE) {
                viewModel.getDealer()?.dealerName?.let {
                    analytics.kochavaTracker.trackEvent(
                        KochavaTracker.EventName.DELETE_MY_DEALER.value,
                        it
                    )
                }
            }
            setDealerSectionVisible(false)
            viewModel.loadData()
        }
    }
}
