/*
 * Lets the user review their contact details in the dealer sticker, then send the device health
 * report. onViewCreated binds the views, then observes the view model's submit, loading, error and
 * missing-phone streams. Pressing send with an empty mobile phone opens a dialog that offers the
 * phone editor or "Later". Otherwise it goes straight to finishReview, which logs analytics and
 * calls finishFlow. A true submit result clears canShareReport, logs success, flushes the dealer
 * tracker and shows a dialog that pushes the scheduling screen. View lookups go through a cache
 * that onDestroyView empties.
 */
package com.veldetro.myq.features.devicehealth

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.IdRes
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.android.liftmaster.myq.toTitleCase
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.dialog.SuccessDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.ExitConfirmable
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.DealerStickerView
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class ReviewYourInfoFragment :
    BaseHeaderSequenceFragment<DiagnosticsViewModel>(),
    ExitConfirmable {

    /**
     * The prompt carries canShareReport, which is true until a submit succeeds, so leaving after
     * sending gets a different prompt.
     */
    override fun getExitPrompt() =
        ExitConfirmable.ExitPrompt.HealthReportExitPrompt(canShareReport)

    override val analyticsScreen
        get() = AnalyticsScreen.REVIEW_YOUR_CONTACT_INFO

    /**
     * The lazy delegate calls requireActivity on first use only and then reuses that result. The
     * cast fails if the host is not a SessionActivity.
     */
    private val activityLazy = lazy { requireActivity() as SessionActivity }

    private val hostActivity get() = activityLazy.value

    override val viewModel: DiagnosticsViewModel
        get() = sequenceHost.healthReportViewModel

    override fun setupViewModel() {
        // Marks the shared view model as being at the review stage of the diagnostics flow.
        viewModel.setStage(DiagnosticsViewModel.Stage.REVIEW_YOUR_INFO)
    }

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Only a successful submit sets this to false, and nothing in this class sets it back.
     */
    private var canShareReport = true

    private fun trackShareReport() {
        // This is true only when the state is DeviceHealthLoaded and childOnline is true. A
        // loading state or a null status logs a count of 0.
        val hasUnit =
            (viewModel.healthReportState.value as? DeviceHealthLoaded)?.status?.childOnline ?: false

        analytics.logEventWithCount(
            AnalyticsCategory.MYQ_DIAGNOSTICS,
            AnalyticsAction.SHARE_HEALTH_REPORT,
            if (hasUnit) 1 else 0
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        observeViewModel()
    }

    private fun observeViewModel() {
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        // onViewCreated registers them again for each new view.
        viewModel.let { vm ->
            vm.submitSuccess.observe(
                viewLifecycleOwner,
                ::handleSubmitResult
            )
            vm.isLoading.observe(
                viewLifecycleOwner,
                ::handleLoadingChanged
            )
            vm.errorMessage.observe(
                viewLifecycleOwner,
                ::handleError
            )

            vm.phoneNumberMissing.observe(
                viewLifecycleOwner,
                ::showPhoneNumberMissing
            )
        }
    }

    private fun handleSubmitResult(isSuccess: Boolean) {
        if (isSuccess) {
            // The flag is cleared before the dialog appears, so any exit prompt shown from here on
            // reflects the sent report.
            canShareReport = false
            val dialog = SuccessDialogFragment(
                titleRes = R.string.health_status_sent,
                onConfirm = {
                    sequenceHost.pushFragment(ContactDealerToScheduleFragment())
                }
            )
            // The success event is logged and the tracker flushed before the dialog is shown, not
            // when it is confirmed.
            onReportShared()
            dialog.show(
                hostActivity.supportFragmentManager,
                ReviewYourInfoFragment::class.simpleName
            )
        }
    }

    private fun handleLoadingChanged(isLoading: Boolean) {
        val progress: ProgressBar =
            findViewCached(ViewIds.review_your_info_report_sharing_progress_bar) as ProgressBar
        progress.setVisibleIfTrue(isLoading)
    }

    private fun handleError(errorMessage: String) {
        // An empty message means there is no error, so no toast is shown.
        if (errorMessage.isNotEmpty()) {
            hostActivity.messageHelper.showToast(errorMessage)
        }
    }

    private fun showPhoneNumberMissing(isMissing: Boolean) {
        // A false value means the phone number is present, so nothing is shown.
        if (!isMissing) return
        hostActivity.messageHelper.showInfoPopup(
            hostActivity.getString(R.string.please_share_your_phone_number),
            hostActivity.getString(R.string.add_phone_number).toTitleCase()
        )
    }

    private fun setupViews() {
        setupDealerSticker()

        (findViewCached(ViewIds.review_your_info_send_report_button) as MaterialButton).let { sendButton ->
            sendButton.setOnSafeClickListener { onSendReportClicked() }
        }

        (findViewCached(ViewIds.review_your_info_report_sharing_switch) as SwitchMaterial).let { switch ->
            switch.isChecked = viewModel.isReportSharingEnabled
            switch.setVisibleIfTrue(viewModel.isReportSharingAvailable)
            // The isPressed check means only a user tap updates the view model. Changes made in
            // code do not write back.
            switch.setOnCheckedChangeListener { button, isChecked ->
                if (button.isPressed) {
                    viewModel.isReportSharingEnabled = isChecked
                }
            }
        }

        (findViewCached(ViewIds.review_your_info_update_my_contact_button) as MaterialButton).let { contactButton ->
            contactButton.setOnSafeClickListener { onUpdateContactClicked() }
        }
    }

    private fun setupDealerSticker() {
        (findViewCached(ViewIds.review_your_info_dealer_sticker) as DealerStickerView).let { dealerSticker ->
            dealerSticker.bindUserProfile(viewModel.userProfile)
            // The sticker's action for an empty phone number opens the same phone editor as the
            // update-contact button.
            dealerSticker.emptyPhoneNumberActionAvailable = true
            dealerSticker.onEmptyPhoneNumberActionClick = { showPhoneEditor() }
        }
    }

    private fun onSendReportClicked() {

        // For example, an empty mobilePhone opens the add-phone dialog, while any non-empty value
        // sends at once.
        if (viewModel.userProfile.mobilePhone.isEmpty()) {
            showAddPhoneDialog()
        } else {
            finishReview()
        }
    }

    private fun onUpdateContactClicked() {
        analytics.logSimpleEvent(AnalyticsCategory.MYQ_DIAGNOSTICS, AnalyticsAction.PRESS_UPDATE_CONTACT_INFO)
        showPhoneEditor()
    }

    private fun showAddPhoneDialog() {

        hostActivity.messageHelper.showThreeButtonDialog(
            getString(R.string.would_you_like_to_add_phone_number),
            getString(R.string.add_phone_number).toTitleCase(),
            getString(R.string.add_phone),
            ::onAddPhoneClicked,
            null,
            getString(R.string.Later),
            ::onLaterClicked
        )
    }

    /**
     * "Later" finishes the review even though no phone number has been added.
     */
    private fun onLaterClicked(dialogInterface: DialogInterface, position: Int) {
        finishReview()
    }

    private fun onAddPhoneClicked(dialogInterface: DialogInterface, position: Int) {
        showPhoneEditor()
    }

    private fun showPhoneEditor() {
        val dialog =
            ScreenSequenceDialogFragment.newInstance(
                ScreenSequenceDialogFragment.SupportedSequence.DiagnosticsEntry,
                ::onPhoneEditorDismissed
            )
        dialog.show(childFragmentManager, dialog.tag)
    }

    private fun onPhoneEditorDismissed(
        dialogInterface: ScreenSequenceDialogFragment,
        position: Int
    ) {
        // This rebinds the sticker from viewModel.userProfile so that any contact changes made in
        // the editor are shown.
        setupDealerSticker()
    }

    private fun finishReview() {
        // The share event is logged before finishFlow, using the health state as it stands at that
        // moment.
        trackShareReport()
        viewModel.finishFlow()
    }

    private fun onReportShared() {
        analytics.logStartEvent(
            AnalyticsCategory.MYQ_DIAGNOSTICS,
            AnalyticsAction.HEALTH_REPORT_SHARED_SUCCESS
        )
        // The flush sends the dealer tracker's queued events right after the success event.
        ApiRegistry
            .trackerApi
            .dealerTracker
            .flush()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(
        R.layout.fragment_review_your_info,
        container,
        false
    )

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache stops views from a destroyed layout being returned once the view is
        // recreated.
        viewCache.clear()
    }

    /**
     * Maps a view id to a view that has already been found in the current layout.
     */
    val viewCache = mutableMapOf<Int, View?>()

    // Looks the view up once and keeps it until the view is destroyed.
    fun findViewCached(@IdRes id: Int): View? {
        var found = viewCache[id]
        if (found == null) {
            // When there is no view, or no match, the method returns null and caches nothing, so a
            // later call looks the view up again.
            found = view?.findViewById(id) ?: return null
            viewCache[id] = found
        }
        return found
    }
}
