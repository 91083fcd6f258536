/*
 * Shows the smart-lock type picker: it builds a screen with three lock options and a learn-more
 * link. When the user picks a type, it records that type on the host SetupLockActivity, logs an
 * analytics event and swaps in the next setup step. The host activity is captured in onCreate and
 * every click handler goes through it, so the fragment must be attached to a SetupLockActivity
 * before its view is built. Lockitron leads to the requirements checklist, while both Yale types
 * go straight to the install screen.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.CategoryTextUtils
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.devices.DeviceCategory
import myq.sdk.external.api.AnalyticsApi

class LockTypeFragment : SetupBaseFragment() {
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Set once in onCreate. A host that is not a SetupLockActivity makes that cast throw, and a
     * detached fragment leaves it null, so every activity?. call below then does nothing.
     */
    private var activity: SetupLockActivity? = null

    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.LOCK_SETUP_SELECT_LOCK_TYPE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity() as SetupLockActivity?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setCustomTitle(CategoryTextUtils.getCategoryName(resources, DeviceCategory.SMART_LOCKS))

        val root = inflater.inflate(R.layout.setup_lock_info, container, false)

        val tvInfo = root.findViewById<TextView>(ViewIds.lockInfoMessageText)
        tvInfo.text = CategoryTextUtils.buildHighlightedMessage(root.context, DeviceCategory.SMART_LOCKS)

        root.findViewById<View>(ViewIds.lockitronOption).setOnClickListener { onLockitronClick(it) }
        bindLockOption(root, R.id.layout_lockitron, R.string.add_your_lockitron_lock, R.drawable.add_lock_lockitron)

        root.findViewById<View>(ViewIds.yaleLeverOption).visibility = View.VISIBLE
        root.findViewById<View>(ViewIds.yaleLeverOption).setOnClickListener { onYaleLeverClick(it) }
        bindLockOption(root, R.id.layout_yale_lever, R.string.add_your_yale_lever_lock, R.drawable.add_lock_lever)

        root.findViewById<View>(ViewIds.yaleDeadboltOption).visibility = View.VISIBLE
        root.findViewById<View>(ViewIds.yaleDeadboltOption).setOnClickListener { onYaleDeadboltClick(it) }
        bindLockOption(root, R.id.layout_yale_deadbolt, R.string.add_your_yale_deadbolt_lock, R.drawable.add_lock_deadbolt)

        root.findViewById<TextView>(ViewIds.learnMoreText).setOnClickListener { onLearnMoreClick(it) }

        // Runs on every view creation, so the serial-number and pairing attempt counters on the
        // activity start over each time this picker is built, before a new lock is chosen.
        activity?.resetSerialAttempts()
        activity?.resetPairingAttempts()

        return root
    }

    private fun onLockitronClick(v: View) {
        // The type must be stored before navigating, because WhatYouNeedFragment reads
        // activity.lockType in onCreateView to pick its checklist and later its next step.
        activity?.setLockType(LockType.LOCKITRON)
        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_LOCKITRON_LOCK)
        navigateToWhatYouNeed()
    }

    private fun onYaleLeverClick(v: View) {
        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_YALE_LEVER_LOCK)
        activity?.setLockType(LockType.YALE_LEVER)
        // Both Yale types open the same install screen, so only the lock type stored just above
        // tells them apart later in setup.
        navigateToInstall()
    }

    private fun onYaleDeadboltClick(v: View) {
        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_YALE_DEADBOLT_LOCK)
        activity?.setLockType(LockType.YALE_DEADBOLT)
        navigateToInstall()
    }

    private fun onLearnMoreClick(v: View) {
        openProductPage()
    }

    /**
     * Looks up the title and icon inside the given option layout rather than in root, because all
     * three options reuse the same child ids, and a root-wide findViewById would return only the
     * first match.
     */
    private fun bindLockOption(root: View, lockViewId: Int, titleResource: Int, iconResource: Int) {
        val lockLayout = root.findViewById<View>(lockViewId)
        val tvTitle = lockLayout.findViewById<TextView>(ViewIds.lockOptionTitle)
        val ivIcon = lockLayout.findViewById<ImageView>(ViewIds.lockOptionIcon)

        tvTitle.text = getString(titleResource)
        ivIcon.setImageResource(iconResource)
    }

    private fun navigateToInstall() {
        activity?.changeFragment(InstallLockFragment(), "setup_install_lock")
    }

    private fun openProductPage() {
        activity?.openWebView("https://www.garage-vendor.example/keyless-smart-lock")
    }

    private fun navigateToWhatYouNeed() {
        activity?.changeFragment(WhatYouNeedFragment(), "setup_lock_what_you_need")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
