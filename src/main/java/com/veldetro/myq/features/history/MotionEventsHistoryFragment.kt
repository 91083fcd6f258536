/*
 * Hosts the events tab, showing motion events in a child web view or a subscription screen in one
 * container. On view creation it builds a motion events view model, starts observing it and asks
 * it to load tend services. When those arrive, it builds a stream view model from their session id
 * and calls loadUrl, which waits for stream authorization before showing a given URL or asking the
 * view model to ensure a URL for urlKey. A URL the view model emits is stored in urlFilter and
 * shown in a new web view fragment. Fetch errors, URL errors and denied authorization all end in
 * showLoadError, which shows a toast and switches to the home tab.
 */
package com.veldetro.myq.features.history

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.common.TabsFragment
import com.veldetro.myq.features.live_stream.LiveStreamViewModel as VideoViewModel
import com.veldetro.myq.features.live_stream.StreamConfigProvider
import com.veldetro.myq.features.live_stream.StreamViewModelFactory
import com.veldetro.myq.features.motion_events.MotionEventsViewModel
import com.veldetro.myq.features.motion_events.MotionEventsViewModelFactory
import com.veldetro.myq.features.motion_events.MotionEventsWebViewFragment
import com.veldetro.myq.features.subscription.CameraPromotionFragment
import com.veldetro.myq.features.subscription.CameraSubscriptionFragment2
import com.veldetro.myq.main.HomeTabsActivity
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.DeviceType3 as DeviceType

class MotionEventsHistoryFragment : TabsFragment() {
    private lateinit var motionEventsViewModel: MotionEventsViewModel
    private lateinit var videoViewModel: VideoViewModel
    /**
     * Assigned only by showMotionEventsFragment, so it stays uninitialized until a URL is first
     * shown.
     */
    private lateinit var motionEventsWebViewFragment: MotionEventsWebViewFragment

    /**
     * Set to true by either subscription method and never reset here; it is read through
     * isSubscriptionShown.
     */
    private var subscriptionShown = false
    /**
     * Stays empty until a URL is shown, and applyFilter uses that emptiness to tell whether the
     * page has loaded.
     */
    private var urlFilter = ""
    /**
     * Read by loadUrl when it is given an empty URL; applyFilter switches it to "FilterUrl" if
     * Filter is tapped before the first load.
     */
    private var urlKey = "MotionEventsUrl"

    // Shows the motion events page for the current urlFilter.
    private fun showMotionEventsFragment() {
        // Each call builds a new web view fragment and replaces whatever the container holds,
        // including a subscription screen.
        val fragmentTransaction = childFragmentManager.beginTransaction()
        val accountName = motionEventsViewModel.getAccountName()
        motionEventsWebViewFragment =
            MotionEventsWebViewFragment.newInstance(urlFilter, getString(R.string.EventsTabBarLabel), accountName)
        with(motionEventsWebViewFragment) {
            fragmentTransaction.replace(R.id.motion_events_fragment, this)
            fragmentTransaction.commit()
            // commit only schedules the transaction, so the spinner is hidden before the new
            // fragment is attached.
            this@MotionEventsHistoryFragment.requireView().findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
        }
    }

    private fun observeViewModel() {
        // Observing motionEventsUrl finishes the loading of the motion events page.
        motionEventsViewModel.tendServices.observe(viewLifecycleOwner) { tendServices ->
            val streamConfig = StreamConfigProvider(context as Context, "myQ", null, tendServices?.sessionId)
            // ViewModelProvider returns the fragment's existing instance when there is one, so the
            // factory and its config only matter on the first emission.
            videoViewModel = ViewModelProvider(this, StreamViewModelFactory(streamConfig)).get(
                VideoViewModel::class.java)
            // An empty URL makes loadUrl call ensureUrl(urlKey) once streaming is authorized.
            loadUrl("")
            motionEventsViewModel.motionEventsUrl.removeObservers(viewLifecycleOwner)
            motionEventsViewModel.motionEventsUrl.observe(viewLifecycleOwner) { url ->
                url?.let {
                    // Once this is set, applyFilter takes its else branch from then on.
                    urlFilter = it // Remember it as is for filter.
                    motionEventsViewModel.setCookiesForUrlType("MotionEventsUrl")
                    showMotionEventsFragment()
                    // Turn on the Filter button
                    requireTabsActivity().setFilterVisible(true)
                }
            }
            motionEventsViewModel.filterUrl.removeObservers(viewLifecycleOwner)
            motionEventsViewModel.filterUrl.observe(viewLifecycleOwner) {
                // Let the web view fragment show its event filters.
                motionEventsWebViewFragment.showEventFilters2()
            }
            motionEventsViewModel.urlErrorSignal.removeObservers(viewLifecycleOwner)
            motionEventsViewModel.urlErrorSignal.observe(viewLifecycleOwner) {
                showLoadError()
            }
        }

        // Registered outside the tend services callback, so a fetch failure before the services
        // arrive still reaches showLoadError.
        motionEventsViewModel.fetchFailedSignal.observe(viewLifecycleOwner) {
            showLoadError()
        }
    }

    /**
     * An empty url means no page is given, so the view model applies the filter for urlKey. A
     * non-empty url is shown directly with its session cookie. Each call replaces the previous
     * observer with one bound to the fragment's lifecycle, not the view's.
     */
    private fun loadUrl(url: String) {
        videoViewModel.requestStreamStart()
        videoViewModel.getStreamAllowed().removeObservers(this)
        // LiveData hands a new observer its current value at once, so a stored authorization
        // result can run this block immediately.
        videoViewModel.getStreamAllowed().observe(this) { authorized: Boolean ->
            if (authorized) {
                if (url.isNotEmpty()) {
                    // With a URL given, set its session cookie and show the page with it.
                    motionEventsViewModel.setWebViewSessionCookie(url)
                    urlFilter = url
                    showMotionEventsFragment()
                } else {
                    motionEventsViewModel.ensureUrl(urlKey)
                }
            } else {
                // A denied stream is handled the same way as a failed fetch.
                showLoadError()
            }
        }
    }

    /**
     * The host activity must be both a MyQBaseActivity and a HomeTabsActivity, or the casts below
     * throw.
     */
    fun showLoadError() {
        motionEventsViewModel.setFetching(false)
        requireView().findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
        (activity as MyQBaseActivity).messageHelper.showCustomToast(
            activity,
            getString(R.string.subscription_get_info_error),
            Toast.LENGTH_LONG,
            DialogHelper2.ToastStyle.NEGATIVE)
        (activity as HomeTabsActivity).showHomeTab()
    }

    /**
     * Before any load, for example, urlKey becomes "FilterUrl", so the reload path ends in
     * ensureUrl("FilterUrl").
     */
    fun applyFilter() {
        if (urlFilter.isEmpty()) {
            // Filter tapped before the page has loaded.
            urlKey = "FilterUrl"
            // This triggers a new tend services emission, which reruns the observer and calls
            // loadUrl("").
            motionEventsViewModel.loadTendServices()
        } else {
            // Filter tapped after the page being loaded. Load filter page again from scratch.
            motionEventsViewModel.ensureUrl("FilterUrl")
        }
    }

    fun refreshUrl(urlRefresh: String) {
        // Run loadUrl on the main thread.
        Handler(Looper.getMainLooper()).post {
            loadUrl(urlRefresh)
        }
    }

    fun showSubscriptionFragment() {
        val beginTransaction = childFragmentManager.beginTransaction()
        // Shows the promotion screen in the same container the web view uses.
        beginTransaction.replace(R.id.motion_events_fragment, CameraPromotionFragment())
        beginTransaction.commit()
        requireView().findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
        subscriptionShown = true
    }

    fun showPaidSubscriptionFragment() {
        if (activity is HomeTabsActivity) {
            // Uses the first device in the list for the paid subscription screen; nothing happens
            // unless the host is a HomeTabsActivity.
            val deviceToActivateTrialOn: Device2? = ApiRegistry.getDeviceApi().allDevices[0]
            val serialnumber = deviceToActivateTrialOn!!.serialNumber
            val beginTransaction = childFragmentManager.beginTransaction()
            beginTransaction.replace(R.id.motion_events_fragment,
                                     CameraSubscriptionFragment2.newInstance("",
                                                                            "fragment_history",
                                                                            "paid_subscription",
                                                                            DeviceType.UNKNOWN,
                                                                            serialnumber))
            beginTransaction.commit()
            requireView().findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
            subscriptionShown = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_motion_events_history,container,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner stays visible until a page or subscription screen is shown, or an error is
        // handled.
        requireView().findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.VISIBLE
        motionEventsViewModel = ViewModelProvider(this,
            MotionEventsViewModelFactory(DeviceType.UNKNOWN, ""))[
            MotionEventsViewModel::class.java]
        // Observers are registered before loading starts, so the first tend services result is
        // handled.
        observeViewModel()
        motionEventsViewModel.loadTendServices()

        setTitleResource(R.string.EventsTabBarLabel)
        setSubtitle(motionEventsViewModel.getAccountName())
    }

    /**
     * Reading this before onViewCreated throws, because the view model is assigned only there.
     */
    val motionEventsViewModelOrThrow : MotionEventsViewModel
        get() = motionEventsViewModel

    /**
     * Returns null until showMotionEventsFragment has run at least once.
     */
    val webViewFragment: MotionEventsWebViewFragment?
        get() = if (::motionEventsWebViewFragment.isInitialized) motionEventsWebViewFragment else null

    fun isSubscriptionShown(): Boolean {
        return subscriptionShown
    }
}
