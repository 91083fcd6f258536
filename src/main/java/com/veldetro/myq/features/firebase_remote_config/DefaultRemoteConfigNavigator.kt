/*
 * Routes a remote-config destination string to one of three screens or dialogs for the current
 * account. apply compares the string with RemoteConfigKey values and calls one helper.
 * openMyDealer and openAccountManagement first check the account's role through accountManager.
 * showAddUserDialog shows its dialog for any account. Each helper needs the passed context to be a
 * particular activity type.
 */
package com.veldetro.myq.features.firebase_remote_config

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.subscription.CameraSubscriptionActivity
import com.veldetro.utils.showDialogSafely
import myq.sdk.common.misc.AccountManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigKey

/**
 * When no arguments are given, both dependencies come from the shared MyQTools instances.
 */
class DefaultRemoteConfigNavigator(
    private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper,
    private val accountManager: AccountManager = MyQTools.accountManager,
) : RemoteConfigListener {

    override fun apply(context: Context, destination: String) {

        // There is no else branch, so a destination that matches no key does nothing.
        when (destination) {

            RemoteConfigKey.TO_VIDEO_STORAGE.value -> {
                openAccountManagement(context)
            }

            RemoteConfigKey.TO_MY_DEALER.value -> {
                openMyDealer(context)
            }

            RemoteConfigKey.TO_ADD_USER.value -> {
                showAddUserDialog(context)
            }
        }
    }

    fun openMyDealer(context: Context) {
        // Only account owners navigate. The context must be a SessionActivity, because the
        // unchecked cast throws ClassCastException for any other type.
        if (accountManager.isAccountOwner()) {

            (context as SessionActivity).openUserAccount("my_dealer")
        }
    }

    fun openAccountManagement(context: Context) {
        // The user must be an owner, and must also either have the profile account selected or be
        // a co-owner.
        if (accountManager.isOwner() &&
            (accountManager.isProfileAccountSelected() || accountManager.isCoOwner())
        ) {
            // The badge is recorded for the selected account before the activity starts, whether
            // or not the launch later succeeds.
            preferenceHelper.addSubscriptionBadgeDisplayed(accountManager.getSelectedAccountId())

            val intent = Intent(context, CameraSubscriptionActivity::class.java).apply {
                putExtra(
                    "requested_fragment",
                    "fragment_account_management"
                )
            }
            // The transition override runs right after startActivity, and the context must be an
            // Activity for the cast to succeed.
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    fun showAddUserDialog(context: Context) {
        // The safe cast returns quietly for a context that is not a FragmentActivity, so no dialog
        // is shown.
        val activity = context as? FragmentActivity ?: return
        val inviterFragment = ScreenSequenceDialogFragment.newInstance(ScreenSequenceDialogFragment.SupportedSequence.InviterEntry)
        inviterFragment.showDialogSafely(activity.supportFragmentManager, "ScreenSequenceDialogFragment")
    }
}
