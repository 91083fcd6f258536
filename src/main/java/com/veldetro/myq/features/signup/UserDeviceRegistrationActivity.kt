/*
 * Hosts the device-selection fragment and reacts to the shared view model. A finished event is
 * handled as a back press, and a message id is shown as a toast. The fragment is added only on a
 * fresh start, because after recreation the fragment manager restores it.
 */
package com.veldetro.myq.features.signup

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.startup.StartupWelcomeActivity
import com.veldetro.myq.helpers.lazy

class UserDeviceRegistrationActivity : BaseActivity() {
    companion object {
        private fun getFragmentClassName() = UserDeviceSelectionFragment::class.java.name
    }

    /**
     * The fragment asks ViewModelProviders for the same class using baseActivity. It sees this
     * instance's events only if that is this activity.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(RegisterDeviceViewModel::class.java) }

    /**
     * Every back press, including one raised by finished, also starts the welcome activity after
     * the default handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(StartupWelcomeActivity.createIntent(this, false, null))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showActionBar(false)

        if (savedInstanceState == null) {
            setInitialFragment(UserDeviceSelectionFragment(), getFragmentClassName())
        }

        viewModel.finished.observe(this, Observer { onBackPressed() })

        viewModel.messageId.observe(this, Observer { messageId ->
            messageId?.apply { messageHelper.showContextToast(this@UserDeviceRegistrationActivity, getString(messageId)) }
        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Immersive mode is reapplied each time the window regains focus.
            setImmersiveMode()
        }
    }
}
