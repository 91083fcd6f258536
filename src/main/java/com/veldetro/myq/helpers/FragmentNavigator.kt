/*
 * Runs fragment transactions on one container view. replaceFragment navigates with slide
 * animations and a back stack entry, while showFragment swaps the content with neither. The
 * remaining methods query or pop the back stack. Both transaction methods hide the keyboard first,
 * and they log any exception instead of rethrowing it.
 */
package com.veldetro.myq.helpers

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.utility.helpers.Logger
import com.veldetro.utils.hasBackStackEntries
import com.veldetro.utils.hasNoBackStackEntries
import com.veldetro.utils.hideKeyboardFromFragment

/**
 * Handles fragment replacement with standard animations and back stack
 * behavior for this app.
 */
class FragmentNavigator(
    private val fragmentManager: FragmentManager,
    private val containerId: Int
) {

    fun replaceFragment(fragment: Fragment) {
        try {
            fragment.hideKeyboardFromFragment()
            // The four animations are enter, exit, pop enter and pop exit, so popping plays the
            // slides in reverse. The back stack entry is named by fragment.tag, which is null for
            // a fragment that has not been added yet. commit schedules the transaction rather than
            // running it at once.
            fragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                .replace(containerId, fragment, fragment.tag)
                .addToBackStack(fragment.tag)
                .commit()
        } catch (e: Exception) {
            Logger.errorObject(this, e.message ?: "")
        }
    }

    fun popBackStack() {
        fragmentManager.popBackStack()
    }

    fun showFragment(fragment: Fragment) {
        try {
            fragment.hideKeyboardFromFragment()
            // commitAllowingStateLoss lets this run after state is saved, but the change may be
            // lost on restoration. It adds no back stack entry, so pressing back does not undo it.
            fragmentManager.beginTransaction()
                .replace(containerId, fragment, fragment.tag)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            Logger.errorObject(this, e.message ?: "")
        }
    }

    fun getCurrentFragment(): Fragment? =
        fragmentManager.findFragmentById(containerId)

    fun hasBackStackEntries(): Boolean =
        fragmentManager.hasBackStackEntries()

    fun isBackStackEmpty(): Boolean =
        fragmentManager.hasNoBackStackEntries()
}
