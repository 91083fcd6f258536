/*
 * Shows a camera's motion event in a full-screen dialog, loading a web view once the camera's live
 * stream reports a connection. The arguments that newInstance packs are read in onCreate to build
 * a stream view model and a motion events view model, and onCreate then starts the camera
 * connection. Each true connection status either loads the stored refresh URL directly or asks the
 * motion view model for a single-event URL. When that URL arrives, cookies are set and a web view
 * child fragment replaces the container's content. setRefreshUrl, setFullscreen and closeDialog
 * let other code drive the dialog.
 */
package com.veldetro.myq.features.motion_events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.account.UserAccountInfoFragment
import com.veldetro.myq.features.history.EventHistoryFragment
import com.veldetro.myq.features.live_stream.LiveStreamViewModel
import com.veldetro.myq.features.live_stream.StreamConfigProvider
import com.veldetro.myq.features.live_stream.StreamViewModelFactory
import com.veldetro.myq.features.multiuser.guest.GuestUsersFragment
import com.veldetro.myq.features.partners.PartnerLinkingFragment
import com.veldetro.myq.features.scheduling.ScheduleListFragment
import com.veldetro.myq.main.HomeTabsActivity
import myq.sdk.common.misc.logException
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.internal.api.utils.putEnumToBundle

class MotionEventDialogFragment : DialogFragment() {
    companion object Factory {
        @JvmStatic
        fun newInstance(
            cameraSerial: String,
            deviceType: DeviceType3,
            cameraName: String,
            url: String,
            sessionID: String
        ): MotionEventDialogFragment {
            // The camera type is read back in onCreate with getInt as an index into the enum
            // constants, so how putEnumToBundle stores it must match that index.
            val fragment = MotionEventDialogFragment()
            val args = Bundle()
            args.putString("extra_motion_url", url)
            args.putString("extra_camera_serial", cameraSerial)
            args.putString("extra_camera_name", cameraName)
            args.putEnumToBundle("extra_camera_type", deviceType)
            args.putString("extra_session_id", sessionID)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var videoViewModel: LiveStreamViewModel
    /**
     * Assigned only in onCreate, and only when arguments are present.
     */
    lateinit var motionEventsViewModel: MotionEventsViewModel
        private set

    private lateinit var cameraName: String
    /**
     * Captured in onCreateView so that setFullscreen(false) can restore the toolbar after it was
     * collapsed to 0.
     */
    private var toolbarHeight = 0
    /**
     * Stays empty until setRefreshUrl is called; while empty, a connection requests the
     * single-event URL instead.
     */
    private var refreshUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        val args = arguments


        if (args != null) {
            this.cameraName = args.getString("extra_camera_name", "")

            val serial = args.getString("extra_camera_serial", "")
            val ordinal = args.getInt("extra_camera_type")
            // For example, a stored 2 selects the third DeviceType3 constant; a missing key gives
            // 0 and so the first constant.
            val familyType = DeviceType3::class.java.enumConstants!![ordinal]
            val sessionID = args.getString("extra_session_id", "")
            val config = StreamConfigProvider(requireContext(), "myQ", null, sessionID)

            val factory = StreamViewModelFactory(config, serial)
            // Both providers are scoped to this fragment, so the view models live as long as the
            // dialog fragment does.
            videoViewModel = ViewModelProvider(this, factory).get(LiveStreamViewModel::class.java)

            val motionEventsFactory = MotionEventsViewModelFactory(familyType, serial)
            motionEventsViewModel = ViewModelProvider(this, motionEventsFactory).get(MotionEventsViewModel::class.java)

        }
        else {
            dismiss()
        }

        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The outcome arrives through getConnected, which onCreateView observes to start loading
        // web content.
        videoViewModel.connectCamera()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.motion_event_dialog_fragment, container, false)

        (view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)).title = cameraName
        toolbarHeight = (view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)).layoutParams.height

        (view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)).inflateMenu(R.menu.menu_exit)
        (view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)).setOnMenuItemClickListener { handleMenuItemClick(it) }

        // Observers are tied to viewLifecycleOwner, so callbacks stop once the view is destroyed.
        this.videoViewModel.getConnected().observe(viewLifecycleOwner) {
            onConnectionStatusChanged(view, it)
        }
        this.motionEventsViewModel.eventUrl.observe(viewLifecycleOwner) {
            onMotionUrlChanged(view, it)

        }

        return view
    }

    private fun showWebFragment(view:View, newUrl: String) {

        // The host activity's current tab decides the title passed to the web fragment; tabs not
        // listed get an empty title.
        val parent = (this.activity as HomeTabsActivity)
        val current = parent.currentFragment


        val tabTitle = when (current) {
            is UserAccountInfoFragment -> getString(R.string.AccountTabBarLabel)
            is GuestUsersFragment -> getString(R.string.users_title)
            is EventHistoryFragment -> getString(R.string.EventsTabBarLabel)
            is ScheduleListFragment -> getString(R.string.Schedules)
            is PartnerLinkingFragment -> getString(R.string.work_with_myQ)
            else -> ""
        }

        try {
            val newFragment = MotionEventsWebViewFragment.newInstance(newUrl, tabTitle)
            // Replacing under the tag "web_view" swaps out any earlier web fragment, and an
            // exception from the transaction is logged instead of propagated.
            this.childFragmentManager.beginTransaction().replace(view.findViewById<FrameLayout>(R.id.fragment_container)!!.id, newFragment, "web_view")
                .commit()
        }
        catch (e: Exception) { e.logException() }

    }

    /**
     * The stored URL takes effect on the next true connection status that the reconnect produces.
     */
    fun setRefreshUrl(urlRefresh: String) {
        this.refreshUrl = urlRefresh
        this.videoViewModel.connectCamera()
    }
    private fun handleMenuItemClick(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.exit -> {
                dismiss()
            }
        }

        // Every item is reported as handled, including ones other than exit.
        return true
    }

    private fun onConnectionStatusChanged(view: View, connected: Boolean?) {

        // A null status counts as disconnected, and a disconnected status changes nothing.
        val isConnected = connected ?: false
        if (isConnected) {

            if (this.refreshUrl.length > 0) {
                // The session cookie is set before the fragment is shown, so the page loads with
                // it.
                this.motionEventsViewModel.setWebViewSessionCookie(this.refreshUrl)
                this.showWebFragment(view, this.refreshUrl)
            }
            else {
                val motionUrl = arguments?.getString("extra_motion_url", "") ?: ""
                // The requested URL comes back through the eventUrl observer, which calls
                // onMotionUrlChanged.
                this.motionEventsViewModel.requestUrl(motionUrl, "SingleEventUrl")
            }
        }
    }

    private fun onMotionUrlChanged(view: View, url: String?) {
        // Null or empty values, such as one posted before any request completes, are ignored.
        val url = url.takeUnless { it.isNullOrEmpty() } ?: return

        this.motionEventsViewModel.setCookiesForUrlType("SingleEventUrl")
        this.showWebFragment(view, url)
    }

    /**
     * Does nothing if the view or either widget is missing. Entering fullscreen collapses the
     * toolbar to 0 and makes the container match its parent. Leaving restores the saved toolbar
     * height and sets the container back to 0, which ConstraintLayout treats as match-constraints.
     */
    fun setFullscreen(isToEnter: Boolean) {

        val toolbar = view?.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        val webViewContainer = view?.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.web_view_layout)
        if ((toolbar != null) && (webViewContainer != null)) {

            if (isToEnter) {
                toolbar.layoutParams.height = 0
                webViewContainer.layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT
            }
            else {
                toolbar.layoutParams.height = toolbarHeight
                webViewContainer.layoutParams.height = 0
            }
        }
    }

    fun closeDialog() {
        dismiss()
    }
}
