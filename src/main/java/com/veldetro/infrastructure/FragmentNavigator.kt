/*
 * Wraps the activity's fragment manager for one container view. The first fragment is added
 * plainly. Later ones replace it with slide animations and a back-stack entry, so back navigation
 * returns to the previous one. The soft keyboard is hidden before each animated replace, and the
 * current fragment is whatever the manager holds in the container.
 */
package com.veldetro.infrastructure

import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.veldetro.utility.TransitionAnimations

class FragmentNavigator(private val supportActivity: AppCompatActivity, @IdRes private val containerId: Int) {

    // <editor-fold desc="Private functions">

    private fun commitWithAnimations(@IdRes containerId: Int, fragment: Fragment, tag: String?, enter: Int, exit: Int, popEnter: Int, popExit: Int) {
        // Hidden first so the keyboard does not stay over the incoming fragment. The tag serves as
        // both the fragment tag and the back-stack name, and null is allowed.
        hideKeyboard()

        supportActivity.supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(enter, exit, popEnter, popExit)
            .replace(containerId, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    // </editor-fold>

    // <editor-fold desc="Public functions">

    fun showFragment(fragment: Fragment) {
        // An empty container gets the fragment with no back-stack entry, so pressing back does not
        // leave the container empty.
        if (findCurrentFragment() == null) {
            addToContainer(fragment)
        } else {
            replaceFragment(fragment)
        }
    }

    fun replaceFragment(fragment: Fragment, tag: String? = null) {
        commitWithAnimations(
            containerId,
            fragment,
            tag,
            TransitionAnimations.enter_from_right,
            TransitionAnimations.exit_to_left,
            TransitionAnimations.enter_from_left,
            TransitionAnimations.exit_to_right
        )
    }

    fun hideKeyboard() {
        supportActivity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        // The service lookup may give null. The keyboard is only hidden when some view holds
        // focus, since that view's window token is needed.
        val inputMethodManager: InputMethodManager? = supportActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputMethodManager != null && supportActivity.currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(supportActivity.currentFocus!!.applicationWindowToken, 0)
        }
    }

    fun findCurrentFragment(): Fragment? = supportActivity.supportFragmentManager.findFragmentById(containerId)

    fun popBackStack() {
        // Runs the pop synchronously instead of scheduling it.
        supportActivity.supportFragmentManager.popBackStackImmediate()
    }

    fun addFragment(@IdRes containerId: Int, fragment: Fragment, tag: String? = null) {
        supportActivity.supportFragmentManager.beginTransaction()
            .add(containerId, fragment, tag)
            .commit()
    }

    fun addToContainer(fragment: Fragment, tag: String? = null) {
        addFragment(containerId, fragment, tag)
    }

    // </editor-fold>
}
