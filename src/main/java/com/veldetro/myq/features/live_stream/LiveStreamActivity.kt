/*
 * Hosts a camera live stream screen. It reads the device and session extras from the launching
 * intent, builds the stream view model and installs the first fragment, then passes volume keys,
 * mute, permission results and screenshot saving between Android and the current
 * LiveStreamBaseFragment. The music stream level is tracked in currentVolume, savedVolume and
 * volumeBeforeMute, which onResume, onPause, the key handlers, setMuted and adjustVolume read and
 * update. LiveStreamViewModel runs the stream and is stopped and disconnected in onDestroy, while
 * the state of LiveStreamViewModel2 decides whether volume input is handled at all. Permission
 * request code 1 is handled as storage and code 2 as microphone.
 */
package com.veldetro.myq.features.live_stream

import android.content.DialogInterface
import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.LiveStreamActivityBinding
import com.veldetro.myq.common.BaseActivity
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.external.api.AnalyticsApi
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LiveStreamActivity : BaseActivity() {

    private lateinit var binding: LiveStreamActivityBinding

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    private lateinit var deviceId: String
    private lateinit var eventId: String
    private lateinit var cameraName: String

    /**
     * Casts on every access, so the current fragment must be a LiveStreamBaseFragment whenever
     * volume, mute or permission results reach it, or the cast throws.
     */
    private val liveStreamFragment: LiveStreamBaseFragment<*>
        get() = currentFragment as LiveStreamBaseFragment<*>

    private var deviceType: DeviceType3 = DeviceType3.UNKNOWN

    private var audioManager: AudioManager? = null
    /**
     * Last music stream level read back after a key, mute or step change; it starts at 0 and is
     * not refreshed by onResume.
     */
    private var currentVolume = 0
    /**
     * System level captured at each resume, and the last nonzero level reached through
     * adjustVolume; onPause writes it back to the stream.
     */
    private var savedVolume = 0
    private var volumeOnPause = 0
    /**
     * Level restored by setMuted(false); it stays 0 until a mute has been recorded.
     */
    private var volumeBeforeMute = 0

    private lateinit var videoViewModel: LiveStreamViewModel
    private lateinit var orientationListener: DeviceOrientationListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LiveStreamActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setStatusBarColor(android.R.color.black)

        // Only the presence of these keys is checked; a present but null value still falls back to
        // an empty string below.
        if (!intent.hasExtra("deviceId")) {
            throw IllegalArgumentException("No serial number was provided, can't launch live stream")
        }
        if (!intent.hasExtra("session_id")) {
            throw IllegalArgumentException("No connection credentials were provided, can't launch live stream")
        }

        deviceId = intent.getStringExtra("deviceId") ?: ""
        val sessionId = intent.getStringExtra("session_id") ?: ""
        val deviceTypeIndex = intent.getIntExtra("device_type", 0)
        // The extra is used as an ordinal, defaulting to 0; an index outside the enum's range
        // throws here.
        deviceType = DeviceType3.values()[deviceTypeIndex]
        cameraName = intent.getStringExtra("cameraName") ?: ""
        eventId = intent.getStringExtra("eventId") ?: ""

        // ViewModelProviders scopes the model to this activity, so after a configuration change
        // the existing instance comes back and the factory arguments are not used again.
        videoViewModel = getStreamViewModel(deviceId, sessionId)

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            val fragment =
                LiveStreamFragment.newInstance(
                    deviceId,
                    deviceType,
                    cameraName,
                    sessionId,
                    eventId,
                )
            setInitialFragment(fragment, "live_stream")
        }

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Forwards orientation changes to liveStreamViewModel until onDestroy disables it.
        orientationListener = DeviceOrientationListener(this)
        orientationListener.enable()

        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.LIVE_STREAM,
            AnalyticsEvents.AnalyticsAction.VIEWED_LIVE_STREAM
        )
    }

    override fun onDestroy() {
        // The stream is stopped and the camera disconnected before super runs, and the listener is
        // disabled so it no longer calls into the view model.
        videoViewModel.stopStream()
        videoViewModel.disconnectCamera()
        orientationListener.disable()
        super.onDestroy()
    }

    /**
     * Volume keys take the single-step path of adjustVolume and return its result, so a key is
     * reported unhandled when muted or when the stream state is not 1; Back is always consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                adjustVolume(0, AudioManager.ADJUST_RAISE)
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                adjustVolume(0, AudioManager.ADJUST_LOWER)
            }
            KeyEvent.KEYCODE_BACK -> {
                onBackPressed()
                return true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // While not muted and in state 1, releasing a volume key re-reads the level and passes it
        // to the fragment; in every other case all keys return false without calling super.
        return if (!muted && liveStreamViewModel.getState() == 1
        ) {
            currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    return liveStreamFragment.setPlaybackMode(currentVolume)
                }
                else -> super.onKeyUp(keyCode, event)
            }
        } else {
            false
        }
    }

    override fun onPause() {
        super.onPause()
        // The level applied while on screen is replaced by savedVolume on the device stream. For
        // example, a resume at 7 that muted to 0 gives 7 back when the activity pauses.
        volumeOnPause = currentVolume
        audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0)
    }

    private var firstResume = true

    override fun onResume() {
        super.onResume()
        (audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0).let {
            savedVolume = it
            volumeOnPause = it
        }
        // Mute on first resume.
        if (firstResume) {
            audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
            firstResume = false
        } else {
            // savedVolume was just read from the stream above, so later resumes write back the
            // current level unchanged.
            audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is checked; an empty array, as from a cancelled request, counts as
        // denied.
        val allowed = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

        when (requestCode) {
            // Storage request. On denial the dialog's second button opens this app's system
            // settings.
            1 -> {
                if (allowed) {
                    liveStreamFragment.onStoragePermissionChanged(true)
                } else {
                    messageHelper.showDialogWithButtons(
                        R.string.please_allow_access,
                        R.string.storage_permission_description,
                        R.string.NotNow,
                        R.string.settings,
                        null,
                    DialogInterface.OnClickListener { _, _ ->
                        MyQUtils.openAppSettings(this)
                    })
                }
            }
            // Microphone request, with the same settings shortcut on denial.
            2 -> {
                if (allowed) {
                    liveStreamFragment.onEnabledUpdated(true)
                } else {
                    messageHelper.showDialogWithButtons(
                        R.string.please_allow_access,
                        R.string.microphone_camera_permission_message,
                        R.string.NotNow,
                        R.string.settings,
                        null,
                    DialogInterface.OnClickListener { _, _ ->
                        MyQUtils.openAppSettings(this)
                    })
                }
            }
        }
    }

    private var requestingPermission = false

    /**
     * Set only by setMuted; while true, volume keys, adjustVolume and orientation forwarding do
     * nothing.
     */
    private var muted = false

    /**
     * Sets the volume to 0 and back to where it was before muting
     */
    fun setMuted(mute: Boolean) {
        muted = mute
        // With currentVolume 0 after the first-resume mute and savedVolume 6, muting records 6,
        // and a later unmute restores 6.
        if (mute) {
            // The level is captured only when muting. When the tracked level is already zero,
            // savedVolume is recorded instead.
            volumeBeforeMute = if (currentVolume != 0) currentVolume else savedVolume
        }
        audioManager?.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            if (mute) 0 else volumeBeforeMute,
            0
        )
        // The level is read back from the system rather than taken from the requested value, and
        // the fragment is told the result.
        currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        liveStreamFragment.setPlaybackMode(currentVolume)
    }

    private fun requestAudioPermission(requestCode: Int) {
        // The result comes back through onRequestPermissionsResult with the same request code.
        requestingPermission = true
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.RECORD_AUDIO),
            requestCode
        )
    }

    private fun requestStoragePermission(requestCode: Int) {
        requestingPermission = true
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            requestCode
        )
    }

    /**
     * Writes the bitmap as a PNG named cameraName-yyyy-MM-dd-HH-mm-ss.png into a myQ album. It
     * uses MediaStore on Android Q and later and a direct file elsewhere, and shows a toast for
     * success or failure.
     */
    fun saveScreenshot(screenshot: Bitmap) {
        val state: String = Environment.getExternalStorageState()
        // Locale.US keeps the digits and separators in the file name the same on every device
        // locale.
        val currentTime = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(Date())
        val albumName = "myQ".replace(
            " ", "_"
        )
        val displayName = cameraName + "-" + currentTime + ".png"
        // Android Q and later insert a MediaStore row under Pictures/myQ and stream into it, so no
        // storage permission is checked on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var bitmapStream: OutputStream? = null
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            values.put(MediaStore.MediaColumns.TITLE, displayName)
            values.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + File.separator + albumName
            )
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            var uri: Uri? = null
            try {
                val resolver = contentResolver
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                // A failed insert is turned into an IOException so the catch block shows the
                // failure toast.
                if (uri == null) {
                    throw IOException("Failed to create new MediaStore record")
                }
                bitmapStream = resolver.openOutputStream(uri)
                // A null stream returns early with no toast.
                if (bitmapStream == null) return
                // The helper closes the stream itself; the finally block closes it again and only
                // logs any IOException.
                if (!bitmapStream.compressBitmapAndCloseStream(screenshot))
                    throw IOException("Failed to save bitmap.")
                messageHelper.showCustomToast(
                    this,
                    getString(R.string.saved_to_album),
                    Toast.LENGTH_SHORT,
                    DialogHelper2.ToastStyle.POSITIVE
                )
            } catch (e: IOException) {
                // The row created by insert is removed, so a failed write leaves no empty entry in
                // the gallery.
                if (uri != null) {
                    contentResolver.delete(uri, null, null)
                }
                Logger.errorMessage(e.toString())
                messageHelper.showCustomToast(
                    this,
                    getString(R.string.failed_to_save_screenshot),
                    Toast.LENGTH_SHORT,
                    DialogHelper2.ToastStyle.NEGATIVE
                )
            } finally {
                bitmapStream?.apply {
                    try {
                        close()
                    } catch (e: IOException) {
                        Logger.errorMessage(e.toString())
                    }
                }
            }
        } else if (Environment.MEDIA_MOUNTED == state) {
            val directory = File(
                Environment.getExternalStorageDirectory().absolutePath + "/" + albumName
            )
            if (!directory.exists()) {
                // If the folder cannot be created, the method returns without a toast.
                if (!directory.mkdirs()) {
                    return
                }
            }
            val path = directory.absolutePath + File.separator + (cameraName + "-" + currentTime + ".png")
            var fos: OutputStream? = null
            try {
                // An open failure leaves fos null, which leads to the failure toast below.
                fos = FileOutputStream(path)
            } catch (e: FileNotFoundException) {
                Logger.errorMessage("File not found")
            }

            if (fos == null || !fos.compressBitmapAndCloseStream(screenshot)) {
                messageHelper.showCustomToast(
                    this,
                    getString(R.string.failed_to_save_screenshot),
                    Toast.LENGTH_SHORT,
                    DialogHelper2.ToastStyle.NEGATIVE
                )
                return
            }
            // The scan makes the new file visible to media apps. Its callback is not on the main
            // thread, so the toast is posted with runOnUiThread.
            MediaScannerConnection.scanFile(this, arrayOf(path), arrayOf("image/png")
            ) { _, _ ->
                runOnUiThread {
                    messageHelper.showCustomToast(
                        this, getString(R.string.saved_to_album),
                        Toast.LENGTH_SHORT,
                        DialogHelper2.ToastStyle.POSITIVE
                    )
                }
            }
        } else {
            messageHelper.showCustomToast(
                this,
                getString(R.string.failed_to_save_screenshot),
                Toast.LENGTH_SHORT,
                DialogHelper2.ToastStyle.NEGATIVE
            )
        }
    }

    /**
     * Compresses into the stream at quality 100, which PNG ignores because it is lossless, then
     * closes the stream. It returns the compress result even when close fails.
     */
    private fun OutputStream?.compressBitmapAndCloseStream(screenshot: Bitmap): Boolean {
        val didCompress = screenshot.compress(Bitmap.CompressFormat.PNG, 100, this)
        this?.apply {
            try {
                close()
            } catch (e: IOException) {
                Logger.errorMessage("compressBitmapAndCloseStream IO Exception")
            }
        }
        return didCompress
    }

    /**
     * The Allow button starts the system request with the caller's code, and the result comes back
     * through onRequestPermissionsResult.
     */
    fun showMicrophonePermissionDialog(requestCode: Int) {
        messageHelper.showDialogWithButtons(
            R.string.microphone_permission_title,
            R.string.microphone_camera_permission_message,
            R.string.dont_allow,
            R.string.Allow,
            null,
        DialogInterface.OnClickListener { _, _ ->
            requestAudioPermission(requestCode)
        })
    }

    fun showStoragePermissionDialog(requestCode: Int) {
        messageHelper.showDialogWithButtons(
            R.string.storage_permission_title,
            R.string.storage_permission_message,
            R.string.dont_allow,
            R.string.Allow,
            null,
        DialogInterface.OnClickListener { _, _ ->
            requestStoragePermission(requestCode)
        })
    }

    /**
     * state 0 steps the volume by adjust, 1 sets it to 0 and 2 restores savedVolume, with 1 used
     * when savedVolume is 0. It returns true only when not muted and the stream state is 1.
     */
    fun adjustVolume(state: Int, adjust: Int): Boolean {
        if (!muted && liveStreamViewModel.getState() == 1) {
            when (state) {
                0 -> {
                    // From silence the level is first lifted so the step starts above zero. With
                    // savedVolume 0, RAISE goes 0 → 1 → 2; with savedVolume 5, LOWER goes 0 → 5 →
                    // 4.
                    if (currentVolume == 0) {
                        audioManager?.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            if (savedVolume == 0) 1 else savedVolume,
                            0
                        )
                    }
                    audioManager?.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        adjust,
                        AudioManager.FLAG_SHOW_UI
                    )
                }
                // mute
                1 -> {
                    audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI)
                }
                // unmute
                2 -> {
                    audioManager?.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        if (savedVolume == 0) 1 else savedVolume,
                        AudioManager.FLAG_SHOW_UI
                    )
                }
            }
            // Read back after the change, the level decides the analytics value: 0 means audible
            // and updates savedVolume, and 1 means silent and leaves savedVolume alone.
            currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
            if (currentVolume != 0) {
                savedVolume = currentVolume
                analytics.logSelectContentEvent(
                    AnalyticsEvents.AnalyticsCategory.LIVE_STREAM,
                    AnalyticsEvents.AnalyticsAction.MUTE_UNMUTE,
                    0,
                    CameraDevice.getTypeNameFromType(deviceType),
                    null
                )
            } else {
                analytics.logSelectContentEvent(
                    AnalyticsEvents.AnalyticsCategory.LIVE_STREAM,
                    AnalyticsEvents.AnalyticsAction.MUTE_UNMUTE,
                    1,
                    CameraDevice.getTypeNameFromType(deviceType),
                    null
                )
            }
            // The fragment gets the final level whichever branch ran.
            liveStreamFragment.setPlaybackMode(currentVolume)
            return true
        }
        return false
    }

    val volume: Int
        get() = currentVolume

    /**
     * Shows flashOverlay, fades it from opaque to clear over 1000 ms, and hides it when the
     * animation ends.
     */
    fun fadeOutVolumeOverlay() {
        binding.flashOverlay.visibility = View.VISIBLE
        val fadeOut = AlphaAnimation(1f, 0f)
        fadeOut.duration = 1000
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                binding.flashOverlay.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        binding.flashOverlay.startAnimation(fadeOut)
    }

    /**
     * Resolved again on each access. After the first creation the same activity-scoped instance is
     * returned, and it needs deviceId, so it can only be used after onCreate assigns it.
     */
    val liveStreamViewModel: LiveStreamViewModel2 get() = ViewModelProviders.of(
        this, LiveStreamViewModelFactory(deviceId)
    )[LiveStreamViewModel2::class.java]

    fun getStreamViewModel(deviceId: String, sessionId: String): LiveStreamViewModel {
        // The device API's detail-view stream config is reused when it is present. When detailView
        // or its stream is null, a new provider is built from this activity and the session id.
        val streamConfigProvider = ApiRegistry.getDeviceApi().detailView?.stream as StreamConfigProvider?
            ?: StreamConfigProvider(this, "myQ", null, sessionId)
        return ViewModelProviders.of(this, StreamViewModelFactory(streamConfigProvider, deviceId))[LiveStreamViewModel::class.java]
    }

    /**
     * Orientation changes reach liveStreamViewModel only while not muted.
     */
    inner class DeviceOrientationListener(context: BaseActivity) : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            if (!muted) {
                liveStreamViewModel.onOrientationChanged(orientation)
            }
        }
    }
}
