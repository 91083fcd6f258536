/*
 * Shows a title-less dialog with camera LED instructions and a single OK button that closes it. A
 * boolean argument set by Launcher.newInstance selects the variant. When it is true, the image and
 * label are swapped for the camera GDO reset content; otherwise the layout's own image and text
 * stay.
 */
package com.veldetro.myq.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.veldetro.android.liftmaster.myq.R

class CameraLedInstructionsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The title feature has to be requested before the dialog's content is set, which is why
        // it happens here as the dialog is created.
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val arguments = arguments
        // Missing arguments and a missing key both read as false, which gives the default variant.
        val cameraGdo = arguments?.getBoolean(IS_CAMERA_GDO) ?: false

        val view = inflater.inflate(R.layout.dialog_camera_led_instructions, container, false)
        // Only the GDO variant touches the views; in the default variant the inflated layout is
        // returned unchanged apart from the OK listener.
        if (cameraGdo) {
            val imageView = view.findViewById<ImageView>(R.id.multiPairImg)
            imageView.setImageResource(R.drawable.gdo_reset_camera)
            val textView =
                view.findViewById<TextView>(R.id.properOrientationLabel)
            textView.text = getText(R.string.reset_camera_gdo_dialog_text)
        }
        val okButton = view.findViewById<Button>(R.id.okButton)

        okButton.setOnClickListener { onCloseClicked(it) }
        return view
    }

    private fun onCloseClicked(view: View) {
        // Does nothing when no dialog exists, for example when the fragment is shown embedded
        // rather than as a dialog.
        val dialog = dialog ?: return
        dialog.dismiss()
    }

    companion object Launcher {
        private const val IS_CAMERA_GDO = "is_camera_gdo"

        /**
         * Creates an instance of [CameraLedInstructionsDialog] with an optional boolean parameter [isCameraGdo].
         *
         * @param isCameraGdo The value indicating whether the camera is a GDO camera.
         *                    By default, it is set to false.
         * @return An instance of [CameraLedInstructionsDialog] with the specified [isCameraGdo] value set
         *         in the arguments bundle.
         */
        fun newInstance(isCameraGdo: Boolean = false): CameraLedInstructionsDialog {
            val fragment = CameraLedInstructionsDialog()
            val args = Bundle().apply {
                putBoolean(IS_CAMERA_GDO, isCameraGdo)
            }
            fragment.arguments = args
            return fragment
        }
    }


}
