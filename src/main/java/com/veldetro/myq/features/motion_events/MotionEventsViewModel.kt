/*
 * Builds the web-view URLs for a device's motion-event pages, publishes them through one-shot live
 * events, and saves event videos to external storage or MediaStore. URL building runs from
 * requestUrl or ensureUrl through fetchTendUrls, whose result is cached in cachedTendUrls, into
 * updateUrl. updateUrl fills a URL pattern's placeholders and posts the result to motionEventsUrl,
 * singleEventUrl, eventUrl or filterUrl, or fires urlErrorSignal. loadTendServices is guarded by
 * isFetching, which stays set after a good session until the caller clears it through setFetching.
 * Video downloads copy the response body through copyStream and close the stream and connection in
 * finally blocks.
 */
package com.veldetro.myq.features.motion_events

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.video_timeline.DeviceDetailsTimelineFragment
import com.veldetro.network.framework.model.tendservices.TendSession
import com.veldetro.network.framework.model.tendservices.EventConfig as TendUrls
import com.veldetro.utility.helpers.Logger
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.renriza.im.MediaScanner
import com.renriza.im.ServerManager
import com.renriza.mobilesdk.FileUtils
import com.renriza.mobilesdk.SdkConfig
import com.renriza.util.RenrizaCookieManager
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType3 as DeviceType
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker

/**
 * Constructor defaults take collaborators from the SDK registries; deviceType and deviceId have no
 * default, and they pick the URL authority and the device looked up for owner alias and analytics.
 */
class MotionEventsViewModel(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val tracker: AnalyticsApi = ApiRegistry.trackerApi,
    private val deviceType: DeviceType,
    private val deviceId: String,
    private val deviceApi: DeviceApi = ApiRegistry.deviceApi
) : ViewModel() {

        val motionEventsUrl = SingleLiveEvent<String>()
        val urlErrorSignal  = SingleLiveEvent<Void>()
        /**
         * Readable outside but only reassigned here; loadTendServices posts a session to it only
         * when the session id is non-empty.
         */
        var tendServices    = SingleLiveEvent<TendSession>()
                private set
        val fetchFailedSignal = SingleLiveEvent<Void>()
        val filterUrl       = SingleLiveEvent<String>()
        /**
         * Holds the single-event URL posted by updateUrl when no event id was given; buildEventUrl
         * falls back to it and replaces {{eventId}} in it.
         */
        private val _singleEventUrl = SingleLiveEvent<String>()
        val singleEventUrl: LiveData<String> get() = _singleEventUrl
        /**
         * Receives the single-event URL after the event id has been substituted by buildEventUrl.
         */
        private var _eventUrl = SingleLiveEvent<String>()
        val eventUrl: LiveData<String> get() = _eventUrl

        /**
         * Set when a session request starts and cleared here only for an empty session id;
         * otherwise it stays true until setFetching(false), and loadTendServices does nothing
         * meanwhile.
         */
        private var isFetching = false
        /**
         * Written by each successful fetchTendUrls; ensureUrl reuses it, while requestUrl always
         * fetches again.
         */
        private var cachedTendUrls: TendUrls? = null

        fun getAccountName(): String = accountApi.currentDevice.name

        fun getDevice(): Device2? = deviceApi.findDeviceById(deviceId)

        /**
         * createTendLocationRequest returns the session directly; a non-empty session id is posted
         * and the fetch flag is left set, while an empty one fires fetchFailedSignal and clears
         * the flag so a retry can run.
         */
        fun loadTendServices() {
                if (!isFetching) {
                        isFetching = true
                        val session = networkClient.cameraLegacyApi.createTendLocationRequest()
                        if (session.sessionId.isNotEmpty()) {
                                tendServices.value = session
                        } else {
                                fetchFailedSignal.call()
                                isFetching = false
                        }
                }
        }

        /**
         * The cast requires an https URL, since openConnection returns a non-HTTPS connection
         * otherwise and the cast throws ClassCastException. The Authorization header is added only
         * when the session id is non-null and not blank; the connection is sent when the caller
         * reads inputStream.
         */
        fun openConnection2(urlStr: String): HttpsURLConnection =
                (FirebasePerfUrlConnection.instrument(URL(urlStr).openConnection()) as HttpsURLConnection)
                        .apply {
                                requestMethod = "GET"
                                val langId = SdkConfig.getLanguageId()
                                setRequestProperty("RenrizaPartnerId", "myQ")
                                setRequestProperty("RenrizaLocale", langId)
                                ServerManager.getSessionId()
                                        ?.takeIf { it.isNotBlank() }
                                        ?.let { sid ->
                                                setRequestProperty("Authorization", "RenrizaSession $sid")
                                        }
                                setRequestProperty("AntiCSRF", "AntiCSRF")
                        }

        /**
         * Removing every web-view cookie first means no cookie from an earlier URL remains beside
         * the new session cookie.
         */
        fun setWebViewSessionCookie(url: String) {
                RenrizaCookieManager.removeAllCookiesFromWebView()
                RenrizaCookieManager.setSessionCookieForWebView(url)
        }

        /**
         * Returns true only after the file is written and a media scan requested; false when
         * storage is not writable, no file can be created, or any exception occurs (logged). The
         * file is named motion_ plus a yyyy-MM-dd-HH-mm-ss timestamp in US locale, plus .mp4.
         */
        fun downloadVideo(urlDownload: String, fragment: Fragment): Boolean {
                var inputStream: BufferedInputStream? = null
                var urlConnection: HttpsURLConnection? = null
                var result = false
                try {
                        urlConnection = openConnection2(urlDownload)

                        inputStream = urlConnection.inputStream.buffered()

                        if (FileUtils.isExternalStorageWritable()) {
                                val timestamp =
                                    SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(Date())
                                val fileName = "motion_$timestamp.mp4"
                                val applicationName = "myQ".replace(" ", "_")
                                val videoFile =
                                    FileUtils.getFileInExternalStorageDir(applicationName, fileName)
                                if (videoFile != null) {
                                        // use closes the file stream after the copy; copyStream
                                        // also closes it.
                                        videoFile.outputStream().use { copyStream(inputStream, it) }
                                        val scanner = MediaScanner()
                                        // The scan listener is set only for these two fragment
                                        // types; any other fragment still gets the scan, with no
                                        // listener.
                                        when (fragment) {
                                                is MotionEventsWebViewFragment -> scanner.setMediaScanListener(fragment)
                                                is DeviceDetailsTimelineFragment -> scanner.setMediaScanListener(fragment)
                                        }
                                        scanner.scanMediaByName(videoFile.absolutePath,
                                          R.string.clip_saved_to_gallery
                                        )
                                        result = true
                                }
                        }
                } catch (e: Exception) {
                        Logger.errorObject(this, e.toString())
                } finally {
                        inputStream?.let {
                                try {
                                        it.close()
                                } catch (e: IOException) {
                                        Logger.errorObject(this, e.toString())
                                }
                        }
                        urlConnection?.disconnect()
                }
                return result
        }
        /**
         * Any type name other than the two listed falls to filterUrl; a URL not built yet arrives
         * as null and is passed on unchanged.
         */
        fun setCookiesForUrlType(urlType: String) {
                val urlOfType: String? = when (urlType) {
                        "MotionEventsUrl" -> motionEventsUrl.value
                        "SingleEventUrl" -> _eventUrl.value
                        else -> filterUrl.value
                }
                RenrizaCookieManager.removeAllCookiesFromWebView()
                RenrizaCookieManager.setSessionCookieForWebView(urlOfType)
        }

        fun setFetching(isFetching: Boolean) {
                this.isFetching = isFetching
        }

        /**
         * Nothing is tracked when findDeviceByUrl finds no device for deviceId; for cameras the
         * DTO's name slot carries the paired device id instead of the name.
         */
        fun sendDeviceAdded() {
                deviceApi.findDeviceByUrl(deviceId)?.let { device ->
                        val deviceName = when (device) {
                                is CameraDevice -> device.findPairedDeviceId()
                                else -> device.name
                        }
                        val deviceAnalyticsDto = DeviceAnalyticsTracker.DeviceAnalyticsDto(device.deviceType,
                          deviceId,
                          deviceName
                        )
                        tracker.deviceAnalyticsTracker.trackDeviceAdded(deviceAnalyticsDto)
                }
        }

        /**
         * Example: for "SingleEventUrl", an owner alias of A1 and a null realDeviceId, routeParams
         * becomes "?ownerAlias=A1&mode=modal"; a non-null realDeviceId adds "&deviceId=" plus its
         * serial suffix before "&mode=modal".
         */
        fun updateUrl(
          jsonUrlPattern: String,
          tendUrls: TendUrls,
          realDeviceId: String?,
          eventId: String? = null
        ) {
                // An unknown pattern name gives an empty pattern, which then fails the placeholder
                // check below.
                val urlPattern = when (jsonUrlPattern) {
                        "MotionEventsUrl" -> tendUrls.vueMobileEvents.urlPattern
                        "SingleEventUrl" -> tendUrls.vueMobileShowEvent.urlPattern
                        "FilterUrl" -> tendUrls.vueEventFilters.urlPattern
                        else -> ""
                }
                // CAMERA_TEND devices use a fixed https host; every other type uses the build
                // mode's tendCloudUrl.
                val authority: String = when (deviceType) {
                        DeviceType.CAMERA_TEND -> String.format(
                        "%s://%s",
                        "https",
                        "web.tend-us.tendplatform.com")
                else -> {
                 SdkSettings.BUILD_MODE.tendCloudUrl
                }
        }
        val params = String.format("?locale=en-us&partnerId=%s&appVersion=5", "myQ")
        // Starts as the account id and is replaced by the device's own account id when the device
        // is found and has one.
        var ownerAlias = accountApi.accountId
        getDevice()?.accountId?.let { ownerAlias = it }
        var routeParams = String.format("?ownerAlias=%s", ownerAlias)

        realDeviceId?.let {
                routeParams += String.format("&deviceId=%s", CameraDevice.getSerialSuffix(it))
        }
        if (jsonUrlPattern == "SingleEventUrl") {
                routeParams += "&mode=modal"
        }

        val urlBuilder = urlPattern
                .replace("{{authority}}", authority)
                .replace("{{params}}", params)
                .replace("{{routeParams}}", routeParams)

        // A part missing from the result means its placeholder was not in the pattern, so the
        // error signal fires and nothing is posted.
        if (!urlBuilder.contains(authority) || !urlBuilder.contains(params) || !urlBuilder.contains(routeParams)) {
                urlErrorSignal.call()
                return
        }

        val finalUrl = MotionEventsUrls.appendFlags(urlBuilder)

        // A single-event request with an event id goes to eventUrl through buildEventUrl; without
        // one the URL is kept in singleEventUrl for later substitution.
        when (jsonUrlPattern) {
                "MotionEventsUrl" -> motionEventsUrl.value = finalUrl
                "SingleEventUrl" -> {
                        if (eventId != null) {
                                buildEventUrl(eventId, finalUrl)
                        } else {
                                _singleEventUrl.value = finalUrl
                        }
                }
                "FilterUrl" -> filterUrl.value = finalUrl
                else -> urlErrorSignal.call()
        }

        }

/**
 * With a null eventId nothing is posted; a null base URL posts null to eventUrl. The result is
 * delivered only through eventUrl, and the returned value is null.
 */
fun buildEventUrl(eventId: String?, url: String? = null): String? {
        val urlWithToken = url ?: _singleEventUrl.value
        eventId?.let {
                _eventUrl.value = urlWithToken?.replace("{{eventId}}", it)
        }
        return null
}

/**
 * Uses a plain HttpURLConnection without the partner, locale and session headers of
 * openConnection2. Returns the written file, or null when storage is not writable, no file can be
 * created, or an exception is logged; the finally block also runs after the early return.
 */
fun downloadFile(fileName: String, urlString: String): File? {
        var source: BufferedInputStream? = null
        var urlConnection: HttpURLConnection? = null
        try {
                val urlCloud = URL(urlString)
                val connection = FirebasePerfUrlConnection.instrument(urlCloud.openConnection()) as HttpURLConnection
                urlConnection = connection
                source = urlConnection.inputStream.buffered()
                if (FileUtils.isExternalStorageWritable()) {
                        val applicationName = "myQ".replace(" ", "_")
                        val videoFile =
                            FileUtils.getFileInExternalStorageDir(applicationName, fileName) ?: return null
                        videoFile.outputStream().use { copyStream(source, it) }
                        return videoFile
                }
        } catch (e: Exception) {
                Logger.errorObject(this, e.toString())
        } finally {
                source?.let {
                        try {
                                it.close()
                        } catch (e: IOException) {
                                Logger.errorObject(this, e.toString())
                        }
                }
                urlConnection?.disconnect()
        }
        return null
}

/**
 * Inserts a MediaStore video row under Movies/myQ named customFileName, or motion_ plus a
 * timestamp when it is blank. Only IOException is caught; other exceptions reach the caller after
 * finally runs.
 */
fun saveToMediaStore(urlString: String, context: Context, customFileName: String = ""): File? {
    val filename = customFileName.ifBlank {
        "motion_" +
                SimpleDateFormat(
                    "yyyy-MM-dd-HH-mm-ss",
                    Locale.US
                ).format(Date()) + ".mp4"
    }
    var fileUri: Uri? = null
    var outputStream: OutputStream? = null
    var source: BufferedInputStream? = null
    var urlConnection: HttpsURLConnection? = null
    
    return try {
        urlConnection = openConnection2(urlString)
        source = urlConnection.inputStream.buffered()

        val applicationName = "myQ".replace(" ", "_")
        val relativePath = "Movies/$applicationName"

        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        }

        fileUri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
        // If insert returns null, outputStream is null, copyStream reads and discards the whole
        // body, and the check below throws IOException, so null is returned.
        outputStream = fileUri?.let { context.contentResolver.openOutputStream(it) }

        copyStream(source, outputStream)

        val uri = fileUri ?: throw IOException("Failed to create new MediaStore record.")
        // The File is built from the content URI's path, not from a filesystem path.
        File(uri.path.toString())
    } catch (e: IOException) {
        // Deletes the row inserted before the failure so no empty entry remains in MediaStore.
        fileUri?.let {
            context.contentResolver.delete(it, null, null)
        }
        null
    } finally {
        if (outputStream != null) {
            try {
                outputStream.close()
            } catch (e: Exception) {
                Logger.errorObject(this, "Error closing Stream")
            }
        }
        try {
            source?.close()
        } catch (e: IOException) {
            Logger.errorObject(this, e.toString())
        }
        urlConnection?.disconnect()
    }
}

/**
 * If a single-event URL already exists and one is requested, posting the same value again makes
 * observers fire without any network call. Otherwise the event id comes from the mimeType subtype,
 * fresh tend URLs are fetched, and the view model's own deviceId is used.
 */
fun requestUrl(mimeType: String?, jsonUrlPattern: String) {
    _singleEventUrl.value?.let { url ->
        if (jsonUrlPattern == "SingleEventUrl" && url.isNotEmpty()) {
            _singleEventUrl.value = _singleEventUrl.value
            return
        }
    }

    val eventId = if (!mimeType.isNullOrBlank()) {
        extractMimeSubtype(mimeType)
    } else null

    fetchTendUrls(object : TendUrlsCallback {
        override fun onTendUrlsReady(tendUrls: TendUrls) {
            updateUrl(jsonUrlPattern, tendUrls, deviceId, eventId)
        }
    })
}

/**
 * Fetches the tend URLs from the network client, caches them and invokes the provided callback
 * with the result. Signals [urlErrorSignal] when the request fails.
 *
 * @param callback A callback to be invoked with the fetched tend URLs.
 */
fun fetchTendUrls(callback: TendUrlsCallback?) {
        // On failure or a null result only urlErrorSignal fires and the callback is skipped; on
        // success the cache is written before the callback runs.
        networkClient.eventsLegacyApi.getUrls("myQ") { success, tendUrls ->
                if (!success || tendUrls == null) {
                        urlErrorSignal.call()
                } else {
                        cachedTendUrls = tendUrls
                        callback?.onTendUrlsReady(tendUrls)
                }
        }
}

/**
 * Fills the single requested URL via [updateUrl], using the cached tend URLs when available
 * and fetching them otherwise.
 *
 * @param jsonUrlPattern    Which URL to populate – "MotionEventsUrl" or "SingleEventUrl".
 * @param rawDeviceId       The raw device identifier (may be null).
 */
fun ensureUrl(jsonUrlPattern: String, rawDeviceId: String? = null) {
        // No event id is passed here, so a "SingleEventUrl" request lands in singleEventUrl rather
        // than eventUrl.
        cachedTendUrls?.let {
                updateUrl(jsonUrlPattern, it, rawDeviceId)
        } ?: run {
                fetchTendUrls(object : TendUrlsCallback {
                        override fun onTendUrlsReady(tendUrls: TendUrls) {
                                updateUrl(jsonUrlPattern, tendUrls, rawDeviceId)
                        }
                })
        }
}

/**
 * Extracts the subtype from a MIME string starting with "video/".
 * Returns the part after "video/", or null if the format is unexpected.
 */
private fun extractMimeSubtype(mimeType: String): String? {
        // Example: "video/abc123" gives "abc123", "video/" gives an empty string, and "image/png"
        // gives null.
        return if (mimeType.startsWith("video/")) {
                mimeType.substringAfter("video/")
        } else {
                null
        }
}

/**
 * Reads 8 KiB at a time until read returns -1; a null out reads and discards everything. out is
 * closed on normal return, so callers must not write to it afterwards; an exception from read or
 * write leaves it open here.
 */
@Throws(IOException::class)
private fun copyStream(stream: BufferedInputStream, out: OutputStream?) {
        val dataBuffer = ByteArray(1024 * 8)
        var bytesRead: Int

        while (stream.read(dataBuffer).also { bytesRead = it } >= 0) {
                out?.write(dataBuffer, 0, bytesRead)
        }
        Logger.verboseObject(this, "Finished reading video from input stream")
        out?.close()
}

companion object

/**
 * requestUrl and ensureUrl implement this to continue into updateUrl once fetchTendUrls has URLs.
 */
interface TendUrlsCallback {
        fun onTendUrlsReady(tendUrls: TendUrls)
}
}
