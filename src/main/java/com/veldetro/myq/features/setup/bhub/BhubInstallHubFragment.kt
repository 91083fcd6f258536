/*
 * Shows one static install step telling the user to install their hub, with a picture chosen from
 * the lock brand, the lock model and whether the gateway is the chub type. The lock type and model
 * reach the fragment only through the argument bundle built by newInstance. onCreate reads that
 * bundle before onCreateView picks the drawable. The Done click hands control back to the hosting
 * AddDeviceActivity, which shows its home screen.
 */
package com.veldetro.myq.features.setup.bhub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.data.model.analytics.AnalyticsEvents

class BhubInstallHubFragment : SetupBaseFragment() {

    private var hostActivity: AddDeviceActivity? = null
    private var lockType: String? = null
    private var lockModel: String? = null

    /**
     * Any lockType other than "yale", including the empty default, falls to the Lockitron picture;
     * for example, type "yale" with model "lever" gives yale_lever_and_hub.
     */
    @DrawableRes
    private fun getHubDrawableRes(): Int {
        return when (lockType) {
            "yale" -> {
                if (lockModel == "deadbolt") {
                    R.drawable.yale_bolt_and_hub
                } else {
                    R.drawable.yale_lever_and_hub
                }
            }

            else -> {
                R.drawable.lockitron_and_hub
            }
        }
    }

    /**
     * Same choice as getHubDrawableRes, but it returns the chub variants; onCreateView decides
     * which of the two is used.
     */
    @DrawableRes
    private fun getChubDrawableRes(): Int {
        return when (lockType) {
            "yale" -> {
                if (lockModel == "deadbolt") {
                    R.drawable.yale_bolt_and_chub
                } else {
                    R.drawable.yale_lever_and_chub
                }
            }

            else -> {
                R.drawable.lockitron_and_chub
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host is some other activity type; it gives null only when the
        // fragment is not attached.
        hostActivity = activity as AddDeviceActivity?

        arguments?.let {
            // getString with a default turns both a missing key and a stored null into "", so the
            // drawable lookups never see null from here.
            lockType = it.getString(ARG_LOCK_TYPE, "")
            lockModel = it.getString(ARG_LOCK_MODEL, "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mainView = super.onCreateView(inflater, container, savedInstanceState)
        setActionBarVisible(true)
        setCustomTitle(getString(R.string.install))
        showStaticStepWithButton(
            mainView,
            R.string.make_sure_you_install_your_hub,
            if (DeviceTypes.isChubGateway) getChubDrawableRes() else getHubDrawableRes(),
            R.string.Done
        )
        return mainView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getAnalyticsScreen() = AnalyticsEvents.AnalyticsScreen.LOCK_SETUP_INSTALL_PAIRED_HUB

    /**
     * Clicks ignore which view was clicked; if no activity was attached in onCreate, the safe call
     * makes this do nothing.
     */
    override fun onClick(v: View) {
        hostActivity?.showHomeScreen()
    }

    companion object {
        private const val ARG_LOCK_TYPE = "lock_type"
        private const val ARG_LOCK_MODEL = "lock_model"

        /**
         * Both values may be null; reading them back in onCreate turns null into "".
         */
        fun newInstance(lockType: String?, lockModel: String?) = BhubInstallHubFragment().apply {
            arguments = Bundle(2).apply {
                putString(ARG_LOCK_TYPE, lockType)
                putString(ARG_LOCK_MODEL, lockModel)
            }
        }
    }
}
