/*
 * Shows a feedback dialog with a rating bar and a text field; Submit sends both through
 * BetaFeedbackViewModel, which reports sent, failed or progress. Buttons get their real handlers
 * only once the dialog is shown, and that is also when observation of the ViewModel starts.
 * Success and failure each dismiss and show a message whose Close calls the dismiss listener, as
 * Later does. setDismissListener must be called before any of these paths run.
 */
package com.veldetro.myq.features.beta_feedback

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.BetaFeedbackSurveyDialogBinding
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.view.ViewUtils
import myq.sdk.common.misc.helpers.DialogHelper2

class BetaFeedbackDialogFragment : DialogFragment() {

    interface DismissDialogListener {
        fun onDismiss()
    }

    /**
     * Using this before setDismissListener throws UninitializedPropertyAccessException.
     */
    private lateinit var dismissDialogListener: DismissDialogListener

    private lateinit var viewModel: BetaFeedbackViewModel

    private lateinit var binding: BetaFeedbackSurveyDialogBinding

    private lateinit var dialog: AlertDialog

    private var positiveButton: Button? = null

    private var negativeButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory-built ViewModel is scoped to this fragment.
        viewModel = ViewModelProvider(this, BetaFeedbackViewModelFactory())[BetaFeedbackViewModel::class.java]
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = DialogHelper2.createDialogBuilder(requireActivity())

        val layoutInflater = LayoutInflater.from(requireActivity())
        binding = BetaFeedbackSurveyDialogBinding.inflate(layoutInflater)
        binding.viewModel = viewModel
        // A lifecycle owner lets LiveData-bound expressions in the layout update, and
        // executePendingBindings applies them before the view goes into the dialog.
        binding.lifecycleOwner = this
        binding.executePendingBindings()
        builder.setView(binding.root)

        // Null listeners here leave AlertDialog's buttons unhandled. bindDialogButtons later sets
        // its own click listeners, so pressing Submit does not close the dialog on its own.
        builder.setNegativeButton(R.string.Later, null)
        builder.setPositiveButton(R.string.SubmitButtonLabel, null)

        dialog = builder.create()

        return dialog
    }

    private fun observeViewModel() {
        // These observers run on each show and use the fragment as owner, so they stop when it is
        // destroyed.
        viewModel.feedbackSentEvent.observe(this, this::onFeedbackSuccess)
        viewModel.feedbackFailedEvent.observe(this, this::onFeedbackFailure)
        viewModel.progress.observe(this, this::updateSubmitButton)
    }

    private fun onFeedbackSuccess(v: Void?) {
        dismiss()
        // The host activity must be a MyQBaseActivity, or this cast throws.
        val activity = this.activity as MyQBaseActivity
        activity.messageHelper.showPositiveDialogWithFormat(
            R.string.Blank,
            R.string.feedback_success_dialog_text,
            R.string.Close,
            DialogInterface.OnClickListener { _, _ -> onSuccessDismissed() })
    }

    private fun onSuccessDismissed() {
        dismissDialogListener.onDismiss()
    }

    private fun onFeedbackFailure(v: Void?) {
        dismiss()
        val activity = this.activity as MyQBaseActivity
        activity.messageHelper.showPositiveDialogWithFormat(
            R.string.Blank,
            R.string.feedback_failure_dialog_text,
            R.string.Close,
            DialogInterface.OnClickListener { _, _ -> onFailureDismissed() })
    }

    private fun onFailureDismissed() {
        dismissDialogListener.onDismiss()
    }

    private fun updateSubmitButton(f: Float) {
        // Progress is truncated before the check, so 0.9 disables Submit and 1.0 enables it.
        positiveButton?.let { it.isEnabled = f.toInt() > 0 }
    }

    private fun onDialogShow(di: DialogInterface) {
        bindDialogButtons()
    }

    private fun bindDialogButtons() {
        // getButton returns null until the dialog is shown, which is why this runs from the show
        // listener.
        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)

        positiveButton?.setOnClickListener(this::submitFeedback)
        negativeButton?.setOnClickListener(this::onLaterClicked)

        observeViewModel()
    }

    private fun submitFeedback(view: View) {
        ViewUtils.hideKeyboard(this.requireActivity(), this.view)

        // The rating is truncated, so 3.5 stars is sent as 3.
        val rating = binding.ratingBar.rating.toInt()

        viewModel.sendFeedback(
            rating,
            binding.otherFeedbackInputText.text.toString()
        )
    }

    private fun onLaterClicked(view: View) {
        dismissDialogListener.onDismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (this.activity != null && getDialog() != null) {
            // The show listener calls bindDialogButtons when the dialog appears.
            getDialog()?.setOnShowListener(this::onDialogShow)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Must be called before Later or either result dialog's Close is pressed.
     */
    fun setDismissListener(listener: DismissDialogListener) {
        this.dismissDialogListener = listener
    }

    companion object{

        fun newInstance(): BetaFeedbackDialogFragment{
            return BetaFeedbackDialogFragment()
        }
    }
}
