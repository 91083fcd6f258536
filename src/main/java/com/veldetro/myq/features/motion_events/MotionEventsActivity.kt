/*
 * Hosts a web view fragment that shows a camera's motion events, driven by MotionEventsViewModel.
 * Intent extras supply the start URL, camera serial and device type, and the view model then
 * delivers URLs and a session object through LiveData. A session leads to a LiveStreamViewModel
 * whose stream-allowed result, handled by ResultObserver, does one of two things. It either
 * reloads the fragment with a refresh URL saved by onUrlRefresh, or asks the view model to ensure
 * a motion-events URL; an arriving motion-events URL sets cookies and reloads the fragment. Back
 * presses go through the fragment first, and openSubscription hands off to
 * CameraSubscriptionActivity.
 */
package com.veldetro.myq.features.motion_events

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.WebViewFragmentActivity
import com.veldetro.myq.features.live_stream.LiveStreamViewModel
import com.veldetro.myq.features.live_stream.StreamConfigProvider
import com.veldetro.myq.features.live_stream.StreamViewModelFactory
import com.veldetro.myq.features.subscription.CameraSubscriptionActivity
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.internal.api.utils.putEnumToIntent

class MotionEventsActivity: WebViewFragmentActivity() {
    /**
     * Readable from outside but assignable only here; it is set in onCreate, so nothing may use it
     * before then.
     */
    lateinit var motionEventsViewModel: MotionEventsViewModel
        private set

    private var deviceType = DeviceType3.UNKNOWN
    private var cameraSerial = ""
    private var webViewUrl = ""
    /**
     * Set by onUrlRefresh; when non-empty, ResultObserver loads it instead of asking for a new
     * URL.
     */
    private var urlRefresh = ""
    private var fragment : MotionEventsWebViewFragment? = null
    private val streamAllowedObserver = ResultObserver<Any?>(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        webViewUrl = intent.getStringExtra(EXTRA_WEB_VIEW_URL) ?: ""
        cameraSerial = intent.getStringExtra(EXTRA_CAMERA_SERIAL) ?: ""
        // the device type is passed as the enum's ordinal
        val deviceTypeIndex = intent.getIntExtra(EXTRA_DEVICE_TYPE, 0)
        // A missing extra gives index 0, the first constant; an index outside the enum's range
        // throws.
        deviceType = DeviceType3::class.java.enumConstants?.get(deviceTypeIndex)!!
        // The factory receives deviceType and serial, and the same view model instance is reused
        // across configuration changes.
        motionEventsViewModel = ViewModelProviders.of(this, MotionEventsViewModelFactory(deviceType, cameraSerial))
            .get(MotionEventsViewModel::class.java)
        // The first load uses the URL from the intent; later loads replace the fragment via
        // loadInitialFragment.
        val webViewFragment = MotionEventsWebViewFragment.newInstance(webViewUrl, motionEventsViewModel.getDevice()?.name)
        fragment = webViewFragment
        setInitialFragment(webViewFragment, MOTION_EVENTS_WEB_VIEW_FRAGMENT)

        observeViewModel()
    }

    /**
     * Swaps in a new fragment for the current webViewUrl and keeps the fragment field pointing at
     * it, because back handling and filters act through that field.
     */
    private fun loadInitialFragment() {
        val webViewFragment = MotionEventsWebViewFragment.newInstance(webViewUrl, motionEventsViewModel.getDevice()?.name)
        fragment = webViewFragment
        setInitialFragment(webViewFragment, MOTION_EVENTS_WEB_VIEW_FRAGMENT)
    }

    private fun observeViewModel() {
        // The URL value itself is unused; any emission just tells the current fragment to show its
        // filters.
        motionEventsViewModel.filterUrl.observe(this) { url ->
            fragment?.showEventFilters2()
        }
        motionEventsViewModel.motionEventsUrl.observe(this) { url ->
            url?.let {
                webViewUrl = it
                // set url cookie
                motionEventsViewModel.setCookiesForUrlType("MotionEventsUrl")
                // Cookie setup for the URL type runs before the fragment is recreated with the new
                // URL.
                loadInitialFragment()
            }
        }
        motionEventsViewModel.tendServices.observe(this) { session ->
            val streamConfigProvider = StreamConfigProvider(
                this@MotionEventsActivity, "myQ", null, session?.sessionId
            )
            // ViewModelProviders returns the stored LiveStreamViewModel if one exists for this
            // activity, so the factory, and with it this session ID, is used only on the first
            // emission.
            val liveStreamVmw = ViewModelProviders.of(this@MotionEventsActivity, StreamViewModelFactory(streamConfigProvider))
                .get(LiveStreamViewModel::class.java)
            liveStreamVmw.connectCamera()
            // Observing again with the same observer and owner is ignored by LiveData, so later
            // sessions add no duplicate callbacks.
            liveStreamVmw.getStreamAllowed().observe(this@MotionEventsActivity, streamAllowedObserver)
        }
    }

    /**
     * Nested rather than inner, so it reaches the activity's private state through the passed
     * reference inside run.
     */
    private class ResultObserver<T>(private val activity: MotionEventsActivity) : Observer<T> {
        override fun onChanged(obj: T) {
            activity.run {
                // The stream-allowed value is cast to Boolean: true reloads content, and false
                // shows an error toast.
                val loadInitialFragment = obj as Boolean
                if(loadInitialFragment) {
                    // A refresh URL from onUrlRefresh takes priority; it is not cleared here, so
                    // later true results reuse it.
                    if(urlRefresh.isNotEmpty()) {
                        webViewUrl = urlRefresh
                        motionEventsViewModel.setWebViewSessionCookie(webViewUrl)
                        loadInitialFragment()
                    }
                    else {
                        // Without a refresh URL, the view model is asked to ensure the
                        // motion-events URL for this camera instead.
                        motionEventsViewModel.ensureUrl("MotionEventsUrl", cameraSerial)
                    }
                }
                else {
                    val toast = Toast.makeText(activity, R.string.subscription_get_info_error, Toast.LENGTH_LONG)
                    toast.show()
                }
            }
        }
    }


    /**
     * Uses the base class's back handling, not this class's override, so calling it from the back
     * callback cannot loop; the slide animation is then applied.
     */
    fun finishWithSlide() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    fun finishWithResult() {
        // Result code 1 is set before finishing so the calling activity receives it.
        setResult(1)
        finishWithSlide()
    }

    fun openSubscription() {
        // This activity finishes before the subscription screen starts, so leaving that screen
        // does not return here.
        finish()
        val intent = Intent(this, CameraSubscriptionActivity::class.java)

        intent.putExtra(EXTRA_CAMERA_SERIAL, cameraSerial)
        intent.putExtra(EXTRA_REQUESTED_FRAGMENT, NO_MOTIONS_WEB_VIEW_FRAGMENT)
        intent.putExtra(EXTRA_SUBSCRIPTION_PLAN, PAID_SUBSCRIPTION)
        intent.putEnumToIntent(EXTRA_DEVICE_TYPE, deviceType)

        startActivity(intent)
    }

    fun onUrlRefresh(urlRefresh: String) {
        this.urlRefresh = urlRefresh
        // The saved URL is applied later, when a stream-allowed result reaches ResultObserver.
        motionEventsViewModel.setFetching(false)
        motionEventsViewModel.loadTendServices()
    }

    override fun onBackPressed() {
        // On the web view fragment, the fragment handles the press first and the activity closes
        // only when the callback fires; a null fragment makes the press do nothing. Any other tag
        // closes at once.
        when (currentFragmentTag) {
            MOTION_EVENTS_WEB_VIEW_FRAGMENT -> {
                fragment?.handleBackPress(
                    "externalCanGoUp()", "externalBackButton()",
                    object : MotionEventsWebViewFragment.BackNavigationCallback {
                        override fun onResult() {
                            finishWithSlide()
                        }
                    })
            }
            else -> finishWithSlide()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Cleared each time so items do not pile up when the menu is prepared again.
        menu.clear()

        // The filter menu appears only on the motion events fragment and not for CAMERA_TEND
        // devices; !== on an enum constant gives the same result as !=.
        if (currentFragmentTag == MOTION_EVENTS_WEB_VIEW_FRAGMENT && deviceType !== DeviceType3.CAMERA_TEND) {
            val menuInflater = menuInflater
            menuInflater.inflate(R.menu.menu_motion_events, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = true
        val itemId = item.itemId

        if (itemId == R.id.filter) {
            // Only requests the filter URL; the fragment is told to show filters whenever
            // filterUrl emits.
            motionEventsViewModel.ensureUrl("FilterUrl", cameraSerial)
        } else {
            handled = super.onOptionsItemSelected(item)
        }

        return handled
    }

    /**
     * Extra keys and values read in onCreate and written into the intent for
     * CameraSubscriptionActivity.
     */
    companion object {
        const val EXTRA_WEB_VIEW_URL = "web_view_url"
        const val EXTRA_CAMERA_SERIAL = "camera_serial"
        const val EXTRA_SUBSCRIPTION_PLAN = "subscription_plan"
        const val EXTRA_REQUESTED_FRAGMENT = "requested_fragment"
        const val EXTRA_DEVICE_TYPE = "device_type"

        const val PAID_SUBSCRIPTION = "paid_subscription"
        const val NO_MOTIONS_WEB_VIEW_FRAGMENT = "no_motions_web_view"

        const val MOTION_EVENTS_WEB_VIEW_FRAGMENT = "motion_events_web_view_fragment"
    }
}
