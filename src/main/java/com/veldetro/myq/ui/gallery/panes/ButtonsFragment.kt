/*
 * Shows two button demos, a press-and-release button and a checkable toggle, each paired with a
 * status label that reads on while its button is down or checked and off otherwise.
 */
package com.veldetro.myq.ui.gallery.panes

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.veldetro.myq.ui.GalleryLayouts
import com.veldetro.myq.ui.StringResources
import com.veldetro.myq.ui.ViewIds
import com.veldetro.myq.ui.widget.attachPushButton
import com.google.android.material.button.MaterialButton

class ButtonsFragment : Fragment(GalleryLayouts.fragmentButtons) {
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pushFrame = view.findViewById<View>(ViewIds.pushButtonFrame)
        // Both frames reuse the same child ids, so each lookup is scoped to its own frame;
        // searching from the root view would find the same first match for both.
        val pushButton = pushFrame.findViewById<MaterialButton>(ViewIds.button)
        val pushStatus = pushFrame.findViewById<TextView>(ViewIds.buttonStatus)
        pushStatus.setText(StringResources.buttonStatusOff)
        pushButton.attachPushButton {
            onPushed = { updateStatus(pushStatus, true) }
            onReleased = { updateStatus(pushStatus, false) }
        }
        val toggleFrame = view.findViewById<View>(ViewIds.toggleButtonFrame)
        val toggleButton = toggleFrame.findViewById<MaterialButton>(ViewIds.button)
        val toggleStatus = toggleFrame.findViewById<TextView>(ViewIds.buttonStatus)
        toggleStatus.setText(StringResources.buttonStatusOff)
        // The status follows the checked state, so it reads on only while the toggle stays
        // checked.
        toggleButton.addOnCheckedChangeListener { _, isChecked -> updateStatus(toggleStatus, isChecked) }
    }

    private fun updateStatus(view: TextView, isDown: Boolean) {
        view.setText(if (isDown) StringResources.buttonStatusOn else StringResources.buttonStatusOff)
    }
}
