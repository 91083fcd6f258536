/*
 * Runs account sign-up, starting from country selection. Its fragments can share one
 * RegistrationViewModel scoped to this activity.
 */
package com.veldetro.myq.features.account

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseActivity

class AccountSignUpActivity : BaseActivity() {

    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()

        setInitialFragment(CountrySelectFragment(), "country_selection")
    }

    override fun onBackPressed() {
        // From the "verify_email" step, back closes the whole activity. A null tag fails the ==
        // true check and falls to the normal back handling.
        if (getCurrentFragmentTag()?.contentEquals("verify_email") == true) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    fun showNoNetworkError() {
        // Tapping OK runs onBackPressed, so confirming the error acts like pressing back.
        messageHelper.showPositiveDialogWithFormat(
            R.string.Blank,
            R.string.NoNetworkError, R.string.OK,
            DialogInterface.OnClickListener { _, _ -> onBackPressed() })
    }

    companion object {

        @JvmStatic
        fun getSignUpViewModel(activity: BaseActivity): RegistrationViewModel {
            // For the same activity this returns the same instance, and that instance survives
            // configuration changes.
            return ViewModelProviders.of(activity).get(RegistrationViewModel::class.java)
        }
    }
}
