/*
 * Shows one step of a tooltip walkthrough as a frameless, non-cancelable dialog whose text,
 * bullets and placement come from a parcelable TooltipModel passed in the arguments. The model is
 * read in onCreateView, and onViewCreated then fills the views, sets margins and registers a
 * window-focus listener. Only when focus changes is the window moved so its arrow sits at the
 * model's point, after which the root is set to VISIBLE. The next button reports the current step
 * to the host activity if it implements TooltipListener, the close button logs an analytics event
 * when the model carries one, and both dismiss.
 */
package com.veldetro.myq.tooltip

import android.graphics.Point
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat.getDrawable
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.veldetro.myq.veldetro.databinding.HomeScreenTooltipBinding
import com.veldetro.myq.dialog.BaseBindingDialog
import com.veldetro.myq.view.setVisibleOrGone
import com.veldetro.myq.view.setVisibleOrInvisible
import com.veldetro.utils.dpToPx
import kotlinx.android.parcel.Parcelize
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.external.api.AnalyticsApi

class TooltipDialogFragment : BaseBindingDialog() {

    /**
     * Holds the views only between onCreateView and onDestroyView, and is cleared when the view is
     * destroyed.
     */
    private var binding: HomeScreenTooltipBinding? = null
    private val viewModel: TooltipViewModel by viewModels()
    /**
     * Stays null when no arguments were set, so every read below falls back to a default.
     */
    private var tooltipModel: TooltipModel? = null
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme of 0 keeps the default theme for the no-frame style.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = HomeScreenTooltipBinding.inflate(inflater, container, false)
        // The key must match the one written by newInstance.
        arguments?.let { args ->
            tooltipModel = args.getParcelable("tooltip_model")
        }
        return getBinding().root
    }

    private fun getBinding() = requireBinding(binding)


    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These view model fields are assigned before setupBullets and applyConstraints read
        // values from the view model.
        viewModel.selectedIndex = tooltipModel?.currentStep ?: 0
        viewModel.arrowPosition = tooltipModel?.arrowPosition ?: TooltipViewModel.ArrowPosition.BOTTOM_CENTER
        getBinding().apply {
            tooltipMessage.text = getString(tooltipModel?.messageRes ?: 0)
            tooltipButton.text = getString(tooltipModel?.buttonRes ?: 0)

            tooltipButton.setOnClickListener(::handleNextClick)
            tooltipCloseButton.setOnClickListener(::handleCloseClick)
            // Invisible keeps the close button's space in the layout, while hidden bullets below
            // are removed with GONE.
            tooltipCloseButton.setVisibleOrInvisible(tooltipModel?.dismissible ?: true)

            tooltipsBullets.setVisibleOrGone(tooltipModel?.showProgress ?: true)
        }
        // Back presses and outside touches no longer dismiss, so only the two buttons close the
        // tooltip.
        isCancelable = false
        setupBullets()
        applyConstraints()

        // Positioning waits for a focus change because it needs the view's measured width and
        // height.
        view.viewTreeObserver?.addOnWindowFocusChangeListener { hasFocus: Boolean ->
            onWindowFocusChanged(
                hasFocus
            )
        }
    }

    private fun handleNextClick(view: View) {
        notifyListenerAndDismiss()
    }

    private fun handleCloseClick(view: View) {
        sendCloseAnalyticsAndDismiss()
    }

    private fun onWindowFocusChanged(hasFocus: Boolean) {
        positionTooltipWindow()
    }

    /**
     * Copies the root's current constraints, overrides five margins with view model values and
     * writes them back in one step.
     */
    private fun applyConstraints() {
        with(getBinding()) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(rootLayout)
            constraintSet.setMargin(
                tooltipCloseButton.id,
                ConstraintSet.TOP,
                viewModel.bubbleWidth
            )
            constraintSet.setMargin(
                tooltipCloseButton.id,
                ConstraintSet.END,
                viewModel.arrowEndOffset
            )
            constraintSet.setMargin(
                tooltipButton.id,
                ConstraintSet.BOTTOM,
                viewModel.arrowStartOffset
            )
            constraintSet.setMargin(
                tooltipsBullets.id,
                ConstraintSet.BOTTOM,
                viewModel.bubbleOffset
            )
            constraintSet.setMargin(
                tooltipsBullets.id,
                ConstraintSet.END,
                viewModel.bubbleInset
            )
            constraintSet.applyTo(rootLayout)
        }
    }

    // Moves the dialog window so that its arrow points at the model's position.
    private fun positionTooltipWindow() {

        // If the window, view or model is missing, the method returns early and the window keeps
        // its current place.
        val window = dialog?.window ?: return
        val dialogHeight = view?.height ?: return
        val dialogWidth = view?.width ?: return

        val position = tooltipModel?.position ?: return
        @Suppress("LocalVariableName")
        val arrow_position = tooltipModel?.arrowPosition ?: return

        val xOffset = calculateXOffset(dialogWidth)
        val yOffset = calculateYOffset(dialogHeight)

        // Example: point (500, 800), BOTTOM_CENTER, dialog 300×200 px, and a density where
        // dpToPx(22) is 44 and dpToPx(30) is 60. Then x = 500 − 150 + 44 = 394 and y = 800 − 200 −
        // 60 = 540.
        val point = Point(position.x + xOffset, position.y + yOffset)

        val layoutParams = window.attributes
        // With TOP|START gravity, the x and y attributes are offsets from the top-left corner.
        window.setGravity(Gravity.TOP or Gravity.START)
        layoutParams.x = point.x
        layoutParams.y = point.y
        window.attributes = layoutParams
        getBinding().root.visibility = View.VISIBLE
    }

    /**
     * Only the two side bottom arrows use the model's widthOffset, halved. For example,
     * BOTTOM_RIGHT with width 300 and widthOffset 40 gives −300 + 20 = −280, so the dialog's right
     * edge ends 20 px right of the point.
     */
    private fun calculateXOffset(dialogWidth: Int): Int {
        val bubbleOffset = tooltipModel?.widthOffset ?: 0
        return when (tooltipModel?.arrowPosition) {
            TooltipViewModel.ArrowPosition.BOTTOM_LEFT -> bubbleOffset / 2
            TooltipViewModel.ArrowPosition.BOTTOM_RIGHT -> -dialogWidth + bubbleOffset / 2
            TooltipViewModel.ArrowPosition.BOTTOM_CENTER -> -dialogWidth / 2 + dpToPx(22)
            TooltipViewModel.ArrowPosition.TOP_LEFT -> dpToPx(22)
            TooltipViewModel.ArrowPosition.TOP_RIGHT -> -dialogWidth + dpToPx(45)
            else -> 0
        }
    }

    /**
     * Bottom arrows lift the dialog by its full height plus 30 dp, placing it above the point. Top
     * arrows push it 27 dp below the point.
     */
    private fun calculateYOffset(dialogHeight: Int): Int {
        return when (tooltipModel?.arrowPosition) {
            TooltipViewModel.ArrowPosition.BOTTOM_LEFT -> -dialogHeight - dpToPx(30)
            TooltipViewModel.ArrowPosition.BOTTOM_RIGHT -> -dialogHeight - dpToPx(30)
            TooltipViewModel.ArrowPosition.BOTTOM_CENTER -> -dialogHeight - dpToPx(30)
            TooltipViewModel.ArrowPosition.TOP_LEFT -> dpToPx(27)
            TooltipViewModel.ArrowPosition.TOP_RIGHT -> dpToPx(27)
            else -> 0
        }
    }

    /**
     * Sets the root background, then gives each of five bullets the indicator drawable for its
     * index. Bullet 1 is never hidden here. Bullets 2 to 5 appear only when maxStep reaches their
     * number, so maxStep 3 shows bullets 1 to 3. Without a context, only the background is set.
     */
    private fun setupBullets() {

        with(getBinding()) {
            rootLayout.setBackgroundResource(viewModel.arrowDrawable)

            context?.let { ctx ->
                bullet1.setImageDrawable(
                    getDrawable(
                        ctx,
                        viewModel.getIndicatorDrawable(0)
                    )
                )
                bullet2.setImageDrawable(
                    getDrawable(
                        ctx,
                        viewModel.getIndicatorDrawable(1)
                    )
                )
                bullet2.setVisibleOrGone((tooltipModel?.maxStep ?: 0) >= 2)
                bullet3.setImageDrawable(
                    getDrawable(
                        ctx,
                        viewModel.getIndicatorDrawable(2)
                    )
                )
                bullet3.setVisibleOrGone((tooltipModel?.maxStep ?: 0) >= 3)
                bullet4.setImageDrawable(
                    getDrawable(
                        ctx,
                        viewModel.getIndicatorDrawable(3)
                    )
                )
                bullet4.setVisibleOrGone( (tooltipModel?.maxStep ?: 0) >= 4)
                bullet5.setImageDrawable(
                    getDrawable(
                        ctx,
                        viewModel.getIndicatorDrawable(4)
                    )
                )
                bullet5.setVisibleOrGone( (tooltipModel?.maxStep ?: 0) >= 5)
            }
        }
    }

    /**
     * Implemented by the host activity to learn which step's next button was pressed.
     */
    interface TooltipListener {
        fun onStepSelected(step: Int)
    }

    /**
     * A host that does not implement the listener only sees the dismissal. The reported step is
     * the model's currentStep, or 0 without a model.
     */
    private fun notifyListenerAndDismiss() {
        val host = activity
        if (host is TooltipListener) {
            val value = tooltipModel?.currentStep ?: 0
            host.onStepSelected(value)
        }

        dismiss()
    }

    private fun sendCloseAnalyticsAndDismiss() {
        // No event is logged when the model has no contentItem.
        tooltipModel?.contentItem?.let { item ->
            analytics.logSimpleEvent(AnalyticsCategory.WELCOME_TOUR, item)
        }
        super.dismiss()
    }

    companion object TooltipDialogFactory {
        /**
         * Stores the model under the same key that onCreateView reads back.
         */
        fun newInstance(tooltipModel: TooltipModel): TooltipDialogFragment {
            val fragment = TooltipDialogFragment()
            fragment.arguments = bundleOf(
                "tooltip_model" to tooltipModel,
            )
            return fragment
        }
    }

    /**
     * position is used as pixel coordinates for the window. widthOffset matters only for the
     * BOTTOM_LEFT and BOTTOM_RIGHT arrows, and maxStep controls how many of the five bullets show.
     */
    @Parcelize
    data class TooltipModel(
        val position: Point,
        val widthOffset: Int,
        val messageRes: Int,
        val buttonRes: Int,
        val arrowPosition: TooltipViewModel.ArrowPosition,
        val showProgress: Boolean,
        val currentStep: Int,
        val maxStep: Int,
        val contentItem: AnalyticsAction?,
        val dismissible: Boolean,

    ): Parcelable
}
