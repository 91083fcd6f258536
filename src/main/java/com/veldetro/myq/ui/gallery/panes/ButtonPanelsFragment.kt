/*
 * Wires three checkbox-and-panel pairs so each checkbox enables or disables the buttons directly
 * inside its panel, with every panel starting enabled and every box unchecked.
 */
package com.veldetro.myq.ui.gallery.panes

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.veldetro.myq.ui.GalleryLayouts
import com.veldetro.myq.ui.ViewIds

class ButtonPanelsFragment : Fragment(GalleryLayouts.fragmentButtonPanels) {

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each pair maps a checkbox id to the id of the panel it controls.
        val ids = listOf(
            ViewIds.firstPanelCheckBox to ViewIds.firstButtonPanel,
            ViewIds.secondPanelCheckBox to ViewIds.secondButtonPanel,
            ViewIds.thirdPanelCheckBox to ViewIds.thirdButtonPanel
        )
        for ((checkBoxId, panelId) in ids) bindPanelToggle(view, checkBoxId, panelId)
    }

    private fun bindPanelToggle(view: View, checkBoxId: Int, panelId: Int) {
        val box = view.findViewById<CheckBox>(checkBoxId)
        val panel = view.findViewById<ViewGroup>(panelId)
        // This is a lazy sequence, so each forEach re-reads the panel's current direct children;
        // buttons nested inside child layouts are never touched.
        val buttons = panel.children.filter { child -> child is Button }
        buttons.forEach { it.isEnabled = true }
        // Both resets happen before the listener is attached, so they do not trigger it.
        box.isChecked = false
        // Checking the box disables the panel's buttons.
        box.setOnCheckedChangeListener { _, checked ->
            buttons.forEach { button -> button.isEnabled = !checked }
        }
    }
}
