/*
 * Base fragment for the screen where a device PIN is entered, changed or deleted; subclasses
 * decide what happens on save, delete and each kind of error. onCreateView inflates the binding
 * and copies argument flags into fields and into the activity-scoped view model, then wires the
 * views and the observers, so setupViews already sees the pin-change mode. Each text edit goes to
 * validatePin, and the pinValid result enables the save buttons. Any save button or keyboard
 * action shows loading and calls onSetupReady. Results come back as view model LiveData events
 * that are routed to the abstract handlers, and the binding exists only between onCreateView and
 * onDestroyView.
 */
package com.veldetro.myq.features.setup.pin

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.activityViewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.SetupDevicePinBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.myq.view.setVisibleOrGone
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.external.api.pin.model.PinError

abstract class PinSetupFragment2 : BaseFragment() {

    private var showBackButtonFlag = false
    private var showTitle = false
    protected var pinValue = ""
    /**
     * Scoped to the activity, so the same instance, with its pin-change mode and its pending
     * events, is shared by every fragment of that activity that uses this view model.
     */
    protected open val viewModel by activityViewModels<PinSetupViewModel>()

    private var bindingField: SetupDevicePinBinding? = null
    /**
     * requireNotNull throws IllegalArgumentException if this is read before onCreateView or after
     * onDestroyView.
     */
    protected val binding: SetupDevicePinBinding
        get() = requireNotNull(bindingField)

    abstract fun deletePin()

    protected abstract fun onPinSaved()

    protected abstract fun onPinDeleted()

    protected abstract fun onPinNotDeleted()

    protected abstract fun onPinError(pinFailure: PinError.ConflictError)

    protected abstract fun onDeviceError(pinFailure: PinError.BadRequestError)

    protected abstract fun onGeneralError(pinFailure: PinError)

    protected abstract fun onApiError(pinFailure: PinError)

    protected abstract fun onEditPinError(pinFailure: PinError.UnexpectedError)

    protected open fun onEditModeChanged(isEdit: Boolean) {
        // Default implementation does nothing.
    }

    private fun hideMessage() {
        baseActivity.messageHelper.dismissAllDialogs()
    }

    private fun observeViewModel() {
        // All observers are bound to viewLifecycleOwner, so they stop before bindingField is
        // cleared, and each new view registers a fresh set.
        viewModel.completeEvent.observe(viewLifecycleOwner) {
            onPinSaved()
        }

        viewModel.pinResult.observe(viewLifecycleOwner, ::onGeneralError)

        viewModel.pinFailure.observe(viewLifecycleOwner, ::onApiError)

        viewModel.getPinPending().observe(viewLifecycleOwner, ::onEditPinError)

        viewModel.pinWarning.observe(viewLifecycleOwner, ::onPinError)

        viewModel.pinLimitError.observe(viewLifecycleOwner, ::onDeviceError)

        viewModel.pinValid.observe(viewLifecycleOwner) { isValidPin ->
            binding.buttonDevicePinSave.isEnabled = isValidPin
            binding.floatingButton.isEnabled = isValidPin
            binding.deviceEditPinButtonSave.isEnabled = isValidPin
            // In change mode setupViews hides this button, so its enabled state is left alone
            // there.
            if (!viewModel.isPinChangeMode) {
                binding.buttonDevicePinSaveNoSharing.isEnabled = isValidPin
            }
        }

        viewModel.getLoading().observe(viewLifecycleOwner) { stateLoading ->
            when (stateLoading) {
                // Any value other than true, including false, takes the else branch; this is what
                // ends the loading shown by submitPin.
                true -> showLoading()
                else -> hideMessage()
            }
        }

        // A true value is routed to onPinDeleted and false to onPinNotDeleted.
        viewModel.pinVisible.observe(viewLifecycleOwner) { pinDeleted ->
            if (pinDeleted) onPinDeleted() else onPinNotDeleted()
        }

        // setText fires the TextWatcher below, so text pushed from the view model is validated
        // again and updates pinValid.
        viewModel.pinText.observe(viewLifecycleOwner) { value ->
            binding.pinEditText.setText(value)
        }
    }

    protected open fun setupViews() {
        // Depends on onCreateView calling setPinChangeMode before setupViews.
        onEditModeChanged(viewModel.isPinChangeMode)

        binding.textDevicePinTitle.setVisibleOrGone(showTitle)

        if (viewModel.isPinChangeMode) {
            binding.titleText.text = getString(R.string.edit_pin_title_text)
            binding.textDevicePinTitle.text = getString(R.string.editPin_manage_account)

            binding.textEditPinHelpMessage.setVisibleIfTrue(false)
            binding.buttonDevicePinSaveNoSharing.setVisibleIfTrue(false)
            binding.buttonDevicePinSave.setVisibleIfTrue(false)
            binding.deviceEditPinButtonSave.setVisibleIfTrue(true)
            binding.deviceEditPinButtonDeletePin.setVisibleIfTrue(true)
        }

        // A null transformation method shows the digits as plain text instead of masking them.
        binding.pinEditText.transformationMethod = null
        binding.pinEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The result arrives asynchronously through the pinValid observer, not as a return
                // value.
                viewModel.validatePin(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Submit on the keyboard's done action or a key press, if the entered pin is valid and changed.
        binding.pinEditText.setOnEditorActionListener { _, actionId, event ->
            val goAction = actionId == EditorInfo.IME_ACTION_DONE
            // This is true for a key-down event from any key, not only Enter; for example, a
            // hardware key press with a non-done actionId still submits when the pin is valid and
            // changed.
            val enterAction = event?.action == KeyEvent.ACTION_DOWN

            if (goAction.or(enterAction)
                && viewModel.isPinLengthValid(binding.pinEditText.text.toString())
                && viewModel.isPinChanged(binding.pinEditText.text.toString())
            ) {
                submitPin()
            }
            // Returning false reports the action as unhandled, so the editor's default handling
            // still runs after a submit.
            false
        }

        // Restricts the soft keyboard to digits; the validity rules themselves live in the view
        // model.
        binding.pinEditText.inputType = InputType.TYPE_CLASS_NUMBER

        binding.buttonDevicePinSave.setOnClickListener {
            submitPin()
        }

        binding.floatingButton.setOnClickListener {
            submitPin()
        }

        binding.deviceEditPinButtonSave.setOnSafeClickListener {
            submitPin()
        }

        binding.deviceEditPinButtonDeletePin.setOnSafeClickListener {
            deletePin()
        }
    }

    abstract fun onSetupReady()

    private fun submitPin() {
        // Loading is shown before the subclass handles the submit and is hidden only when the view
        // model later reports loading as not true.
        showLoading()
        onSetupReady()
    }

    private fun showLoading() {
        baseActivity.messageHelper.showLoading()
    }

    protected fun requireMessageHelper(): DialogHelper2? {
        // The host activity must be a MyQBaseActivity, or the cast throws ClassCastException.
        return (activity as MyQBaseActivity).messageHelper
    }

    protected fun showTryAgainDialog(
        userDevicePinError: PinError.TendError,
        buttonClickListener: DialogInterface.OnClickListener
    ) {
        // With a null helper no dialog is shown; the error code is placed into the message
        // string's format argument.
        requireMessageHelper()?.showTextPositive(
            getString(R.string.vkp_wakeup_try_again_dialog_title),
            getString(R.string.vkp_wakeup_try_again_dialog_message, userDevicePinError.errorCode),
            R.string.TryAgain,
            buttonClickListener
        )
    }

    protected fun setShowBackButton(showBackButton: Boolean) {
        showBackButtonFlag = showBackButton
    }

    protected fun getShowBackButton(): Boolean {
        return showBackButtonFlag
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        bindingField = SetupDevicePinBinding.inflate(inflater, container, false)

        val bundle = this.arguments
        // With no arguments the flags stay false and setPinChangeMode is not called, so the shared
        // view model keeps whatever mode it already had.
        bundle?.let { args ->
            setShowBackButton(args.getBoolean("arg_show_back_button", false))
            showTitle = args.getBoolean("arg_show_title", false)
            val editPin = args.getBoolean("edit_pin", false)
            viewModel.setPinChangeMode(editPin)
        }

        // Views are configured before observers are attached, so the first LiveData values are
        // applied to views that are already set up.
        setupViews()
        observeViewModel()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field drops references to the destroyed views; any later binding access
        // throws.
        bindingField = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs when the fragment is shown again through show/hide, restoring the toolbar title for
        // the current mode and the up button chosen from the arguments.
        if (!hidden) {
            val titleResource =
                if (viewModel.isPinChangeMode) R.string.editPin_manage_account else R.string.create_pin_title
            setTitleResource(titleResource)
            setHomeUpButtonVisible(getShowBackButton())
        }
    }

    companion object
}
