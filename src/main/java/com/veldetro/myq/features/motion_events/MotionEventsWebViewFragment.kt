/*
 * Hosts a WebView that shows motion events and lets the page call back into the app through a
 * JavaScript bridge that onStart registers once. Page actions either open host screens or start a
 * save or share of a video clip. Every save or share sets the shared isDownloading flag and shows
 * the spinner, goes through runShareAction, then runs off the main thread and reports back with
 * toasts. Back presses ask the page whether it can go back, and may pass through a beta-survey
 * check before the page is told to navigate. Fullscreen video switches window flags, orientation
 * and host chrome through setFullscreen.
 */
package com.veldetro.myq.features.motion_events

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.LabeledIntent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.veldetro.android.liftmaster.myq.AppState
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.R as VeldetroR
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.common.WebViewFragment
import com.veldetro.myq.features.beta_feedback.BetaFeedbackDialogFragment
import com.veldetro.myq.features.beta_feedback.BetaFeedbackViewModel as BetaFeedbackSurveyViewModel
import com.veldetro.myq.features.beta_feedback.BetaFeedbackViewModelFactory as BetaFeedbackSurveyViewModelFactory
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.view.ViewUtils
import com.veldetro.utility.helpers.Logger
import com.renriza.im.MediaScanListener
import com.renriza.mobilesdk.ErrorResponse
import com.renriza.mobilesdk.Event
import com.renriza.mobilesdk.EventsManager
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URLDecoder
import java.util.UUID
import kotlinx.coroutines.isActive
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.logException
import myq.sdk.common.misc.utils.executeAsyncTask

/**
 * Fragment that contains a WebView with javascript communications back to the Android app.
 */
class MotionEventsWebViewFragment : WebViewFragment(), MediaScanListener {

    /**
     * Cached height of appBarLayout. It is measured the first time setFullscreen runs under
     * HomeTabsActivity while this is still 0, and is restored as the top margin on leaving
     * fullscreen. For example, a measured 168 gives a margin of 0 in fullscreen and 168 after it.
     */
    private var appBarHeight: Int = 0

    private var webViewLoaded: Boolean = false
    /**
     * Once a "subscribe" action sets this, later subscribe actions are ignored, so this fragment
     * instance opens the subscription screen at most once.
     */
    private var subscribeRequested: Boolean = false

    /**
     * Assigned in onCreate. handleBackPress and the observers use it, so they must not run before
     * onCreate.
     */
    private lateinit var betaFeedbackSurveyViewModel: BetaFeedbackSurveyViewModel
    /**
     * Resolved from the host activity on every read. It is null under any other host or when
     * detached, and the save and share paths then report failure.
     */
    val viewModel: MotionEventsViewModel?
        get() = when (activity) {
            is MotionEventsActivity -> (activity as MotionEventsActivity).motionEventsViewModel
            is HomeTabsActivity -> (activity as HomeTabsActivity).motionEventsViewModel
            else -> null
        }

    /**
     * Set by the bridge's shareEvent from the page's JSON, then read by fetchAndShareEvent and
     * publishEvent.
     */
    var selectedEvent: MotionEvent2? = null

    @Volatile
    var isDownloading = false
    /**
     * Chooses in handleBackPress between running the page's go-back directly and first fetching
     * the beta status.
     */
    private var firstLoad = true
    private var fullscreen: Boolean = false

    /**
     * URL of the most recent savevideo call, which the save thread reads.
     */
    var downloadUrl = ""

    companion object {

        /**
         * Stores all three values under the keys that onCreate reads back. Null values are allowed
         * and arrive in onCreate as null.
         */
        fun newInstance(url: String?, title: String?, subtitle: String? = null): MotionEventsWebViewFragment {
            val fragment = MotionEventsWebViewFragment()
            val args = Bundle()
            args.putString("web_view_url", url)
            args.putString("web_view_title", title)
            args.putString("web_view_subtitle", subtitle)

            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Called only when the page reports it cannot go back, so the caller can do its default back
     * handling.
     */
    interface BackNavigationCallback {
        fun onResult()
    }

    private var subtitle: String? = null
    /**
     * Replaced in onCreate by the argument value, which is null when no title was passed.
     */
    private var title: String? = ""
    /**
     * Its appTracker is started on every onStart.
     */
    private val sdkSession = ApiRegistry.trackerApi

    /**
     * evaluateJavascript delivers the result on the main thread as JSON text, so a boolean comes
     * back as true or false without quotes. A function returning the string "false" yields the
     * quoted text "\"false\"", which falls through to the exit branches.
     */
    fun handleBackPress(
        javascriptFunctionCanGoBack: String,
        javascriptFunctionGoBack: String,
        callBack: BackNavigationCallback
    ) {
        // With no WebView there is no page to ask, so the host screen is left directly.
        webView?.let {
            it.evaluateJavascript(javascriptFunctionCanGoBack) { result ->
                if (result == "false") {
                    callBack.onResult()
                    return@evaluateJavascript
                }
                when {
                    // The beta-status observer in observeViewModels later either shows the survey
                    // or calls externalBackButton() in the page, so the navigation happens only
                    // after the status arrives.
                    result == "true" && !firstLoad -> betaFeedbackSurveyViewModel.fetchBetaStatus()
                    result == "true" && firstLoad -> webView.evaluateJavascript(javascriptFunctionGoBack, null)
                    // Any other result, for example "null" when the function is undefined, leaves
                    // the screen. The else branch casts the host to MotionEventsActivity.
                    activity is HomeTabsActivity -> (activity as HomeTabsActivity).exitMotionEvents()
                    else -> (activity as MotionEventsActivity).finishWithSlide()
                }
            }
        } ?: run {
            if (activity is HomeTabsActivity) {
                (activity as HomeTabsActivity).exitMotionEvents()
            } else if (activity is MotionEventsActivity) {
                (activity as MotionEventsActivity).finishWithSlide()
            }
        }
    }

    /**
     * Runs on a named thread because the view model's save calls block, and showMessage posts
     * toasts to the UI thread. On API 29+ the clip goes to MediaStore and the outcome is reported
     * here. On older builds the fragment is passed as the MediaScanListener, so only a failure is
     * reported here and success comes through scanCompleted.
     */
    private fun startSaveVideo() {
        Thread({
            showMessage(R.string.downloading)
            viewModel?.let { vm ->
                if (Build.VERSION.SDK_INT >= 29) {
                    val saved = context?.let { vm.saveToMediaStore(downloadUrl, it) } != null
                    showDownloadResult(saved)
                } else {
                    val saved = vm.downloadVideo(downloadUrl, this)
                    if (!saved) showDownloadResult(false)
                }
                // Re-enables savevideo and shareEvent once the save call has returned.
                isDownloading = false
            } ?: run {
                showDownloadResult(false)
            }
        }, "SaveVideoToGalleryThread").start()
    }

    /**
     * A two-step share. The event is looked up; if it is already public, its existing share code
     * is reused. Otherwise publishEvent creates a code and ShareEventUpdateListener continues into
     * shareMotionEventLink. Failure clears the guard and hides the spinner.
     */
    private fun fetchAndShareEvent() {
        val eventsManager = EventsManager.getInstance()
        eventsManager.retrieveEventInfo(selectedEvent?.id, object : EventsManager.OnEventInfoRetrievalListener {
            override fun onEventInfoRetrievalFailed(siftNum: Int, errorResponse: ErrorResponse) {
                isDownloading = false
                hideLoadingIndicator()
                showMessage(R.string.unable_to_share_clip)
            }

            override fun onEventInfoRetrievalSucceeded(event: Event) {
                if (event.isSharedPublic) {
                    shareMotionEventLink(selectedEvent?.id, selectedEvent?.downloadUri, event.shareCode)
                } else {
                    publishEvent()
                }
            }

        })
    }

    /**
     * Builds the link as downloadUri + "?shareCode=" + shareCode, so "U" with code "c1" gives
     * "U?shareCode=c1". The clip is named after the event, so id 42 gives motion_42.mp4. An
     * existing local copy is reused; otherwise it is downloaded first. The background step returns
     * the File, or null.
     */
    private fun shareMotionEventLink(eventId: String?, downloadUri: String?, shareCode: String) {
        lifecycleScope.executeAsyncTask(
            doInBackground = {
                val videoUrl: String = downloadUri + "?shareCode=" + shareCode

                val fileName = "motion_$eventId.mp4"
                var file = locateVideoFile(fileName)

                if (file == null) {
                    showMessage(R.string.downloading)
                    if (Build.VERSION.SDK_INT >= 29) {
                        context?.let {
                            viewModel?.saveToMediaStore(videoUrl, it, fileName)
                        }
                        // The MediaStore save result is not kept, so the file is found again by
                        // its display name.
                        file  = locateVideoFile(fileName)
                    } else {
                        file = viewModel?.downloadFile(fileName, videoUrl)
                    }
                }
                file
            },
            onPostExecute = { result -> val scope = this
                val videoUrl: String = downloadUri + "?shareCode=" + shareCode

                if (result != null && scope.isActive) {
                    // The file is scanned first so it has a content URI, and the share chooser
                    // opens from the scan callback with that URI.
                    activity?.let { activity ->
                        MediaScannerConnection.scanFile(activity, arrayOf(result.absolutePath), null)
                        { _, uri -> shareVideoChooser(videoUrl, uri) }
                    }
                }
                if (result == null) showMessage(R.string.unable_to_share_clip)
                hideLoadingIndicator()
                isDownloading = false
            }
        )
    }

    /**
     * Carries the share code that publishEvent generated, so a successful update builds the link
     * with the same code that was sent in the update.
     */
    private inner class ShareEventUpdateListener(private val selectedEvent: MotionEvent2?, private val shareCode: String) :
        EventsManager.OnEventUpdateListener {
        override fun onEventUpdateFailed() {
            isDownloading = false
            hideLoadingIndicator()
            showMessage(R.string.unable_to_update_event)
        }

        override fun onEventUpdateSucceeded(eventId: String) {
            shareMotionEventLink(selectedEvent?.id, selectedEvent?.downloadUri, shareCode)
        }

    }

    /**
     * Registered as "RenrizaAndroid" in onStart. WebView calls these methods on its own background
     * thread, which is why UI changes go through runOnUiThread.
     */
    private inner class JsBridge internal constructor(private val appContext: Context) {

        /**
         * URL-decodes the JSON into MotionMediaValue and dispatches on its value. Null or unknown
         * values do nothing, and "close" and "camera" act only under HomeTabsActivity.
         * requireActivity throws if the fragment is detached.
         */
        @JavascriptInterface
        fun action(jsonString: String) {
            val action = parseAction(jsonString)
            val baseActivity = requireActivity()

            if (action?.value == "subscribe" && !subscribeRequested) {
                subscribeRequested = true
                if (baseActivity is HomeTabsActivity) {
                    baseActivity.openCameraSubscription(MotionEventsActivity.NO_MOTIONS_WEB_VIEW_FRAGMENT)
                } else if (baseActivity is MotionEventsActivity) {
                    baseActivity.openSubscription()
                }
            } else if (action?.value == "close") {
                if (baseActivity is HomeTabsActivity) {
                    baseActivity.exitMotionEvents()
                }
            } else if (action?.value == "camera") {
                if (baseActivity is HomeTabsActivity) {
                    baseActivity.openCamera()
                }
            } else if (action?.value == "privacy") {
                AppState.application.openUrl("https://www.garage-app.example/privacy-policy")
            } else if (action?.value == "terms") {
                AppState.application.openUrl("https://www.garage-app.example/terms-of-use")
            }
        }


        /**
         * The guard is set before any permission prompt or thread starts, so a second tap while
         * one is pending is ignored. Code 1 in runShareAction means save.
         */
        @JavascriptInterface
        fun savevideo(urlString: String) {
            if (!isDownloading) {
                isDownloading = true
                showProgress()

                //Do we need to hang on to this url because the user rotated or went back?
                downloadUrl = urlString

                runShareAction(1)
            }
        }

        /**
         * If the JSON yields no event, the guard and spinner are reset at once. Otherwise code 2
         * starts the share flow.
         */
        @JavascriptInterface
        fun shareEvent(jsonString: String) {
            if (!isDownloading) {
                isDownloading = true
                showProgress()
                selectedEvent = parseEvent(jsonString)
                selectedEvent?.let {
                    runShareAction(2)
                } ?: run {
                    isDownloading = false
                    hideLoadingIndicator()
                }
            }
        }

        @JavascriptInterface
        fun saveImage(s: String) {
        }

        @JavascriptInterface
        fun emailImage(s: String) {
        }

        @JavascriptInterface
        fun mediaShareSuccess(b: Boolean) {
        }

        /**
         * The page reports an expired URL. It is URL-decoded, so %2F becomes / and + becomes a
         * space, then passed to the host's onUrlRefresh.
         */
        @JavascriptInterface
        fun expired(jsonString: String) {
            val urlString = URLDecoder.decode(jsonString, "UTF-8")
            if (activity is HomeTabsActivity) {
                (activity as HomeTabsActivity).onUrlRefresh(urlString)
            } else if (activity is MotionEventsActivity) {
                (activity as MotionEventsActivity).onUrlRefresh(urlString)
            }
        }
    }

    /**
     * The view is cast to RelativeLayout, so webview_layout must be a non-null RelativeLayout or
     * construction throws.
     */
    private inner class ProgressWebChromeClient(view: View?) : FullscreenChromeClient(view as RelativeLayout) {

        override fun onProgressChanged(view: WebView, progress: Int) {
            super.onProgressChanged(view, progress)
            // Mirrors page-load progress, 0 to 100, into the progress bar.
            progressBar.progress = progress
        }
    }

    /**
     * Posted to the UI thread because the bridge methods call it from WebView's thread. It does
     * nothing when detached.
     */
    private fun showProgress() {
        activity?.runOnUiThread {
            spinner.visibility = View.VISIBLE
        }
    }

    private fun showMessage(messageResId: Int) {
        activity?.let { activity ->
            activity.runOnUiThread {
                Toast.makeText(activity, getString(messageResId), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * For example, %7B%22value%22%3A%22close%22%7D decodes to {"value":"close"}, which maps to
     * value "close". Null is returned only when the charset is unsupported, or when Gson yields
     * null.
     */
    private fun parseAction(jsonString: String): MotionMediaValue? {
        try {
            val trimEvent = URLDecoder.decode(jsonString, "UTF-8")
            return GsonProvider.createGson().fromJson(trimEvent, MotionMediaValue::class.java)
        } catch (e: UnsupportedEncodingException) {
            Logger.errorObject(this, e.toString())
            e.logException()
        }

        return null
    }

    /**
     * Same decode-then-Gson path as parseAction, but into MotionEvent2.
     */
    private fun parseEvent(jsonString: String): MotionEvent2? {
        try {
            val trimEvent = URLDecoder.decode(jsonString, "UTF-8")
            return GsonProvider.createGson().fromJson(trimEvent, MotionEvent2::class.java)
        } catch (e: UnsupportedEncodingException) {
            Logger.errorObject(this, e.toString())
            e.logException()
        }

        return null
    }

    private fun showDownloadResult(saved: Boolean) {
        hideLoadingIndicator()

        showMessage(if (saved) R.string.clip_saved_to_gallery else R.string.download_failed)
    }

    /**
     * Picks the lookup that matches where the save paths write for this API level.
     */
    private fun locateVideoFile(fileName: String): File? {
        return if (Build.VERSION.SDK_INT >= 29) {
            findVideoInMediaStore(fileName)
        } else {
            findVideoInExternalStorage(fileName)
        }
    }

    private fun findVideoInExternalStorage(fileName: String): File? {
        return try {
            // The folder name is "Garage App" with spaces replaced, so Garage_App under the
            // external storage root.
            val folder = File(Environment.getExternalStorageDirectory(), "Garage App".replace(" ", "_"))
            return if (folder.exists()) {
                val targetFile = File(folder, fileName)
                if (targetFile.exists()) targetFile else null
            } else {
                // A missing folder, a missing file or any exception all give null.
                null
            }
        } catch (e: Exception) {
            Logger.errorObject(this, e.toString())
            null
        }
    }

    /**
     * Queries the whole video collection with no projection, filter or order, and matches
     * DISPLAY_NAME exactly, so the cost grows with the number of videos. Null results come from a
     * missing context, no match, or an exception.
     */
    private fun findVideoInMediaStore(fileName: String): File? {
        return try {
            val videoCollectionUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val projection = null
            val selection = null
            val selectionArgs = null
            val sortOrder = null

            context?.contentResolver?.query(
                videoCollectionUri,
                projection,
                selection,
                selectionArgs,
                sortOrder
            )?.use { cursor ->
                val columnData = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                val columnDisplayName = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)

                while (cursor.moveToNext()) {
                    val data: String = cursor.getString(columnData)
                    val name: String = cursor.getString(columnDisplayName)
                    if (name == fileName) {
                        // Returning from inside use exits the whole function while use still
                        // closes the cursor. The DATA value is parsed as a URI, so a path
                        // containing a space makes URI.create throw, and the catch returns null.
                        return File(URI.create(data).path)
                    }
                }
                null

            }
        } catch (e: Exception) {
            Logger.errorObject(this, Log.getStackTraceString(e))
            null
        }
    }

    private fun shareVideoChooser(downloadUrl: String, uri: Uri) {
        if (Build.VERSION.SDK_INT >= 29) {
            shareVideoDirect(downloadUrl, uri)
        } else {
            val pm = activity?.packageManager

            val intents = ArrayList<LabeledIntent>()
            val exclude = ArrayList<String>()

            val typeIntent = Intent(Intent.ACTION_SEND)
            typeIntent.type = "video/*"

            pm?.let {
                var resInfos = it.queryIntentActivities(typeIntent, 0)

                for (resInfo in resInfos) {
                    val activityInfo = resInfo.activityInfo
                    val name = activityInfo.name
                    val packageName = activityInfo.packageName

                    if (packageName.contains("email") || packageName.contains("com.google.android.gm")) continue
                    if (packageName.contains("com.google.android.apps.docs")) continue


                    val intent = Intent(Intent.ACTION_SEND)
                    intent.component = ComponentName(packageName, name)
                    intent.type = "video/*"
                    intent.putExtra(Intent.EXTRA_TITLE, "Garage App".replace(" ", "_"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_clip_subject))
                    intent.putExtra(Intent.EXTRA_STREAM, uri)

                    intents.add(LabeledIntent(intent, packageName, resInfo.loadLabel(it), resInfo.icon))
                    // Recorded so the text pass does not list the same package twice.
                    exclude.add(packageName)
                }

                // Share the link as text with apps that did not take the video
                val textIntent = Intent(Intent.ACTION_SEND)
                textIntent.type = "text/plain"
                resInfos = it.queryIntentActivities(textIntent, 0)
                for (resInfo in resInfos) {
                    val activityInfo = resInfo.activityInfo
                    val name = activityInfo.name
                    val packageName = activityInfo.packageName

                    if (packageName.contains("com.google.android.apps.docs")) continue
                    // Packages with this prefix are skipped unless they are this app's own
                    // package.
                    if (packageName.contains("com.tendinsights") && packageName != activity?.applicationContext?.packageName) continue

                    if (!exclude.contains(packageName)) {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.component = ComponentName(packageName, name)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TITLE, "Garage App".replace(" ", "_"))
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_clip_subject))
                        intent.putExtra(Intent.EXTRA_TEXT, downloadUrl)

                        intents.add(LabeledIntent(intent, packageName, resInfo.loadLabel(it), resInfo.icon))
                    }
                }

                val extra = intents.toTypedArray()


                // A bare ACTION_SEND chooser. The labeled intents passed as EXTRA_INITIAL_INTENTS
                // supply the listed targets.
                val gmailIntent = Intent()
                gmailIntent.action = Intent.ACTION_SEND
                val localIntent = Intent.createChooser(gmailIntent, getString(R.string.gdpr_app_chooser))
                localIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extra)

                hideLoadingIndicator()

                startActivity(localIntent)
            } ?: run {
                // The package manager is null when the fragment has no activity.
                hideLoadingIndicator()
                showMessage(R.string.unable_to_share_clip)
            }
        }
    }

    /**
     * A single ACTION_SEND carrying both the file stream and the link as text, so each target app
     * can use either.
     */
    private fun shareVideoDirect(downloadUrl: String, uri: Uri) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "video/*"
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_clip_subject))
        sendIntent.putExtra(Intent.EXTRA_TITLE, "Garage App".replace(" ", "_"))
        sendIntent.putExtra(Intent.EXTRA_ORIGINATING_URI, downloadUrl)
        sendIntent.putExtra(Intent.EXTRA_TEXT, downloadUrl)

        hideLoadingIndicator()

        val shareIntent = Intent.createChooser(sendIntent, "Garage App".replace(" ", "_"))

        startActivity(shareIntent)
    }

    private fun hideLoadingIndicator() {
        activity?.runOnUiThread {
            spinner.visibility = View.GONE
        }
    }

    /**
     * Called back by downloadVideo on older API levels, with the message resource chosen by the
     * caller.
     */
    override fun scanCompleted(fileAbsolutePath: String, resultMessageResId: Int) {
        hideLoadingIndicator()
        showMessage(resultMessageResId)
    }

    /**
     * findItem returns null when an id is missing, so the menu must contain both items.
     */
    fun hideHistoryMenuItems(menu: Menu) {
        menu.findItem(R.id.delete_history).isVisible = false
        menu.findItem(R.id.filter_history).isVisible = false
    }

    /**
     * url feeds the base WebViewFragment. The view model is scoped to this fragment, and observers
     * are attached here so they exist before any back press.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = arguments?.getString("web_view_url")
        title = arguments?.getString("web_view_title")
        subtitle = arguments?.getString("web_view_subtitle")
        betaFeedbackSurveyViewModel = ViewModelProviders.of(this, BetaFeedbackSurveyViewModelFactory()).get(BetaFeedbackSurveyViewModel::class.java)

        observeViewModels()
    }

    /**
     * A true status shows the survey, and SurveyDismissListener resumes back navigation once it
     * closes. False or null, and a failed fetch, tell the page to go back right away.
     */
    fun observeViewModels() {
        betaFeedbackSurveyViewModel.betaEnabledStatus.observe(
            this,
            Observer { betaEnabled ->
                if (betaEnabled == true) {
                    val betaDialogFragment = BetaFeedbackDialogFragment.newInstance()
                    val transaction = activity?.supportFragmentManager?.beginTransaction()
                    // The dialog is shown only with an activity present, but the dismiss listener
                    // is set either way.
                    if (transaction != null) {
                        betaDialogFragment.show(transaction, "BETA_FEEDBACK_SURVEY_DIALOG")
                    }
                    betaDialogFragment.setDismissListener(SurveyDismissListener(betaDialogFragment, this))
                } else {
                    webView.evaluateJavascript("externalBackButton()", null)
                }
            }
        )

        betaFeedbackSurveyViewModel.statusFetchFailedEvent.observe(this, Observer {
            webView.evaluateJavascript("externalBackButton()", null)
        })
    }

    /**
     * Nested rather than inner, so it holds the fragment through its constructor.
     */
    private class SurveyDismissListener(private val dialog: BetaFeedbackDialogFragment, private val fragment: MotionEventsWebViewFragment) : BetaFeedbackDialogFragment.DismissDialogListener {
        override fun onDismiss() {
            dialog.dismiss()
            fragment.webView.evaluateJavascript("externalBackButton()", null)
        }
    }

    /**
     * Sets or clears FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON together and locks landscape or
     * portrait. If the motion events dialog is showing, it takes over the chrome. Otherwise the
     * action bar, and under HomeTabsActivity the tab bar and app-bar margin, are toggled. The host
     * must be a MyQBaseActivity.
     */
    fun setFullscreen(toFullscreen: Boolean) {
        activity?.window?.attributes?.let { attributes ->
            activity?.window?.attributes?.flags =
                if (toFullscreen) (attributes.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                else (attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv() and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv())
            // Reassigning the attributes calls Window.setAttributes, which applies the changed
            // flags.
            activity?.window?.attributes = activity?.window?.attributes
        }

        activity?.requestedOrientation = if (toFullscreen) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        (activity as MyQBaseActivity).let { baseActivity ->
            baseActivity.supportFragmentManager.findFragmentByTag("MOTION_EVENTS_DIALOG")?.let { dialog ->
                (dialog as MotionEventDialogFragment).setFullscreen(toFullscreen)
            } ?: run {
                baseActivity.showActionBar(!toFullscreen)
                if (activity is HomeTabsActivity) {
                    (activity as HomeTabsActivity).setFullscreenMode(toFullscreen)
                    (activity as HomeTabsActivity).setTabBarVisible(!toFullscreen)
                    // Measured only while still 0, so the height read while the bar is visible is
                    // reused after the margin has been set to 0.
                    if (appBarHeight == 0) {
                        appBarHeight = (activity as MyQBaseActivity).findViewById<View>(R.id.appBarLayout).height
                    }
                    ViewUtils.setAppBarTopMargin(activity as MyQBaseActivity, if (toFullscreen) 0 else appBarHeight)
                }
            }
        }


    }

    /**
     * Under MotionEventsActivity fullscreen is undone here rather than in onPause. The subtitle is
     * blanked for the account tab title or an empty title; otherwise it shows the current device
     * name.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activity is MotionEventsActivity) {
            setFullscreen(false)
        }
        setCustomTitle(title)
        if (title == getString(R.string.AccountTabBarLabel) || title == "") {
            setSubtitle("")
        } else {
            setSubtitle(ApiRegistry.accountApi.currentDevice.name)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Under HomeTabsActivity, pausing always leaves fullscreen.
        if (activity !is MotionEventsActivity) {
            setFullscreen(false)
        }
    }

    /**
     * autoLoad is cleared at the end, so the bridge, storage settings and chrome client are set up
     * only on the first start that sees it true.
     */
    override fun onStart() {
        super.onStart()
        setCustomTitle(title)
        subtitle?.let { setSubtitle(it) }
        progressBar.visibility = View.GONE

        webView?.let { web ->
            if (autoLoad) {
                web.addJavascriptInterface(JsBridge(requireContext()), "RenrizaAndroid")
                web.settings.domStorageEnabled = true
                web.settings.databaseEnabled = true
                val videoLayout = view?.findViewById<View>(VeldetroR.id.webview_layout)
                val chrome = ProgressWebChromeClient(videoLayout)
                // The chrome client reports video fullscreen changes, which drive the window and
                // host chrome.
                chrome.setListener(object : FullscreenChromeClient.FullscreenListener {
                    override fun onFullscreenChanged(isFullscreen: Boolean) {
                        setFullscreen(isFullscreen)
                        fullscreen = isFullscreen
                    }
                })
                web.webChromeClient = chrome
            }
        }

        // Every start begins out of fullscreen.
        setFullscreen(false)
        autoLoad = false
        webViewLoaded = true

        sdkSession.appTracker.start()
    }

    fun showEventFilters2() {
        // The & placeholder becomes "true" or "false", for example "showEventFilters({
        // huc_dg_smart_people_filter : true })".
        val javascriptReplaced = "showEventFilters({ huc_dg_smart_people_filter : & })".replace("&", MyQTools.features.isSmartPeopleFilterEnabled().toString())
        webView.evaluateJavascript(javascriptReplaced, null)
    }

    private fun publishEvent() {
        // A random UUID becomes the share code and the event is marked public. The listener then
        // continues to the share with that code.
        val shareCode = UUID.randomUUID().toString()
        val event = Event(selectedEvent?.id).apply {
            setShareCode(shareCode)
            setSharedPublic(true)
        }

        val eventsManager = EventsManager.getInstance()
        eventsManager.updateEventInfo(event, ShareEventUpdateListener(selectedEvent, shareCode))
    }

    /**
     * Code 1 saves and code 2 shares; other values do nothing. API 29+ needs no storage permission
     * here. Below that, WRITE_EXTERNAL_STORAGE is requested first, and a denial resets the guard,
     * hides the spinner and offers a dialog that opens app settings.
     */
    private fun runShareAction(action: Int) {
        if (Build.VERSION.SDK_INT >= 29) {
            when (action) {
                1 -> startSaveVideo()
                2 -> fetchAndShareEvent()
            }
        } else {
            (activity as MyQBaseActivity).checkAppPermission(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) { requestCode ->
                if (requestCode == PackageManager.PERMISSION_GRANTED) {
                    when (action) {
                        1 -> startSaveVideo()
                        2 -> fetchAndShareEvent()
                    }
                } else {
                    isDownloading = false
                    hideLoadingIndicator()
                    (activity as MyQBaseActivity).messageHelper.showTextDialog(
                        getString(R.string.please_allow_access),
                        getString(R.string.download_share_permission_message),
                        getString(R.string.NotNow),
                        getString(R.string.settings),
                        null,
                        DialogInterface.OnClickListener { _, _ -> MyQUtils.openAppSettings(activity) }
                    )
                }
            }
        }
    }
}
