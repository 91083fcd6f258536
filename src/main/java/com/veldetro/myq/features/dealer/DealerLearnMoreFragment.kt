/*
 * Shows a bottom sheet with an explanatory video and two actions: Add starts the find-dealer
 * screen sequence, and Close dismisses the sheet. The flow type comes in through the arguments
 * bundle built by newInstance and is read in onCreateView. It is then passed to the sequence and
 * to the host listener. The video player listens for readiness and playback state, and it reveals
 * itself after a short delay. When the sheet is shown it sizes itself and turns off
 * cancel-on-touch, and back presses still close it through an explicit dismiss.
 */
package com.veldetro.myq.features.dealer

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.veldetro.myq.veldetro.databinding.DealerLearnMoreBinding
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utils.applyBottomSheetHeight
import com.veldetro.utils.showDialogSafely
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class DealerLearnMoreFragment : BottomSheetDialogFragment() {

    /**
     * Default used only when the fragment has no arguments bundle.
     */
    private var flowType: FindDealerViewModel.FlowType = FindDealerViewModel.FlowType.ADD
    private lateinit var binding: DealerLearnMoreBinding
    /**
     * Set in onAttach and cleared in onDetach, so a sequence result that arrives while detached is
     * dropped by the null-safe call in onDealerAdded.
     */
    private var listener: DismissFindDealerFlowListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the listener wins over the hosting activity, and
        // attaching anywhere else fails at once with ClassCastException.
        val host = when {
            parentFragment is DismissFindDealerFlowListener -> parentFragment as DismissFindDealerFlowListener
            context is DismissFindDealerFlowListener -> context
            else ->
                throw ClassCastException("Host must implement DismissFindDealerFlowListener")
        }
        listener = host
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext()) {
            /**
             * Needed because expandSheet sets isCancelable to false, which would otherwise stop
             * back presses from closing the sheet.
             */
            override fun onBackPressed() = dismiss()
            override fun show() {
                super.show()
                // Runs after super.show() so the sheet height is applied once the dialog is on
                // screen.
                expandSheet()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DealerLearnMoreBinding.inflate(inflater, container, false)
        // When arguments exist they must hold the flow type under this key, as newInstance puts it
        // there. A missing key makes the non-null cast throw.
        arguments?.let { flowType = it.getSerializable("key_find_dealer_flow_type") as FindDealerViewModel.FlowType }
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        analytics.logScreenView(
                requireActivity(),
                AnalyticsScreen.DEALER_LEARN_MORE.value,
                DealerLearnMoreFragment::class.java.getSimpleName()
        )

        binding.fragmentDealerLearnMoreAddButton.setOnSafeClickListener { onAddDealerClicked() }
        binding.fragmentDealerLearnMoreCloseButton.setOnSafeClickListener { onCloseClicked() }

        // The player is set up whether or not the device is online.
        initYouTubePlayer()

        // Offline the player may never report onReady, so the spinner is swapped for the player on
        // this path too and does not spin forever.
        if (!NetworkHelper.getInstance().isConnected()) {
            showPlayerAfterDelay()
        }
    }

    private fun expandSheet() {
        applyBottomSheetHeight()
        isCancelable = false
    }

    private fun initYouTubePlayer() {
        with(binding.fragmentDealerLearnMoreWebViewPlayer) {
            // Ties the player view to the view lifecycle rather than the fragment's, so it follows
            // each view recreation.
            viewLifecycleOwner.lifecycle.addObserver(this)
            addYouTubePlayerListener(
                object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        youTubePlayer.loadVideo("Q4_guRT1F7U", 0f)
                        // Showing the player 500 ms after loading starts keeps the spinner visible
                        // while the video begins to load.
                        showPlayerAfterDelay()
                    }

                    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                        // Only the PLAYING state is logged. A video that is paused and played
                        // again logs once per play.
                        if (state == PlayerConstants.PlayerState.PLAYING) {
                            analytics.logSimpleEvent(
                                category = AnalyticsCategory.MYQ_DIAGNOSTICS,
                                itemName = AnalyticsAction.LEARN_MORE_VIDEO
                            )
                        }
                        super.onStateChange(youTubePlayer, state)
                    }
                }
            )
        }
    }

    private fun showPlayerAfterDelay() {
        with(binding.fragmentDealerLearnMoreWebViewPlayer) {
            // The delay is in milliseconds. The runnable touches binding, which is assigned in
            // onCreateView before any caller here runs.
            postDelayed(
                {
                    this.setVisibleIfTrue(true)
                    binding.fragmentDealerLearnMoreSpinner.setVisibleIfTrue(false)
                },
                500
            )
        }
    }

    private fun onAddDealerClicked() {
        analytics.logSimpleEvent(
            category = AnalyticsCategory.MYQ_DIAGNOSTICS,
            itemName = AnalyticsAction.PRESS_ADD_DEALER_BUTTON
        )
        activity?.let {
            val sequenceDialog = ScreenSequenceDialogFragment.newInstance(
                ScreenSequenceDialogFragment.SupportedSequence.DealerFlowEntry(flowType)
            ) { _, resultCode -> onDealerAdded(resultCode) }
            sequenceDialog.showDialogSafely(it.supportFragmentManager, "tag_find_dealer_flow")
        }
    }

    private fun onDealerAdded(resultCode: Int) {
        // Reports both the result and the flow type this sheet was opened with, then closes the
        // sheet.
        listener?.onDealerFlowResult(resultCode, flowType)
        dismiss()
    }

    private fun onCloseClicked() {
        analytics.logSimpleEvent(
            category = AnalyticsCategory.MYQ_DIAGNOSTICS,
            itemName = AnalyticsAction.CLOSE
        )
        dismiss()
    }

    interface DismissFindDealerFlowListener {
        fun onDealerFlowResult(resultCode: Int, flowType: FindDealerViewModel.FlowType)
    }

    companion object {
        /**
         * Shared by all instances because it sits in the companion object.
         */
        val analytics: AnalyticsApi = ApiRegistry.trackerApi

        @JvmStatic
        fun newInstance(dealerFlowType: FindDealerViewModel.FlowType): DealerLearnMoreFragment {
            return DealerLearnMoreFragment().apply {
                // The key must match the one read in onCreateView.
                arguments = bundleOf("key_find_dealer_flow_type" to dealerFlowType)
            }
        }
    }
}
