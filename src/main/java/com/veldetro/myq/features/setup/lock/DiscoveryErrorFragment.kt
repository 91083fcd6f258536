/*
 * Shows the screen after a lock could not be added, with four tips and three ways out. The retry
 * button and the setup link both use the fragment's own onClick. onClick logs an analytics event,
 * then either pops the back stack or opens the FAQ. The reinstall text gets its own lambda, which
 * asks the parent SetupLockActivity for the battery-removal screen. onCreate casts the host to a
 * non-null SetupLockActivity, so this fragment needs that activity as its host.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

/**
 * When there's a failure, show this instructions screen with a retry button
 */
class DiscoveryErrorFragment : SetupBaseFragment() {
    /**
     * Assigned in onCreate by a non-nullable cast, so a null host or a host of another type throws
     * there instead of leaving this null.
     */
    private var activity: SetupLockActivity? = null
    val views: MutableMap<Int, View> = mutableMapOf()

    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.LOCK_SETUP_ADD_ERROR

    /**
     * Analytics API fetched once, when the fragment is constructed. onClick uses it to log the
     * retry and help events.
     */
    private val api: AnalyticsApi = ApiRegistry.trackerApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity() as SetupLockActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {// Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.setup_lock_discovery_error, container, false)
        setActionBarVisible(true)
        // The title reads Sorry and the Up button is hidden. From here the user leaves through the
        // buttons or system back.
        setHomeUpButtonVisible(false)
        setTitleResource(R.string.Sorry)

        // buttons
        val retryButton = view.findViewById<Button>(ViewIds.button_action)
        // Both views go to onClick below, which tells them apart by view id.
        retryButton.setOnClickListener(this)
        val setupLink = view.findViewById<TextView>(ViewIds.text_setup_link)
        setupLink.setOnClickListener(this)
        view.findViewById<TextView>(ViewIds.txt_error_message)
            .setText(getString(R.string.looks_like_we_could_not_add))

        showErrorViews(view)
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
     * Sets the reinstall link and all four tip icon and text pairs to VISIBLE each time the view
     * is created. It also gives the link its text, colour and click action.
     */
    private fun showErrorViews(view: View) {
        view.findViewById<ImageView>(ViewIds.reinstallModuleIcon).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.reinstallModuleText).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.reinstallModuleText).text =
            getString(R.string.reinstall_the_module)
        // activity is already set here, because onCreate runs before onCreateView.
        view.findViewById<TextView>(ViewIds.reinstallModuleText).setTextColor(
            MyQUtils.getColor(
                activity, R.color.primary_main
            )
        )
        view.findViewById<TextView>(ViewIds.reinstallModuleText).setOnClickListener { onRetryClicked(it) }
        view.findViewById<ImageView>(ViewIds.firstTipIcon).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.firstTipText).visibility = View.VISIBLE
        view.findViewById<ImageView>(ViewIds.secondTipIcon).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.secondTipText).visibility = View.VISIBLE
        view.findViewById<ImageView>(ViewIds.thirdTipIcon).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.thirdTipText).visibility = View.VISIBLE
        view.findViewById<ImageView>(ViewIds.fourthTipIcon).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.fourthTipText).visibility = View.VISIBLE
    }

    /**
     * Restarts from the battery-removal screen, unlike the retry button, which only pops the back
     * stack.
     */
    private fun onRetryClicked(view: View?) {
        activity?.showYaleRemoveBatteryScreen()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Logs TRY_AGAIN before popping, so the event is recorded before this fragment leaves
            // the stack.
            R.id.button_action -> {
                // Log that we're re-trying
                api.logSimpleEvent(
                    AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.TRY_AGAIN
                )
                popBackStack()
            }

            // Logs STILL_NEED_HELP, then opens the FAQ with the base activity as context.
            R.id.text_setup_link -> {
                // Log the help request
                api.logSimpleEvent(
                    AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.STILL_NEED_HELP
                )
                HelpLinks.openFaq(baseActivity)
            }

            else -> {}
        }
    }
}
