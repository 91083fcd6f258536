/*
 * Coordinates a toolbar with the screen stack. The dialog's back press steps back, or dismisses
 * once the stack is empty. The toolbar's back button pops the stack. The close button asks the
 * current screen to handle it, and the base behaviour dismisses the dialog. Each screen calls
 * updateToolbarVisibility from onStart, so the dialog's view must already exist by then.
 */
package com.veldetro.myq.common

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.helpers.FragmentNavigator
import com.veldetro.myq.view.BottomSheetToolbar
import com.veldetro.utils.hideKeyboardFromFragment

/**
 * Hosts a sequence of BaseSequenceFragment screens in screen_sequence_frame, starting with
 * initialFragment. The framework re-creates the dialog without it, and restores its screens itself.
 */
class ScreenSequenceDialogFragment(
        private val initialFragment: BaseSequenceFragment? = null,
) : DialogFragment() {

    open var viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * The JvmName keeps the generated getter from clashing with the explicitly declared
     * getSequenceHelper function.
     */
    @get:JvmName("sequenceHelperInstance")
    private val sequenceHelper by lazy {
        // The lazy navigator is first used in onActivityCreated, after childFragmentManager
        // exists, and it swaps screens inside screen_sequence_frame.
        FragmentNavigator(childFragmentManager, R.id.screen_sequence_frame)
    }

    protected fun getSequenceHelper() = sequenceHelper

    private fun getCurrentSequenceFragment(): BaseSequenceFragment {
        return getSequenceHelper().getCurrentFragment() as BaseSequenceFragment
    }

    private fun hasPreviousSequence(): Boolean {
        return getSequenceHelper().hasBackStackEntries()
    }

    private fun commitBackPress() {
        resetSequence()
    }

    private fun commitClosePress() {
        // The current screen decides what close means, and BaseSequenceFragment's default is to
        // dismiss this dialog.
        getCurrentSequenceFragment().navigateBack()
    }

    fun resetSequence() {
        // The keyboard is hidden before popping, so it does not stay over the previous screen.
        this.hideKeyboardFromFragment()
        getSequenceHelper().popBackStack()
    }

    fun dismissDialog() {
        dismiss()
    }

    private fun setupToolbar(root: View) {
        root.findViewById<BottomSheetToolbar>(ViewIds.toolbar).let { toolbar ->
            toolbar.onBackButtonClicked = ::commitBackPress
            toolbar.onCloseButtonClicked = ::commitClosePress
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            // Dismiss when nothing is left to go back to, else step back in the sequence
            override fun onBackPressed() {
                if (getSequenceHelper().isBackStackEmpty()) {
                    dismissDialog()
                } else {
                    commitBackPress()
                }
            }
        }
    }

    fun updateToolbarVisibility(showClose: Boolean) {
        // Back is shown only while the back stack has entries, so the first screen never shows it.
        val allowBack = hasPreviousSequence()
        val allowClose = showClose

        val root = requireView()

        root.findViewById<BottomSheetToolbar>(ViewIds.toolbar).let { toolbar ->
            toolbar.backVisible = allowBack
            toolbar.closeVisible = allowClose
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initialFragment is null when the framework re-creates the dialog, so nothing is shown
        // twice.
        initialFragment?.let { getSequenceHelper().showFragment(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before onCreateDialog reads theme for the custom Dialog.
        setStyle(STYLE_NORMAL, R.style.AppTheme_StatusBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_screen_sequence, container, false)
        setupToolbar(root)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the cached views along with the destroyed view.
        clearViewCache()
    }
}
