/*
 * Shows a static layout of VKP reset instructions. The action bar carries only an exit menu item.
 * Both that item and the instructions button leave the screen through the activity's back
 * handling.
 */
package com.veldetro.myq.features.setup.motorpairing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment

class VkpResetInstructionsFragment() : BaseFragment() {

    companion object {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vkp_hard_reset_on_delete, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setHomeUpButtonVisible(false)
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)

        setTitleResource(R.string.vkp_setup_network_error_reset_dialog_title)

        view.findViewById<View>(R.id.vkp_reset_instructions_button).setOnClickListener { onResetInstructionsClick(it) }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Clearing first removes items added by the activity or other fragments, so only the exit
        // item remains.
        menu.clear()
        requireActivity().menuInflater.inflate(R.menu.menu_exit, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.exit -> {
                navigateBack()
                // Returning true consumes the exit selection; other items fall through to the
                // superclass.
                return true
            }
            else -> {
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun onResetInstructionsClick(view: View?) {
        navigateBack()
    }

    private fun navigateBack() {
        // requireActivity throws if the fragment is no longer attached.
        requireActivity().onBackPressed()
    }
}
