/*
 * Binds one camera's live stream to a device page by taking a LiveStreamViewModel scoped to the
 * activity, pointing it at this camera and giving the holder's GLSurfaceView that view model's
 * renderer. The init block subscribes to four LiveData streams. Decoded frames go to the GL
 * renderer, stream start and stop and playback end are reported to the DeviceViewListener, and a
 * lost connection is reported as a pause. About a second after the first frame, that frame is
 * saved as a PNG in the cache and its path is flagged on the device manager. release() stops
 * playback and removes the subscriptions again.
 */
package com.veldetro.myq.features.places.view

import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.os.Handler
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.veldetro.myq.features.live_stream.LiveStreamViewModel
import com.veldetro.myq.features.live_stream.StreamViewModelFactory
import com.veldetro.myq.features.live_stream.VideoFrame as VideoFrame2
import com.veldetro.utility.helpers.Logger
import com.renriza.im.MediaWrapper
import com.renriza.im.MyGLRenderer
import com.renriza.mobilesdk.CheckVideoDecoderPerformance
import com.renriza.util.MyStaticObject
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.view.LiveStreamView
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.live_stream.LiveStreamSession

class CameraStreamController(
    private val activity: FragmentActivity,
    private val camera: LiveStreamSession,
    deviceName: String,
    private val serialNumber: String,
    holder: ViewPagerDeviceView.DeviceViewHolder,
    streamCallback: DeviceViewListener

): LiveStreamView {

    companion object {
        /**
         * Writes a still PNG for the camera with this serial number. A non-null frame wins over
         * the given bitmap and is converted from NV12 first, and with neither one the call returns
         * without writing anything.
         */
        @JvmStatic
        fun saveCameraFrame(
            frame: VideoFrame2?,
            bitmap: Bitmap?,
            serialNumber: String,
            cacheDir: File
        ) {
            var saveBitmap = bitmap
            if (frame != null) {
                saveBitmap =
                    MediaWrapper.convertNv12ToBitmap(frame.width, frame.height, frame.data)
            }
            if (saveBitmap == null)
                return
            val path = "myQ".replace(" ", "_")
            val dirPath = StringBuilder()
                .append(cacheDir.toString())
                .append("/")
                .append(path)
                .toString()
            val directory = File(dirPath)
            // If the myQ subdirectory is missing and cannot be created, nothing is written and no
            // error is logged.
            if (!directory.exists() && !directory.mkdirs())
                return

            // This is the same cacheDir/camera-<serial>.png path that onStreamStateChanged stores
            // in lastFramePath, and it is the path the stream is opened on and the path flagged
            // below.
            val fileString = StringBuilder()
                .append(cacheDir.toString())
                .append(File.separator)
                .append("camera-").append(serialNumber)
                .append(".png").toString()
            val file = File(directory, "camera-$serialNumber.png")
            if (file.exists())
                file.delete()
            val message = "saving camera frame -  not able to open FileOutputStream "
            val out: FileOutputStream
            try {
                out = FileOutputStream(fileString)
            } catch (e: FileNotFoundException) {
                Logger.errorMessage(message)
                return
            }
            // The PNG format is lossless, so the quality value 100 does not change the output. The
            // flag on the next line is set even if compress returns false.
            saveBitmap?.compress(Bitmap.CompressFormat.PNG, 100, out)
            MyQTools.deviceManager
                .setCachedFrameFlag(fileString, true)
            val messageIOException = "saving camera frame - IO Exception"
            try {
                // A failed close is only logged, and the cached-frame flag stays set.
                out.close()
            } catch (e: IOException) {
                Logger.errorMessage(messageIOException)
            }

        }
    }

    /**
     * ViewModelProvider keyed on the activity and the class hands every controller in that
     * activity the same LiveStreamViewModel. The factory only runs when no instance exists yet, so
     * init also calls updateCamera with this camera and serial.
     */
    private val viewModel: LiveStreamViewModel = ViewModelProvider(
        activity,
        StreamViewModelFactory(camera, serialNumber)
    ).get(LiveStreamViewModel::class.java)
    
    private var streamCallback: DeviceViewListener = streamCallback
    private var holder: ViewPagerDeviceView.DeviceViewHolder = holder
    
    private var frameSaved = false
    private var glView: GLSurfaceView? = holder.glSurfaceView

    /**
     * Both flags are read from the holder once, at construction. streamPaused takes holder.visible
     * before init sets it to true, so it holds the holder's earlier visibility, and that is the
     * value onStreamStateChanged reports when the stream stops.
     */
    private var rendererStarted: Boolean = holder.streamStarted
    private var streamPaused: Boolean = holder.visible
    private var lastFramePath: String? = null
    /**
     * The observer is kept in a field so release() can remove only this observer from
     * getConnected(). The other LiveData subscriptions are cleared with removeObservers(activity),
     * which drops every observer tied to the activity.
     */
    private val connectionObserver = Observer<Boolean> { onConnectionChanged(it) }
    
    override fun getStream(): LiveStreamSession {
        return camera
    }

    override fun getTitle(): String {
        return serialNumber
    }

    /**
     * The playbackEnded observers are removed before false is posted to it, so onPauseChanged does
     * not run for that reset. The GL view is paused last.
     */
    override fun release() {
        viewModel.stopStream()
        viewModel.getEventActive().removeObservers(activity)
        viewModel.getPlaybackEnded().removeObservers(activity)
        viewModel.getConnected().removeObserver(connectionObserver)
        viewModel.getPlaybackEnded().postValue(false)
        viewModel.getVideoFrames().removeObservers(activity)
        glView?.onPause()
    }

    fun getLastFramePath(): String? {
        return lastFramePath
    }

    fun clearLastFrame() {
        lastFramePath = null
        viewModel.clearStreamCallback()
    }

    /**
     * The device type is looked up by serial for the analytics call. Playback resumes with its
     * saved state only when the connected LiveData holds true and the view model reports the
     * camera as connected. A false or null value takes the default-event branch.
     */
    fun resumeStream() {
        ApiRegistry.trackerApi.logScreenView(activity,
            AnalyticsEvents.AnalyticsScreen.DEVICES_HOME.value,
            CameraDevice.getTypeNameFromType(
                Device2.findById(getTitle())?.deviceType2
            ))

        if (viewModel.getConnected().value == true && viewModel.isCameraConnected)
            viewModel.startPlaybackWithState()
        else
            viewModel.startPlaybackWithDefaultEvent()
    }

    private fun applyMaxDecodeFps(width: Int, height: Int, totalMem: Int) {
        MyStaticObject.setMaxDecodeFPS(width, height, totalMem)
    }
    
    private fun onFrameChanged(frame: VideoFrame2?) {
        renderFrame(frame)
    }
    
    /**
     * Stream state true records the frame path, selects this device on the listener and makes this
     * controller the primary view. Stream state false reports the stop with streamPaused and drops
     * the frame and event observers, which only init adds, so no later frames are rendered.
     */
    private fun onStreamStateChanged(streaming: Boolean) {
        if (streaming) {
            lastFramePath = activity.cacheDir.toString() + File.separator + "camera-" + serialNumber + ".png"
            streamCallback.onDeviceSelected(holder)
            MyQTools
                .deviceManager
                .setPrimaryView(this)
            
        } else {
            streamCallback.onDeviceToggled(holder, streamPaused)
            viewModel.getEventActive().removeObservers(activity)
            viewModel.getVideoFrames().removeObservers(activity)
            
        }
    }
    
    /**
     * This runs for every playbackEnded value, true or false. The frame observer stays attached,
     * unlike the event and playback observers.
     */
    private fun onPauseChanged(isPaused: Boolean) {
        streamCallback.onDeviceToggled(holder, isPaused)
        viewModel.getPlaybackEnded().removeObservers(activity)
        viewModel.getEventActive().removeObservers(activity)
        glView?.onPause()
    }

    /**
     * Only a disconnect is reported, always as paused, and reconnecting does nothing here.
     */
    private fun onConnectionChanged(isConnected: Boolean) {
        if (!isConnected)
            streamCallback.onDeviceToggled(holder, true)
    }

    /**
     * A null frame still requests a redraw of whatever the renderer already holds. The remote
     * renderer must be a MyGLRenderer, or the cast throws.
     */
    private fun renderFrame(frame: VideoFrame2?) {
        if (frame != null) {
            val yss = frame.yStride
            val data = frame.data
            val uvss = frame.uvStride
            val width = frame.width
            val height = frame.height
            val renderer = viewModel.getRemoteRenderer() as MyGLRenderer
            renderer.setYuvData(data, yss, uvss, width, height)
        }

        glView?.requestRender()
        // frameSaved latches on the first call, so only one save is scheduled, one second later,
        // with the frame from that first call. If that frame was null, saveCameraFrame gets
        // neither a frame nor a bitmap, and no later frame is tried.
        if (!frameSaved) {
            frameSaved = true
            Handler().postDelayed({ saveFirstFrame(frame) }, 1000)
        }
    }
    
    private fun saveFirstFrame(frame: VideoFrame2?) {
        val uuid = getTitle()
        val cacheDir = activity.cacheDir
        saveCameraFrame(frame, null, uuid, cacheDir)
    }

    /**
     * Before the holder's stream has started, the view gets an OpenGL ES 2 context and on-demand
     * rendering, so it draws only when renderFrame calls requestRender. Otherwise the view is just
     * resumed.
     */
    private fun configureRenderer() {
        if (!rendererStarted) {
            val renderer = viewModel.getRemoteRenderer()
            glView?.setEGLContextClientVersion(2)
            glView?.setRenderer(renderer)
            glView?.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
        } else {
            glView?.onResume()
        }
    }

    /**
     * This runs after every property above, so viewModel and glView already exist. The decoder
     * check runs on its own named thread and passes width, height and total memory to
     * MyStaticObject through applyMaxDecodeFps.
     */
    init {
        configureRenderer()
        holder.visible = true
        viewModel.updateCamera(camera, serialNumber)
        Thread(
            CheckVideoDecoderPerformance(activity) { width: Int, height: Int, totalMem: Int ->
                applyMaxDecodeFps(width, height, totalMem)
            }, "CheckVideoDecodePfmcThread").start()

        viewModel.getVideoFrames().observe(activity) { onFrameChanged(it) }
        viewModel.getEventActive().observe(activity) { onStreamStateChanged(it) }
        viewModel.getPlaybackEnded().observe(activity) { onPauseChanged(it) }
        viewModel.getConnected().observe(activity, connectionObserver)
    }

}
