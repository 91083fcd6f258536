/*
 * Shows a dialog with camera location guidance and an OK button that dismisses it.
 * Launcher.createInstance returns a fresh instance with no arguments.
 */
package com.veldetro.myq.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.veldetro.android.liftmaster.myq.R

class CameraLocationDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_camera_location, container, false)
        // The title bar is removed only while the fragment is attached and backed by a dialog, so
        // embedded use skips this step.
        if (activity != null && dialog != null) {
            dialog?.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
            }
        }
        val okButton = view.findViewById<Button>(R.id.okButton)
        okButton.setOnClickListener { onCloseClicked(it) }
        return view
    }

    private fun onCloseClicked(view: View) {
        val dialog = dialog ?: return
        dialog.dismiss()
    }

    companion object Launcher {
        fun createInstance(): CameraLocationDialog {
            return CameraLocationDialog()
        }
    }
}
