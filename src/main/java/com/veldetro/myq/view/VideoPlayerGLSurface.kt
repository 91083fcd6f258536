/*
 * Turns touch input on a GL video surface into pan and pinch-zoom by writing values that live on
 * the ImageTransform type: offsets, overflow and scale. One finger drags the image only while the
 * transform's corners stay inside the frame. A second finger switches to zoom mode, where the
 * scale detector keeps the scale between 1 and 8. After attachToRenderer the renderer calls back
 * transctPTZ, which applies the current zoom around the centre offset. The device view-state
 * callbacks only log.
 */
package com.veldetro.myq.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.veldetro.utility.helpers.Logger
import com.veldetro.utils.ImageTransform
import com.renriza.im.MyGLRenderer
import com.renriza.mobilesdk.DevicesManager
import com.renriza.mobilesdk.ErrorResponse
import kotlin.math.abs

class VideoPlayerGLSurface(
    context: Context, attrs: AttributeSet?
) : GLSurfaceView(
    context, attrs
), DevicesManager.ViewStateUpdateListener, MyGLRenderer.OnTransctPTZListener {

    private var scaleDetector: ScaleGestureDetector? = null

    enum class TouchMode {
        NONE, DRAG, ZOOM
    }

    /**
     * ACTION_DOWN sets DRAG and a second finger sets ZOOM. ZOOM then lasts until the next
     * ACTION_DOWN.
     */
    private var touchMode: TouchMode = TouchMode.NONE

    private lateinit var context: Context

    private var lastTouchX = 0

    private var lastTouchY = 0

    private var transform: ImageTransform? = null

    init {
        initialize(context)
    }

    private fun initialize(context: Context) {
        this.context = context
        // These corners are the bounds that ACTION_MOVE checks before panning.
        transform = ImageTransform().also { imageTransform ->
            imageTransform.corners = MyGLRenderer.getCoordVertices()
        }
        initScaleDetector(context)
    }

    private fun initScaleDetector(context: Context) {
        when {
            scaleDetector == null -> {
                scaleDetector = ScaleGestureDetector(context, ScaleListener())
            }
        }
    }

    fun attachToRenderer(renderer: MyGLRenderer) {
        // This registers this view as the renderer's callback so the renderer can invoke
        // transctPTZ.
        renderer.setmCallback(this)
    }

    fun resetZoom() {
        // The scale lives on the ImageTransform type rather than on transform, so the reset
        // applies wherever that value is read.
        ImageTransform.scale = 1.0f
        transctPTZ()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        // Masking strips the pointer-index bits, which is what lets ACTION_POINTER_DOWN match for
        // any finger.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                touchMode = TouchMode.ZOOM
            }
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = x
                lastTouchY = y
                when {
                    // Any pending overflow is folded into the offset and zeroed at the start of
                    // each touch.
                    ImageTransform.overflowX != 0.0f -> {
                        ImageTransform.offsetX += ImageTransform.overflowX
                        ImageTransform.overflowX = 0.0f
                    }
                }
                when {
                    ImageTransform.overflowY != 0.0f -> {
                        ImageTransform.offsetY += ImageTransform.overflowY
                        ImageTransform.overflowY = 0.0f
                    }
                }
                touchMode = TouchMode.DRAG
            }
            MotionEvent.ACTION_MOVE -> {
                // Distances are unsigned here; the pan direction comes from the sign of the raw
                // difference below.
                val diffX = abs(lastTouchX - x)
                val diffY = abs(lastTouchY - y)
                val xOffset = ImageTransform.computeFitScale(
                    diffX, width
                )
                val yOffset = ImageTransform.computeFitScale(
                    diffY, height
                )
                transform?.let { imageTransform ->
                    val corners = imageTransform.corners
                    when (touchMode) {
                        TouchMode.ZOOM -> Unit
                        else -> {
                            // Pan only past a 5 px threshold and while the corners stay inside the frame.
                            when {
                                // If the finger moves from x 100 to 90, the difference is 10 > 5,
                                // so offsetX grows. Moving right makes the difference negative and
                                // shrinks offsetX.
                                lastTouchX - x > 5 && corners[2] + xOffset < 0.999f -> {
                                    ImageTransform.offsetX += xOffset
                                }
                                lastTouchX - x < -5 && corners[0] - xOffset > 0.001f -> {
                                    ImageTransform.offsetX -= xOffset
                                }
                            }
                            when {
                                lastTouchY - y > 5 && corners[1] + yOffset < 0.999f -> {
                                    ImageTransform.offsetY += yOffset
                                }
                                lastTouchY - y < -5 && corners[5] - yOffset > 0.001f -> {
                                    ImageTransform.offsetY -= yOffset
                                }
                            }
                        }
                    }
                }
                // The reference point moves on every event, so each event's own movement has to
                // pass 5 px to pan.
                lastTouchX = x
                lastTouchY = y
            }
            else -> Unit
        }
        when {
            // The detector only sees events in ZOOM mode. Because this check runs after the
            // switch, it also receives the pointer-down that entered ZOOM.
            scaleDetector != null && touchMode == TouchMode.ZOOM -> {
                scaleDetector?.onTouchEvent(event)
            }
        }
        // Every touch event is consumed.
        return true
    }

    override fun onViewStateUpdateFailed(
        i: Int, errorResponse: ErrorResponse
    ) {
        Logger.debugMessage("===== onViewStateUpdateFailed: $i")
    }

    override fun onViewStateUpdateSucceeded(deviceId: String) {
        Logger.debugMessage(
            "===== onViewStateUpdateSucceeded: $deviceId"
        )
    }

    override fun transctPTZ() {
        transform?.applyZoom(ImageTransform.getCenterOffset())
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * Each scale step compares the detector's factor with the one from the previous callback.
         */
        private var lastScale = 1.0f

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // The value is reset so the first step of each gesture compares against 1.0.
            lastScale = 1.0f
            return super.onScaleBegin(detector)
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scaleFactor = detector.scaleFactor
            when {
                scaleFactor > lastScale -> {
                    // Growing is scaled by 1.5. For example, a factor of 1.1 after 1.0 adds 0.15,
                    // capped at 8.
                    val factor = (scaleFactor - lastScale) * 1.5f
                    when {
                        ImageTransform.scale + factor > 8.0f -> {
                            ImageTransform.scale = 8.0f
                        }
                        else -> {
                            ImageTransform.scale += factor
                        }
                    }
                }
                else -> {
                    // Shrinking is scaled by 2.5. For example, 0.9 after 1.0 removes 0.25, with a
                    // floor of 1.
                    val factor = (lastScale - scaleFactor) * 2.5f
                    when {
                        ImageTransform.scale - factor < 1.0f -> {
                            ImageTransform.scale = 1.0f
                        }
                        else -> {
                            ImageTransform.scale -= factor
                        }
                    }
                }
            }
            lastScale = scaleFactor
            return super.onScale(detector)

        }

        /**
         * Nothing happens at gesture end; the reached scale stays in place.
         */
        override fun onScaleEnd(detector: ScaleGestureDetector) {
        }
    }
}
