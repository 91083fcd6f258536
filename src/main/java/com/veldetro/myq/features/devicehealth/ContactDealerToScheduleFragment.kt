/*
 * Shows the dealer contact step of the diagnostics flow, using a diagnostics view model that it
 * borrows from the sequence host. On view creation it wires the buttons, observes the view model's
 * loading, dealer and error streams, and then asks the view model to load the dealer. Each dealer
 * that arrives binds the sticker and the main button to phone, e-mail or map actions, and each
 * action logs analytics before it acts. A flag, kept across instance-state saves, limits the
 * health-report share event to one log. The contact-later button, the header close and the
 * no-contact finish button all end in finishFlow, which may track the device before the screen
 * closes.
 */
package com.veldetro.myq.features.devicehealth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentContactDealerToScheduleBinding
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.ApiRegistry
import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker.ContactMethod

class ContactDealerToScheduleFragment : BaseHeaderSequenceFragment<DiagnosticsViewModel>() {

    override fun isTransitioning(): Boolean = backAllowed
    override fun isHeaderEnabled(): Boolean = enabled

    override fun closeInvitation() {
        finishFlow()
    }

    override fun setupViewModel() {
        viewModel.setStage(DiagnosticsViewModel.Stage.CONTACT_TO_SCHEDULE)
    }

    /**
     * Lazy, so the activity is looked up only on first use, after the fragment is attached; the
     * cast throws if the host is not a SessionActivity.
     */
    private val activityLazy = lazy { requireActivity() as SessionActivity }

    /**
     * The view model belongs to sequenceHost and is shared with the other steps, so a stage or a
     * loaded report set elsewhere is visible here.
     */
    private val viewModelLazy = lazy { sequenceHost.healthReportViewModel }
    override val viewModel: DiagnosticsViewModel
        get() = viewModelLazy.value

    private val backAllowed = true
    private var enabled = false

    private val analytics: AnalyticsApi = ApiRegistry.AnalyticsTracker
    private val tracker: DealerAnalyticsTracker = analytics.dealerTracker
    override val analyticsScreen: AnalyticsScreen = AnalyticsScreen.SCHEDULE_DEALER

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws outside that span.
     */
    private var binding: FragmentContactDealerToScheduleBinding? = null

    /**
     * Stored under "health_report_share_logged" so a recreated fragment does not log the share
     * event a second time.
     */
    private var healthReportShareLogged = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("health_report_share_logged", healthReportShareLogged)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentContactDealerToScheduleBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The restore only ever raises the flag, so a fresh fragment starts with false.
        if (savedInstanceState?.getBoolean("health_report_share_logged", false) == true) {
            healthReportShareLogged = true
        }

        // Buttons and observers are set up before loadDealer so that the loading, dealer and error
        // updates it causes reach this view.
        setupButtons()
        observeViewModel()
        viewModel.loadDealer()
    }

    private fun sendEmail(email: String) {
        val intent =
            Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
        // ACTION_SENDTO with a mailto URI limits the chooser to e-mail apps.
        requireBaseActivity().startActivity(Intent.createChooser(intent, ""))
    }

    private fun setupButtons() {
        getBinding().contactDealerToScheduleSticker.actionsAvailable = true
        getBinding().contactDealerToScheduleBtnContactLater.setOnSafeClickListener {
            analytics.logSimpleEvent(
                AnalyticsCategory.MYQ_DIAGNOSTICS,
                AnalyticsAction.CONTACT_LATER,
            )
            finishFlow()
        }
    }

    private fun requireBaseActivity(): SessionActivity {
        return activityLazy.value
    }

    private fun getBinding(): FragmentContactDealerToScheduleBinding {
        // Calling this before onCreateView or after onDestroyView throws instead of failing
        // silently later.
        return binding ?: throw RuntimeException("FragmentContactDealerToScheduleBinding is null")
    }

    private fun observeViewModel() {
        // The observers are tied to viewLifecycleOwner, so they stop with the view and never reach
        // getBinding after the binding is cleared.
        viewModel.isLoading.observe(
            viewLifecycleOwner,
        ) { isVisible: Boolean ->
            getBinding().contactDealerToScheduleSpinner.setVisibleIfTrue(isVisible)
        }
        viewModel.selectedDealer.observe(
            viewLifecycleOwner,
        ) { dealer: DealerRecord? ->
            if (dealer == null) {
                // A null dealer leaves the sticker and the buttons as they are.
                return@observe
            }

            // Runs on every non-null emission, but the share event is logged only once per
            // fragment, even when a dealer is redelivered after view recreation.
            recordDealerView(dealer)

            getBinding().contactDealerToScheduleSticker.bindDealer(dealer)
            // The callbacks capture this dealer, and each new emission replaces them with
            // callbacks for the newer dealer.
            getBinding().contactDealerToScheduleSticker.onCallPhone = { logCallDealer(dealer) }
            getBinding().contactDealerToScheduleSticker.onSendEmail = { trackEmail(dealer) }
            getBinding().contactDealerToScheduleSticker.onOpenMap = {
                tracker.trackContactDealer(
                    dealer,
                    ContactMethod.ADDRESS,
                )
            }
            getBinding().contactDealerToScheduleSticker.setVisibleIfTrue(true)
            bindDealer(dealer)
        }
        viewModel.errorMessage.observe(
            viewLifecycleOwner,
        ) { errorMessage: String ->
            if (errorMessage.isNotEmpty()) {
                // An empty message is ignored, so clearing the error shows no toast.
                requireBaseActivity().messageHelper.showToast(errorMessage)
            }
        }
    }

    private fun logCallDealer(dealer: DealerRecord) {
        analytics.logSimpleEvent(
            AnalyticsCategory.SCHEDULE_DEALER,
            AnalyticsAction.CALL_DEALER,
        )
        tracker.trackContactDealer(dealer, ContactMethod.PHONE)
    }

    private fun recordDealerView(dealer: DealerRecord) {
        if (healthReportShareLogged) {
            return
        }
        val state = viewModel.healthReportState.value
        // Returning without setting the flag means a later dealer emission can still log once the
        // report has loaded.
        if (state !is DeviceHealthLoaded) {
            return
        }

        val childDevice = state.status.childDevice
        // Without a child device the flag stays false, so nothing is logged and a later emission
        // tries again.
        if (childDevice != null) {
            ApiRegistry.AnalyticsTracker.dealerTracker
                .trackHealthReportShared(
                    dealer,
                    childDevice,
                    viewModel.isSharing(),
                )
            healthReportShareLogged = true
        }
    }

    private fun trackEmail(dealer: DealerRecord) {
        tracker.trackContactDealer(dealer, ContactMethod.EMAIL)
    }

    private fun bindDealer(dealer: DealerRecord) {
        getBinding().contactDealerToScheduleBtnFinish.setVisibleIfTrue(true)
        getBinding().contactDealerToScheduleBtnContactLater.setVisibleIfTrue(true)

        // For example, a dealer with an empty formattedPhone and a non-empty contactEmail gets the
        // "email dealer now" text and the e-mail callback.
        val button = getBinding().contactDealerToScheduleBtnFinish
        val callback: Runnable

        // Prefer phone, then e-mail; with neither the button just finishes the flow.
        if (dealer.formattedPhone.isNotEmpty()) {
            button.setText(R.string.call_dealer_now)
            callback = Runnable {
                logCallDealer(dealer)
                dialPhone(dealer.formattedPhone)
            }
        } else if (dealer.contactEmail.isNotEmpty()) {
            button.setText(R.string.email_dealer_now)
            callback = Runnable {
                trackEmail(dealer)
                sendEmail(dealer.contactEmail)
            }
        } else {
            button.setText(R.string.Finish)
            callback = Runnable { finishFlow() }

            // With no phone and no e-mail both buttons would only finish the flow, so
            // contact-later is hidden.
            getBinding().contactDealerToScheduleBtnContactLater.setVisibleIfTrue(false)
        }
        button.setOnSafeClickListener(callback)
    }

    private fun dialPhone(phone: String) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        requireBaseActivity().startActivity(intent)
    }

    private fun finishFlow() {
        val health = viewModel.healthReportState.value
        if (health is DeviceHealthLoaded) {
            val status = health.status
            if (status != null) {
                // The device is tracked only when the report has loaded, the status is flagged and
                // a child device is present; otherwise the screen just closes.
                if (status.flagged && status.childDevice != null) {
                    ApiRegistry.AnalyticsTracker.dealerTracker.trackDeviceSelected(status.childDevice)
                }
            }
        }

        sequenceHost.closeScreen(7)
    }
}
