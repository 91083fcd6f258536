/*
 * Shows a modal dialog with a close button and an action button. Close only dismisses the dialog.
 * Action first calls onActionClicked on the host activity, if that activity implements
 * ModalActionListener, and then dismisses. A host that does not implement the interface simply
 * sees the dialog close.
 */
package com.veldetro.myq.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.google.android.material.button.MaterialButton

class CustomModalFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle must run in onCreate, before the dialog is created, for this theme to apply.
        setStyle(
            STYLE_NORMAL,
            R.style.MyQ_SchedulesTooltipDialog
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_custom_modal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageButton>(ViewIds.closeButton).setOnClickListener {
            dismiss()
        }

        view.findViewById<MaterialButton>(ViewIds.actionButton).setOnClickListener {
            notifyListenerAndClose()
        }
    }

    interface ModalActionListener {
        fun onActionClicked()
    }

    private fun notifyListenerAndClose() {
        (activity as? ModalActionListener)?.onActionClicked()
        dismiss()
    }
}
