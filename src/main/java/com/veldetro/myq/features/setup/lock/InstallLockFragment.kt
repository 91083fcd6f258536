/*
 * Asks whether a lock is already installed and branches the setup flow on the answer. The picture
 * shows a lever lock only for YALE_LEVER and a deadbolt otherwise. That choice comes from the
 * lockType of the parent SetupLockActivity captured in onCreate. Each of the two buttons logs its
 * own analytics action, then asks the activity to show the next fragment.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class InstallLockFragment : SetupBaseFragment() {
    /**
     * Nullable cast. With no activity, the buttons still log their events but navigate nowhere.
     */
    private var activity: SetupLockActivity? = null
    val views: MutableMap<Int, View> = mutableMapOf()

    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.LOCK_SETUP_INSTALL_LOCK

    /**
     * Fetched once at construction and shared by both click handlers.
     */
    private val api: AnalyticsApi = ApiRegistry.trackerApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get the parent activity
        activity = getActivity() as SetupLockActivity?
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {// Inflate the layout for this fragment
        setTitleResource(R.string.install_lock_title)
        val view = inflater.inflate(R.layout.setup_install_lock, container, false)

        // Toggle to correct image based on current type
        if (activity?.lockType == LockType.YALE_LEVER) {
            view.findViewById<ImageView>(ViewIds.installLockImage)
                    .setImageResource(R.drawable.install_yale_lever_lock)
        } else {
            // Reached for every type except YALE_LEVER, including a null type when no activity was
            // captured.
            view.findViewById<ImageView>(ViewIds.installLockImage)
                    .setImageResource(R.drawable.install_yale_deadbolt_lock)
        }

        // Set listener for the "lock is installed" button
        val installButton = view.findViewById<Button>(ViewIds.lockInstalledButton)
        installButton.setOnClickListener { onInstallLockClicked(it) }

        // Set listener for the "I need to install a lock" button
        val needToInstallButton = view.findViewById<Button>(ViewIds.needToInstallLockButton)
        needToInstallButton.setOnClickListener { onNeedToInstallClicked(it) }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    fun clearViews() {
        views.clear()
    }

    /**
     * Logs LOCK_IS_INSTALLED before navigating, so the event is sent even when activity is null.
     */
    private fun onInstallLockClicked(view: View) {
        api.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.LOCK_IS_INSTALLED
        )
        activity?.changeFragment(WhatYouNeedFragment(), "setup_lock_what_you_need")
    }

    private fun onNeedToInstallClicked(view: View) {
        api.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.NEED_TO_INSTALL_LOCK
        )
        // Uses the same tag as the installed branch, "setup_lock_what_you_need", even though it
        // shows a different fragment.
        activity?.changeFragment(LockInstallPromptFragment(), "setup_lock_what_you_need")
    }
}
