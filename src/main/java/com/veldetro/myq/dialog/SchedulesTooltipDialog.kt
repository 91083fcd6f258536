/*
 * Shows a non-cancelable schedules tooltip with two buttons and reports the outcome to the host
 * activity if it implements SchedulesTooltipListener; other hosts get no callbacks. Each button
 * calls its listener method and then dismiss, and the overridden dismiss sends onDismiss. A
 * primary tap therefore yields onPrimaryAction followed by onDismiss.
 */
package com.veldetro.myq.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.DialogFragmentTourWelcomeBinding

class SchedulesTooltipDialog : BaseBindingDialog() {

    interface SchedulesTooltipListener {
        fun onPrimaryAction()
        fun onSecondaryAction()
        fun onDismiss()
    }

    /**
     * Set in onCreateView. viewBinding passes it to requireBinding, so read it only after
     * onCreateView has assigned it.
     */
    private var binding: DialogFragmentTourWelcomeBinding? = null

    private val viewBinding: DialogFragmentTourWelcomeBinding
        get() = requireBinding(binding)

    private fun onPrimaryButtonClick(@Suppress("UNUSED_PARAMETER") view: View) = notifyPrimaryAction()

    private fun onSecondaryButtonClick(@Suppress("UNUSED_PARAMETER") view: View) = notifySecondaryAction()

    private fun notifyPrimaryAction() {
        (activity as? SchedulesTooltipListener)?.onPrimaryAction()
        dismiss()
    }

    private fun notifySecondaryAction() {
        (activity as? SchedulesTooltipListener)?.onSecondaryAction()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.MyQ_SchedulesTooltipDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = DialogFragmentTourWelcomeBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.dismissButton.setOnClickListener { onPrimaryButtonClick(it) }
        viewBinding.welcomeButton.setOnClickListener { onSecondaryButtonClick(it) }
        // With cancel turned off, back presses and outside taps do not close the dialog, so the
        // two buttons are the way out.
        isCancelable = false
    }

    /**
     * The listener hears about dismissal only when this method is called, as both buttons do.
     */
    override fun dismiss() {
        (activity as? SchedulesTooltipListener)?.onDismiss()
        super.dismiss()
    }

    companion object Launcher
}
