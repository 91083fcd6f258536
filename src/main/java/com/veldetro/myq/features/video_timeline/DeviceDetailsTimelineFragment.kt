/*
 * Shows a camera device's recorded events on a horizontal timeline and coordinates that timeline
 * with the host VideoActivity's player. A live pill can be dragged or animated between a collapsed
 * state (progress 0) and an expanded timeline (progress 1), and updateTransition turns each
 * progress value into layout, icon and playback changes while recording the state in
 * timelineState. Events come from the activity-scoped EventsEngineViewModel: load calls made here
 * return through LiveData observers into onEventsLoaded, onReturnEvent and onUrlReturned, which
 * consume pending fields (pendingEvent, pendingSeekTime, pendingFocusEvent, forwardDirection) set
 * before the call. The loaded window rangeStart..rangeEnd, in epoch millis, is mirrored into
 * TimelineAdapter as cell positions, and the seek buttons, date picker, share and download flows
 * each move that window or the scroll position.
 */
package com.veldetro.myq.features.video_timeline

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.LabeledIntent
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.marginStart
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.live_stream.VideoActivity
import com.veldetro.myq.features.motion_events.MotionEventsViewModel
import com.veldetro.myq.helpers.DatePickerUtils
import com.veldetro.utility.helpers.Logger
import com.google.android.material.button.MaterialButton
import com.renriza.im.MediaScanListener
import com.renriza.mobilesdk.EventInfo
import com.renriza.mobilesdk.EventsDateInfo
import com.renriza.mobilesdk.EventsEngineViewModel
import com.renriza.mobilesdk.LogUtils
import com.renriza.mobilesdk.SdkConfig
import kotlinx.coroutines.isActive
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.utils.executeAsyncTask
import myq.sdk.data.model.devices.CameraDevice
import java.io.File
import java.net.URI
import java.util.Calendar
import kotlin.math.abs

/**
 * Implements MediaScanListener so that, on older API levels, the motion view model's downloadVideo
 * can report a finished media scan back through scanCompleted.
 */
class DeviceDetailsTimelineFragment : BaseFragment(), MediaScanListener {

    /**
     * Activity-scoped, so it is shared with the host activity; assigned only in onViewCreated when
     * an activity is attached, and reading it earlier throws because it is lateinit.
     */
    lateinit var eventsEngineViewModel: EventsEngineViewModel
        private set
    /**
     * Set by scrollToEvent before a programmatic smooth scroll and cleared when the list goes idle
     * while expanded; while true, onSelectedEventChanged ignores the events the marker passes over
     * mid-scroll.
     */
    private var timelineScrollPending = false
    /**
     * Captured once when the fragment object is built, so the initial window, the date picker's
     * upper bound and the numberOfDays history cutoff all measure from this fixed instant, not
     * from the current clock.
     */
    private val nowMillis = System.currentTimeMillis()

    private lateinit var myQBaseFragmentActivity: MyQBaseFragmentActivity
    private var deviceId: String = ""
    private var initialEventId: String = ""

    /**
     * Loaded time window in epoch millis; each change is passed to adapter.updateRange, which
     * turns both ends into cell positions.
     */
    private var rangeStart = 0L
    private var rangeEnd = 0L
    /**
     * Guards startDownload and startShare so a second request made while one is running is
     * dropped; cleared by downloadAndSave, setSavingInProgress or the older-API path in
     * requestDownload.
     */
    private var savingInProgress = false
    /**
     * Pill x at the previous move, compared with the current x to set draggingRight.
     */
    private var lastPillX = 0f
    /**
     * Pill x at touch down; snapPillToPosition treats a release within 15 px of it as a tap.
     */
    private var dragStartX = 0f
    /**
     * Pill geometry measured once by measureTimelineBounds; these stay null until the first touch
     * or moveToLiveEdge, and most geometry code returns early or skips a step while they are null.
     */
    private var pillMinX: Float? = null
    private var pillMaxX: Float? = null
    private var timelineStartX: Float? = null
    private var labelStartX: Float? = null
    private var labelEndX: Float? = null
    private var pillTravel: Float? = null
    private var bottomPanelY: Float? = null
    private var dateButtonY: Float? = null
    private var touchStartX = 0f
    /**
     * Direction of the last pill move; decides whether a release part-way expands or collapses.
     */
    private var draggingRight = false
    private var chevronDrawable: Drawable? = null
    private var liveDotDrawable: Drawable? = null
    /**
     * 0 when collapsed, 2 when fully expanded, 1 while dragging or animating; updateTransition
     * derives it from progress with 0.01 and 0.99 thresholds, and animatePill and moveToLiveEdge
     * force 1 so the end-of-transition actions fire.
     */
    private var timelineState: Int = 0
    /**
     * 0 when nothing is playing, 1 while playing, 2 when paused; the play button's click handler
     * branches on it.
     */
    private var playState = 0
    /**
     * The event handed to the player, or the event whose share or download URL was requested;
     * onUrlReturned reads it to know which clip the URL belongs to.
     */
    private var currentEvent: EventInfo? = null
    /**
     * Latest non-empty list from the view model; onFavoriteClick and deleteEvent change it in
     * place.
     */
    private var events: MutableList<EventInfo>? = null
    private var eventsDates: List<EventsDateInfo>? = null
    /**
     * Direction of a seek that needed a round trip to the view model: true forward, false
     * backward, null none; read by onReturnEvent and navigateToEvent and cleared once
     * onEventsLoaded resolves pendingEvent.
     */
    private var forwardDirection: Boolean? = null
    // Newest loaded event and its timeline position
    private var focusedEvent: EventInfo? = null
    private var focusedIndex: Int? = null
    /**
     * Set after a deep-linked event starts playing so onSelectedEventChanged does not stop it
     * while the list settles; onEventPlayStarted clears it.
     */
    private var suppressAutoAdvance = false
    /**
     * Last event whose thumbnail actually loaded, so scrolling over the same event does not
     * refetch it.
     */
    private var lastThumbnailEvent: EventInfo? = null
    /**
     * Last non-null event under the marker during scrolling; seekToAdjacentEvent asks the view
     * model for the next or previous event relative to it.
     */
    private var lastFocusedEvent: EventInfo? = null
    /**
     * Passed to adapter.setEvents as forceUpdate, so the first delivery redraws every cell while
     * later ones only swap the list until something sets this back to true.
     */
    private var firstLoad = true
    /**
     * Start time of a deep-linked event to scroll to; applied only once the timeline is expanded
     * and events are loaded, then cleared.
     */
    private var pendingSeekTime: Long? = null
    /**
     * Tell onUrlReturned which action the next URL is for; each is consumed once, and download
     * wins if both are set.
     */
    private var sharePending = false
    private var downloadPending = false
    /**
     * Event whose surrounding time range is being loaded; onEventsLoaded focuses it once it
     * appears in a delivered list.
     */
    private var pendingEvent: EventInfo? = null
    private var touchActive = true
    // Oldest reachable event and its timeline position
    private var scrollAnchorIndex: Int? = null
    private var scrollAnchorEvent: EventInfo? = null
    /**
     * Days of history: sets the adapter's cell count and the earliest time that backward seeks and
     * the date picker allow.
     */
    private var numberOfDays: Int = 1
    /**
     * Chooses the gray dot instead of the red one in updateLiveButtonIcons.
     */
    private var liveMode = false

    companion object Factory {
        /**
         * Keys written here are read back in onCreateView, which falls back to "", 1, "" and ""
         * when an argument is missing.
         */
        @JvmStatic
        fun newInstance(title : String,
                         deviceId : String,
                         numberOfDays : Int,
                         eventId : String) : DeviceDetailsTimelineFragment {
            val fragment = DeviceDetailsTimelineFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("deviceId", deviceId)
            bundle.putInt("number_of_days_timeline", numberOfDays)
            bundle.putString("eventId", eventId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Only changes state and icon when currently playing; the player itself is paused by the
     * setPlaybackPlaying call in togglePlayback.
     */
    fun setPausedIfPlaying() {
        if (playState == 1) {
            playState = 2
            requireView().findViewById<ImageView>(R.id.timeline_play_button).setImageResource(R.drawable.play_icon_blue)
        }
    }

    /**
     * Stretches the center marker from 76 dp collapsed to 87 dp expanded; at progress 0.5 lerpInt
     * gives (76 - 87) * 0.5 + 87 = 81.5, truncated to 81 dp, then multiplied by density.
     */
    private fun updateTimelineHeight(progress: Float) {
        val density = context?.resources?.displayMetrics?.density ?: return
        val minHeight = 76
        val maxHeight = 87
        val currentHeight = lerpInt(progress, minHeight, maxHeight)
        val layout = requireView().findViewById<ImageView>(R.id.timeline_center_marker)
        layout.layoutParams.height = (currentHeight * density).toInt()
    }

    /**
     * Interpolates the header, date button and bottom panel between their collapsed and expanded
     * placements and hands the derived offsets to the host VideoActivity. At progress 0 the top
     * layout sits 83 dp above its place with alpha 0, and at progress 1 it is at y 0 and opaque.
     */
    private fun updateLayoutForTransition(progress: Float) {
        val density = context?.resources?.displayMetrics?.density ?: return

        val deviceHeaderOffset = -83 * density
        val y = lerpInt(progress, -83, 0)
        requireView().findViewById<LinearLayout>(R.id.timeline_top_layout).y = y*density

        // Runs from 0 at progress 0 to -83 dp at progress 1, and is passed on to the activity.
        val dateButtonOffset = lerpInt(progress, 0, -83) * density
        requireView().findViewById<LinearLayout>(R.id.timeline_top_layout).alpha = progress
        requireView().findViewById<MaterialButton>(R.id.date_button).alpha = progress

        // Skipped until measureTimelineBounds has stored the date button's resting y; it then
        // slides from 83 dp above that y into place.
        val startOfDateButton = dateButtonY
        if (startOfDateButton != null) {
            requireView().findViewById<MaterialButton>(R.id.date_button).y = lerp(progress, deviceHeaderOffset + startOfDateButton, startOfDateButton)
        }
        val bottomPanelHeightRaw: Int = resources.displayMetrics.heightPixels
        val bottomPanelYPos = bottomPanelY
        val innerLayoutOffset0 = 0.0f
        // Without a measured bottom panel y the panel is left alone and the activity gets an
        // offset of 0.
        val innerLayoutOffset = if (bottomPanelYPos != null) {
            // Collapsed position: 500 dp above the bottom of the screen; with a 2400 px screen at
            // density 3 that is 2400 - 1500 = 900 px.
            val offset = bottomPanelHeightRaw.toFloat() - 500 * density
            requireView().findViewById<LinearLayout>(R.id.timeline_bottom_layout).y = lerp(progress, offset, bottomPanelYPos)
            // Reported offset grows from 0 at progress 0 to the collapsed-position value at
            // progress 1, while the panel becomes visible and fades in with progress.
            lerp(progress, 0.0f, offset).also {
                requireView().findViewById<LinearLayout>(R.id.timeline_bottom_layout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.timeline_bottom_layout).alpha = progress
            }
        } else {
            innerLayoutOffset0
        }

        // Only a VideoActivity host receives the offsets; other hosts get just the local layout
        // changes.
        if (activity is VideoActivity) {
            (activity as VideoActivity).updateTransitionLayout(progress, dateButtonOffset, innerLayoutOffset )
        }
    }

    /**
     * Maps the pill's x onto 0..1 over pillTravel and clamps it; with pillMinX 20, pillTravel 200
     * and x 120 the result is 0.5. Returns null before the bounds are measured.
     */
    private fun getPillFraction(): Float? {
        val min = pillMinX ?: return null
        val travel = pillTravel ?: return null
        val current = requireView().findViewById<MaterialButton>(R.id.live_button_timeline).x
        val raw = (current - min) / travel
        return raw.coerceIn(0f, 1f)
    }

    /**
     * Arguments are read here, before onViewCreated runs setupTimeline, because the adapter is
     * built from numberOfDays and initialEventId. The cast to MyQBaseFragmentActivity throws if
     * the host is a different activity.
     */
    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_device_details_timeline, viewGroup, false)
        val args: Bundle? = this.arguments
        if (args != null) {
            setCustomTitle(args.getString("title", ""))
            deviceId = args.getString("deviceId", "")
            numberOfDays = args.getInt("number_of_days_timeline", 1)
            initialEventId = args.getString("eventId", "")
        }
        myQBaseFragmentActivity = this.activity as MyQBaseFragmentActivity
        return view
    }

    /**
     * Order matters: the view model and the initial rangeStart and rangeEnd must exist before
     * setupEventsFilter and setupTimeline use them, and setupListeners registers the observers
     * before any load call is made.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = this.activity
        if (activity != null) {
            eventsEngineViewModel = ViewModelProviders.of(activity).get(EventsEngineViewModel::class.java)
            // The camera SDK's session serves the events.
            eventsEngineViewModel.setSession(SdkConfig.getInstance())
            // Ten hours back: 60 * 60 * 1000 * 10 = 36,000,000 ms, which still fits in Int before
            // being subtracted from the Long.
            rangeStart = nowMillis - 60 * 60 * 1000 * 10
            rangeEnd = nowMillis
            setupEventsFilter()
            setupTimeline()
            setupBottomButtons()
            setupListeners()
            hideFilterLayout()
            // Fills eventsDates through its observer; the date picker and date jumps rely on that
            // list.
            eventsEngineViewModel.loadEventsDateInfo(null)
            LogUtils.setLoggingState(true)
            // With a deep-linked event id, the window is chosen later in onReturnEvent around that
            // event; otherwise the last ten hours are loaded right away.
            if (initialEventId.isNotEmpty()) {
                eventsEngineViewModel.returnEvent(initialEventId)
            } else {
                eventsEngineViewModel.loadForTimeRange(rangeStart, rangeEnd, rangeEnd)
            }
        }
        // Lays out the collapsed state; the geometry-dependent steps in updateTransition skip
        // because the bounds are not measured yet.
        updateTransition(0f)

        // Down records the drag start, move drags the pill, up snaps it. The listener returns the
        // button's own onTouchEvent result so the button keeps its normal touch handling, and
        // gestures are ignored for the pill while touch is disabled.
        requireView().findViewById<MaterialButton>(R.id.live_button_timeline).setOnTouchListener { v, event ->
            if (touchEnabled) {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> onTimelineTouchDown(event)
                    MotionEvent.ACTION_MOVE -> onTimelineTouchMove(event)
                    MotionEvent.ACTION_UP -> snapPillToPosition()
                }
            }
            v?.onTouchEvent(event) ?: true
        }

        // Captured by the list's touch listener so they survive across the down, move and up
        // callbacks of one gesture.
        var shouldMovePillToTheRightWhenTimelineDragged = false
        var prevEventX : Float? = null
        // While collapsed, a rightward drag on the list of more than 20 px expands the timeline.
        // prevEventX follows leftward moves, so the 20 px count from the leftmost point: down at
        // 100, move to 90, then to 111 gives 21 and expands.
        requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).setOnTouchListener { v, event ->
            if (touchEnabled) {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> if (timelineState == 0) {
                        prevEventX = event.x
                        shouldMovePillToTheRightWhenTimelineDragged = true
                        onTimelineTouchDown(event)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        touchActive = true
                        prevEventX?.let { prevX ->
                            if (shouldMovePillToTheRightWhenTimelineDragged && timelineState != 2 && event.x - prevX > 20) {
                                shouldMovePillToTheRightWhenTimelineDragged = false
                                // Passes the full pill span as distance, so the animation takes 2
                                // ms per pixel of that span.
                                animatePill(pillMaxX!! - pillMinX!!, true)
                            } else if (event.x < prevX) {
                                prevEventX = event.x
                            }
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if (shouldMovePillToTheRightWhenTimelineDragged ) {
                            shouldMovePillToTheRightWhenTimelineDragged = false
                        }
                    }
                }
            }
            v?.onTouchEvent(event) ?: true
        }
    }

    /**
     * Called after a media scan finishes; the loading dialog is dismissed and the message shown,
     * both on the UI thread because this can arrive from another thread.
     */
    override fun scanCompleted(fileAbsolutePath: String, messageResId: Int) {
        (activity as FragmentActivity).runOnUiThread { dismissMessageOnUi() }
        showMessageOnUi(messageResId)
    }

    /**
     * When false, both touch listeners ignore gestures and animatePill and updateTransition return
     * at once, freezing the current progress.
     */
    private var touchEnabled = true

    /**
     * Re-enabling during a transition (state 1) finishes it by collapsing, since expand false
     * animates translationX back to 0.
     */
    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
        if (enabled && timelineState == 1) {
            animatePill(pillMaxX!! - pillMinX!!, false)
        }
    }

    /**
     * Bounds are measured lazily on the first touch, when the views have their laid-out positions.
     * The list is then narrowed to end at the pill's x.
     */
    private fun onTimelineTouchDown(event: MotionEvent) {
        dragStartX = requireView().findViewById<MaterialButton>(R.id.live_button_timeline).x
        lastPillX = dragStartX
        touchStartX = event.x
        if (pillMinX == null) measureTimelineBounds()
        requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).layoutParams.width = requireView().findViewById<MaterialButton>(R.id.live_button_timeline).x.toInt()
    }

    /**
     * event.x is relative to the touched view, so event.x - touchStartX is the finger's offset
     * from where it first touched the pill; with the pill at 50, touchStartX 10 and event.x 40 the
     * new x is 80. The result is clamped to pillMinX..pillMaxX, and the clamped ends force
     * fraction 0 or 1.
     */
    private fun onTimelineTouchMove(event: MotionEvent) {
        touchActive = true
        val pill = requireView().findViewById<MaterialButton>(R.id.live_button_timeline)
        draggingRight = pill.x > lastPillX
        lastPillX = pill.x
        if (pillMinX == null || pillMaxX == null || timelineStartX == null) return
        val newX = pill.x + event.x - touchStartX
        val fraction: Float
        if (newX > pillMaxX!!) {
            pill.x = pillMaxX!!
            fraction = 1f
        } else if (newX < pillMinX!!) {
            pill.x = pillMinX!!
            fraction = 0f
        } else {
            pill.x = pill.x + event.x - touchStartX
            fraction = getPillFraction() ?: return
        }
        updateTransition(fraction)
    }

    /**
     * Chooses the end state on release. A near-tap (under 15 px of movement) with the pill already
     * within 15 px of pillMaxX collapses; a rightward drag past pillMinX + 15, or any release
     * within 15 px of pillMaxX, expands; everything else collapses. With pillMinX 20, a leftward
     * release at 120 collapses over (120 - 20) * 2 = 200 ms.
     */
    private fun snapPillToPosition() {
        pillMinX ?: return
        pillMaxX ?: return
        timelineStartX ?: return
        val pill = requireView().findViewById<MaterialButton>(R.id.live_button_timeline)
        val margin = 15f
        if (abs(pill.x - dragStartX) <= margin && pill.x >= pillMaxX!! - margin) {
            animatePill(pillMaxX!! - pillMinX!!, false)
        } else if (draggingRight && pill.x > pillMinX!! + margin || pill.x > pillMaxX!! - margin) {
            animatePill(
                pillMaxX!! - pill.x - requireView().findViewById<MaterialButton>(R.id.live_button_timeline_right).marginStart,
                true
            )
        } else {
            animatePill(pill.x - pillMinX!!, false)
        }
    }

    /**
     * Reads resting positions once; pillTravel stops the pill short of the right button by that
     * button's start margin. With pillMinX 20, pillMaxX 300 and a 16 px margin, pillTravel is 264.
     */
    private fun measureTimelineBounds() {
        pillMinX = requireView().findViewById<MaterialButton>(R.id.live_button_timeline).x
        pillMaxX = requireView().findViewById<MaterialButton>(R.id.live_button_timeline_right).x
        timelineStartX = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).x
        labelStartX = requireView().findViewById<TextView>(R.id.live_label).x
        labelEndX = pillMaxX!! + requireView().findViewById<MaterialButton>(R.id.live_button_timeline_right).marginStart
        pillTravel = (pillMaxX!! - pillMinX!!) - requireView().findViewById<MaterialButton>(R.id.live_button_timeline_right).marginStart
        bottomPanelY = requireView().findViewById<LinearLayout>(R.id.timeline_bottom_layout).y
        dateButtonY = requireView().findViewById<MaterialButton>(R.id.date_button).y
    }

    /**
     * Animates translationX to pillTravel to expand or to 0 to collapse, recomputing progress from
     * the pill's x on every frame. Duration is 2 ms per pixel of distance, so 280 px takes 560 ms.
     * State is forced to 1 first so updateTransition's end-of-transition branch fires when the
     * animation reaches an end.
     */
    private fun animatePill(distance: Float, expand: Boolean) {
        if (!touchEnabled) return
        if (timelineState != 1) timelineState = 1
        val travel = pillTravel ?: return
        timelineStartX ?: return
        val target = if (expand) travel else 0f
        val anim = ObjectAnimator.ofFloat(requireView().findViewById<MaterialButton>(R.id.live_button_timeline), "translationX", target).apply {
            duration = abs(distance.toLong()) * 2
            addUpdateListener { updateTransitionFromPill() }
        }
        anim.start()
    }

    private fun updateTransitionFromPill() {
        updateTransition(getPillFraction() ?: return)
    }

    /**
     * Applies one progress value to the whole screen. The end-of-transition actions run only while
     * state is 1: reaching 0 stops playback, and reaching 1 plays the deep-linked event or
     * switches the activity to playback, refreshes the seek buttons, pushes events to the adapter
     * and applies any pending seek. The state is then reset to 0, 1 or 2, so those actions run
     * once per transition and not on every frame at the end.
     */
    private fun updateTransition(progress: Float) {
        if (!touchEnabled) return
            if (timelineState == 1 && progress <= 0.01) {
                (activity as VideoActivity).stopPlayback()
                resetPlayState()
            } else if (timelineState == 1 && progress >= 0.99) {
                val focus = pendingFocusEvent
                if (focus != null) {
                    playEvent(focus)
                    suppressAutoAdvance = true
                    pendingFocusEvent = null
                } else {
                    (activity as VideoActivity).switchToPlayback()
                }
                refreshTimelineButtons()
                val eventsList = events
                if (!eventsList.isNullOrEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).let {rv->
                        val adapter = rv.adapter as TimelineAdapter
                        adapter.setEvents(eventsList, firstLoad)
                        firstLoad = false
                        // A deep-link seek waits for the first expansion because the list is only
                        // scrolled to it once the full timeline is visible.
                        pendingSeekTime?.let { time ->
                            scrollToPosition(
                                TimelineTimeUtils.timeToPosition(time, adapter.itemCount, adapter.startTime)
                            )
                            pendingSeekTime = null
                        }
                    }

                }
            }

        // Thresholds absorb rounding at the ends: 0.995 counts as expanded (2), 0.005 as collapsed
        // (0).
        timelineState = if (progress >= 0.99 ) 2 else if (progress <= 0.01) 0 else 1
        updateLiveButtonIcons(progress)
        // The live label slides from its resting x to just past the right button, and only after
        // the bounds are measured.
        labelStartX?.let { labelEndX?.let { end ->
            requireView().findViewById<TextView>(R.id.live_label).x = lerp(progress, it, end)
        } }
        layoutTimelineList()
        updateTimelineHeight(progress)
        updateLayoutForTransition(progress)
    }

    /**
     * Returns from at t = 0 and to at t = 1; lerp(0.25, 0, 100) = -100 * 0.75 + 100 = 25.
     */
    private fun lerp(t: Float, from: Float, to: Float) = (from - to) * (1 - t) + to

    private fun lerpInt(t: Float, from: Int, to: Int) = ((from - to) * (1 - t) + to).toInt()

    /**
     * Makes the list end where the pill begins, so dragging the pill right reveals more of the
     * timeline; skipped until the bounds are measured.
     */
    private fun layoutTimelineList() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view)
        timelineStartX?.let {
            recyclerView.x = it
            val button = requireView().findViewById<MaterialButton>(R.id.live_button_timeline)
            val buttonRight = button.x
            recyclerView.layoutParams.width = buttonRight.toInt()
            recyclerView.requestLayout()
        }
    }

    /**
     * Cross-fades the live dot out and the chevron in: alpha 255 * (1 - progress) and 255 *
     * progress, both 127 at progress 0.5. The dot is reloaded on every call so a liveMode change
     * takes effect; start padding goes from 30 dp to 0 and end padding from 6 to 7 dp.
     */
    private fun updateLiveButtonIcons(progress: Float) {
        val ctx = context ?: return
        if (chevronDrawable == null) {
            chevronDrawable = ContextCompat.getDrawable(ctx, R.drawable.icon_chevron_right)
        }
        liveDotDrawable = ContextCompat.getDrawable(ctx, if (liveMode) R.drawable.live_dot_gray else R.drawable.live_dot_red)
        val ds = ctx.resources.displayMetrics.density
        val dotA = (255 * (1f - progress)).toInt()
        val chevA = (255 * progress).toInt()
        liveDotDrawable?.alpha = dotA
        chevronDrawable?.alpha = chevA
        val btn = requireView().findViewById<MaterialButton>(R.id.live_button_timeline)
        btn.setCompoundDrawablesWithIntrinsicBounds(liveDotDrawable, null, chevronDrawable, null)
        btn.compoundDrawablePadding = (8 * ds).toInt()
        val startPad = lerpInt(progress, 30, 0)
        val endPad = lerpInt(progress, 6, 7)
        btn.setPadding((startPad * ds).toInt(), 0, (endPad * ds).toInt(), 0)
    }


    private fun setupListeners() {
        setupObservers()
        setupPlayClick()
        setupSeekButtons()
        setupShareClick()
        setupMoreButton()
    }

    /**
     * Bound to viewLifecycleOwner so deliveries stop when the view is destroyed. If
     * eventsDateInfoLiveData is null, eventsDates stays null and the date jumps disable their
     * buttons.
     */
    private fun setupObservers() {
        eventsEngineViewModel.event.observe(viewLifecycleOwner, Observer { listOfEvents -> onEventsLoaded(listOfEvents) })
        eventsEngineViewModel.returnEventObject.observe(viewLifecycleOwner, Observer { eventInfo -> onReturnEvent(eventInfo) })
        eventsEngineViewModel.eventsDateInfoLiveData?.observe(viewLifecycleOwner, Observer<List<EventsDateInfo>> { eventsDates = it })
        eventsEngineViewModel.urlReturnedString.observe(viewLifecycleOwner, Observer { urlString -> onUrlReturned(urlString) })
    }

    /**
     * Empty deliveries are ignored so the previous list stays. The newest event is tracked as the
     * last list element, and a pending event is focused once it is present; a pending seek is
     * applied only when the timeline is expanded.
     */
    private fun onEventsLoaded(listOfEvents: MutableList<EventInfo>) {
        if (listOfEvents.isEmpty()) return
        events = listOfEvents
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view)
        val adapter = recyclerView.adapter as TimelineAdapter
        // Parsed as expanded || (no pending seek, no pending focus and no deep link); while a deep
        // link is still settling in the collapsed state, the list is not pushed here.
        if (timelineState == 2 || pendingSeekTime == null && pendingFocusEvent == null && initialEventId.isEmpty()) {
            val focusedTime = focusedEvent?.event?.startTime?.time
            val newest = listOfEvents.last()
            // Replaces the focus only when none exists yet or the newest event starts later; if
            // its cell is visible, firstLoad forces a full redraw so the new event shows.
            if (focusedEvent == null || focusedTime != null && newest.event.startTime.time > focusedTime) {
                focusedEvent = newest
                val position = TimelineTimeUtils.timeToPosition(newest.event.startTime.time, adapter.itemCount, adapter.startTime)
                focusedIndex = position
                val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (position in first..last) {
                    firstLoad = true
                }
            }
            // Resolved only when the pending event is in this delivery. A known direction routes
            // through focusEvent for direction-aware alignment; otherwise the list scrolls
            // straight to its cell.
            val pending = pendingEvent
            if (pending != null) {
                val loaded = listOfEvents.firstOrNull { it.event.id == pendingEvent?.event?.id }
                if (loaded != null) {
                    val position = TimelineTimeUtils.timeToPosition(pending.event.startTime.time, adapter.itemCount, adapter.startTime)
                    if (forwardDirection != null) {
                        focusEvent(pending, adapter, forwardDirection)
                    } else {
                        scrollToPosition(position)
                    }
                    loadThumbnail(pending)
                    pendingEvent = null
                    forwardDirection = null
                }
            }
            adapter.setEvents(listOfEvents, firstLoad)
            firstLoad = false
        }
        // Not done during collapse, because updateTransition applies the same pending seek once
        // the timeline has fully expanded.
        val seekTime = pendingSeekTime
        if (seekTime != null && timelineState == 2) {
            scrollToPosition(TimelineTimeUtils.timeToPosition(seekTime, adapter.itemCount, adapter.startTime))
            pendingSeekTime = null
            adapter.setEvents(listOfEvents, firstLoad)
            firstLoad = false
        }
    }

    /**
     * Places the view model's single-event answer in one of three ways: a deep link, a
     * date-to-date seek, or a date-picker choice.
     */
    private fun onReturnEvent(eventInfo: EventInfo) {
        val adapter = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter
        if (initialEventId.isNotEmpty()) {
            // Deep link: an event older than 90 minutes (5,400,000 ms) gets a window of 90 minutes
            // on each side; a newer one gets the last 3 hours ending at now. For an event 4 hours
            // old the window is now - 5.5 h to now - 2.5 h.
            if (nowMillis - eventInfo.event.startTime.time > 5400000L) {
                rangeStart = eventInfo.event.startTime.time - 5400000L
                rangeEnd = eventInfo.event.startTime.time + 5400000L
            } else {
                rangeEnd = nowMillis
                rangeStart = rangeEnd - 10800000L
            }
            pendingSeekTime = eventInfo.event.startTime.time
            eventsEngineViewModel.loadForTimeRange(rangeStart, rangeEnd, rangeEnd)
            adapter.updateRange(rangeStart, rangeEnd, true)
            initialEventId = ""
            pendingFocusEvent = eventInfo
            // Expanding hands the pending focus event to updateTransition, which plays it at the
            // end of the animation.
            moveToLiveEdge()
        } else if (forwardDirection != null) {
            // With a direction set, this is true only when moving backward and the event is at or
            // before the history cutoff (nowMillis minus numberOfDays days). In that case the
            // backward button is disabled and the event after it becomes the oldest reachable
            // anchor; any other case navigates to the event.
            if (forwardDirection != true && (forwardDirection != false ||
                        eventInfo.event.startTime.time <= nowMillis - numberOfDays * 86400000L)) {
                setButtonEnabled(false, requireView().findViewById<ImageView>(R.id.timeline_backwards_button))
                forwardDirection = null
                eventsEngineViewModel.loadNext(eventInfo.event.id) { info ->
                    if (info != null) {
                        scrollAnchorEvent = info
                    }
                }
            } else {
                navigateToEvent(eventInfo)
            }
        } else {
            // Date picker: the window spans 5 hours (18,000,000 ms) on each side of the event. If
            // the event is already loaded, the list scrolls to it; otherwise the range is loaded
            // and onEventsLoaded scrolls once pendingEvent arrives.
            val time = eventInfo.event.startTime.time
            rangeStart = time - 18000000L
            rangeEnd = time + 18000000L
            adapter.updateRange(rangeStart, rangeEnd, true)
            val loaded = events?.firstOrNull { it.event.id == eventInfo.event.id }
            if (loaded != null) {
                scrollToPosition(TimelineTimeUtils.timeToPosition(time, adapter.itemCount, adapter.startTime))
            } else {
                pendingEvent = eventInfo
                eventsEngineViewModel.loadForTimeRange(rangeStart, time, rangeEnd)
            }
        }
    }

    /**
     * Ignored when no event was recorded for the request; otherwise the flag that is set decides
     * whether the URL is saved or shared.
     */
    private fun onUrlReturned(urlString: String) {
        val info = currentEvent ?: return
        if (downloadPending) {
            downloadPending = false
            startDownload(urlString, info.event.id)
        } else if (sharePending) {
            sharePending = false
            startShare(urlString, info.event.id)
        }
    }

    /**
     * State 0 plays the event under the marker, 1 pauses, and 2 resumes or switches to another
     * event via togglePlayback.
     */
    private fun setupPlayClick() {
        requireView().findViewById<ImageView>(R.id.timeline_play_button).setOnClickListener {
            val state = playState
            if (state == 0) playSelectedEvent() else togglePlayback(state == 1)
        }
    }

    /**
     * Only requests the URL; sharing starts when the URL returns in onUrlReturned.
     */
    private fun setupShareClick() {

        requireView().findViewById<LinearLayout>(R.id.timeline_share_layout).setOnClickListener {
            val selected = getSelectedEvent()
            if (selected != null) {
                currentEvent = selected
                eventsEngineViewModel.getShareCodeUrl(selected.event.id)
            } else {
                showMessage(R.string.no_event_selected, DialogHelper2.ToastStyle.NEGATIVE)
            }
            sharePending = true
        }
    }

    /**
     * Builds the adapter and its listener, sets the range before attaching so the adapter's
     * startTime and range positions exist, and starts near the newest cells at itemCount - 5.
     */
    private fun setupTimeline(
        eventsList: List<EventInfo>? = null
    ) {
        val adapter = TimelineAdapter(numberOfDays, initialEventId, eventsList, object : TimelineAdapter.TimelineAdapterListener {

            override fun onDateSelected(newDate: String?) {
                requireView().findViewById<MaterialButton>(R.id.date_button).text = newDate
            }

            // Extends the window by 3 hours (10,800,000 ms, the same 18 cells as the adapter's
            // trigger distance) on the side being scrolled toward and loads only that slice. From
            // t - 10 h..t, scrolling back loads t - 13 h..t - 10 h; the adapter keeps the union
            // because updateRange only widens without a force flag.
            override fun onDirectionChanged(toLeft: Boolean) {
                val newStart = if (toLeft) rangeStart - (3 * 60 * 60 * 1000) else rangeEnd
                val newEnd = if (toLeft) rangeStart else (3 * 60 * 60 * 1000) + rangeEnd
                eventsEngineViewModel.loadForTimeRange(newStart, if (toLeft) newEnd else newStart, newEnd)
                val adp = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter
                adp.updateRange(newStart, newEnd)
                rangeEnd = newEnd
                rangeStart = newStart
            }

            // The value reported by the event row is used by scrollToEvent as a window x
            // coordinate to bring under the marker.
            override fun onPositionChanged(position: Int) {
                scrollToEvent(position)
            }

            override fun onEventSelected(eventInfo: EventInfo, position: Int) {
                // Parsed as (same event already playing or paused) || not fully expanded. A tap
                // while collapsed expands the timeline, a tap mid-transition or on the current
                // event does nothing, and any other tap plays the event and scrolls it under the
                // marker if it is not there already.
                if (eventInfo.event.id == currentEvent?.event?.id && playState != 0 || timelineState != 2) {
                    if (timelineState == 0) {
                        moveToLiveEdge()
                    }
                } else {
                    playEvent(eventInfo)
                    val last = getSelectedEvent()
                    if (last == null || last.event.id != eventInfo.event.id) scrollToEvent(position, eventInfo)
                }}
        })
        adapter.updateRange(rangeStart, rangeEnd)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view)
        recyclerView.adapter = adapter

        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                super.onScrollStateChanged(rv, newState)
                // While collapsed, any scroll state change expands the timeline; once expanded, an
                // idle state (0) ends the pending programmatic scroll.
                if (timelineState == 0) { moveToLiveEdge() } else if (newState == 0) {
                    timelineScrollPending = false
                }
            }

            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                // Each scroll step refreshes the date label, the seek buttons and the selected
                // event, and remembers the last non-null selection as the seek anchor.
                val selected = getSelectedEvent()
                updateDateButtonLabel(dx, adapter)
                refreshTimelineButtons()
                onSelectedEventChanged(selected)
                if (selected != null) lastFocusedEvent = selected
            }
        }

        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.scrollToPosition(adapter.itemCount - 5)
    }

    /**
     * Takes a window x and scrolls so that point lands under the marker's center, which is the
     * marker x plus half of 24 dp. At density 2 with the marker at 500 the center is 524, so an
     * event at x 700 scrolls the list by 176 px.
     */
    private fun scrollToEvent(
        position: Int,
        focus: EventInfo? = null
    ) {
        timelineScrollPending = true
        context?.let { ctx ->
            val pillCenter =
                requireView().findViewById<ImageView>(R.id.timeline_center_marker).x + ctx.resources.displayMetrics.density * 24 / 2
            requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).smoothScrollBy(position - pillCenter.toInt(), 0)
        }
        focus?.let { loadThumbnail(it) }
    }

    /**
     * The thumbnail arrives in a callback; a null bitmap leaves the previous frame and
     * lastThumbnailEvent unchanged.
     */
    private fun loadThumbnail(eventInfo: EventInfo) {
        eventsEngineViewModel.loadThumbnail(eventInfo.event.id) { bitmap ->
            if (bitmap != null) {
                (activity as VideoActivity).showCapturedFrame(bitmap)
                lastThumbnailEvent = eventInfo
            }
        }
    }

    /**
     * Dims the forward button when the given event is the newest one; this changes alpha only, not
     * whether the button is enabled.
     */
    private fun updateForwardAlpha(eventId: String) {
        val focusId = focusedEvent?.event?.id
        requireView().findViewById<ImageView>(R.id.timeline_forward_button).alpha = if (eventId == focusId) 0.4f else 1.0f
    }

    private fun setButtonEnabled(
        enabled: Boolean,
        button: View
    ) {
        button.alpha = if (enabled) 1.0f else 0.4f
        button.isEnabled = enabled
    }

    /**
     * Compares the centered cell with the newest event's cell: left of it enables forward, right
     * of it disables, and in the same cell the button is enabled only if an event in that cell
     * lies right of the marker, checked without scrolling.
     */
    private fun updateForwardButton(center: Int) {
        val focus = focusedIndex
        val btn = requireView().findViewById<ImageView>(R.id.timeline_forward_button); when {
            focus == null -> setButtonEnabled(false, btn)
            center < focus -> setButtonEnabled(true, btn)
            center > focus -> setButtonEnabled(false, btn)
            else -> {
                val moved = tryScrollToEvent(center, forward = true, scroll = false)
                setButtonEnabled(moved, btn)
            }
        }
    }

    /**
     * Mirrors updateForwardButton against the oldest reachable event; with no anchor yet the
     * button is left as it is. The anchor's cell is computed once and reused.
     */
    private fun updateBackwardButton(center: Int) {
        val adapter = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter
        val anchor = scrollAnchorEvent ?: return
        if (scrollAnchorIndex == null) {
            scrollAnchorIndex = TimelineTimeUtils.timeToPosition(anchor.event.startTime.time, adapter.itemCount, adapter.startTime)
        }
        val btn = requireView().findViewById<ImageView>(R.id.timeline_backwards_button)
        val enabled: Boolean
        if (center > scrollAnchorIndex!!) {
            enabled = true
        } else if (center < scrollAnchorIndex!!) {
            setButtonEnabled(false, btn)
            return
        } else {
            enabled = tryScrollToEvent(center, forward = false, scroll = false)
        }
        setButtonEnabled(enabled, btn)
    }

    // Finds the hour cell lying under the center marker
    private fun findCenterPosition(eventEdge: Boolean = true) : Int {
        // Walks the visible cells from left to right. A cell with a visible tick is chosen when
        // its tick is right of the marker center, when it is the only visible cell or when it is
        // the last one. A cell without a tick is chosen when its last event's button ends at or
        // past the center, or, with eventEdge false, when that event's hour text midpoint is past
        // it. Returns 0 when nothing matches or nothing is visible.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view)
        val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        val center = getPillCenterX()
        val adapter = recyclerView.adapter as TimelineAdapter
        if (first <= last) {
            var position = first
            while (true) {
                val hourView = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).layoutManager?.findViewByPosition(position)
                val markerX = getHourMarkerX(hourView)
                if (markerX == null) {
                    val hourEvents = TimelineTimeUtils.filterEventsInWindow(position, events, adapter.itemCount, adapter.startTime)
                    if (!hourEvents.isNullOrEmpty()) {
                        val lastIndex = hourEvents.size - 1
                        val eventsRecycle = hourView?.findViewById<RecyclerView>(R.id.events_recycle)
                        val lastEventView = eventsRecycle?.layoutManager?.findViewByPosition(lastIndex)
                        if (eventEdge) {
                            val button = lastEventView?.findViewById<View>(R.id.event_button)
                            val x = getViewScreenX(button)
                            val width = button?.width
                            if (width != null && x + width >= center) {
                                return position
                            }
                        } else {
                            val hourText = lastEventView?.findViewById<View>(R.id.timeline_hour_txt_event)
                            val width = hourText?.width
                            if (width != null && getViewScreenX(hourText) + width / 2 > center) {
                                return position
                            }
                        }
                    }
                } else if (first == last || markerX > center || position == last) {
                    return position
                }
                if (position == last) {
                    return 0
                }
                position++
            }
        }
        return 0
    }

    /**
     * Prefers the short tick and returns null when neither tick is visible, as in boundary cells
     * whose label and bar the adapter hides.
     */
    private fun getHourMarkerX(view: View?): Int? {
        val shortMarker = view?.findViewById<View>(R.id.timeline_short)
        val longMarker = view?.findViewById<View>(R.id.timeline_long)
        return when {
            shortMarker != null && shortMarker.visibility == View.VISIBLE -> getViewScreenX(shortMarker)
            longMarker != null && longMarker.visibility == View.VISIBLE -> getViewScreenX(longMarker)
            else -> null
        }
    }

    /**
     * Start time of the centered cell, using the hour-text test; this becomes the date picker's
     * initial date.
     */
    private fun getCenterDateMillis(): Long {
        val position = findCenterPosition(false)
        val adapter = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter
        return TimelineTimeUtils.calendarAt(position, adapter.itemCount, adapter.startTime).timeInMillis
    }

    private fun refreshTimelineButtons() {
        val center = findCenterPosition(false)
        updateForwardButton(center)
        updateBackwardButton(center)
    }

    /**
     * Uses the adapter's record of the last midnight cell. Scrolling right with its bar at or left
     * of the marker center shows the next day's label, and scrolling left with it at or right of
     * the center shows the previous day's label. An x of 0 means the bar is not laid out, so the
     * record is dropped and the adapter can announce a date again.
     */
    private fun updateDateButtonLabel(dx: Int, adapter: TimelineAdapter) {
        val scrollingRight = dx > 0
        val marker = adapter.cellDetails
        val ctx = context
        if (ctx != null && marker != null) {
            val hourView = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).layoutManager?.findViewByPosition(marker.position)
            val markerX = getViewScreenX(hourView?.findViewById<View>(R.id.timeline_long))
            if (markerX == 0) {
                adapter.cellDetails = null
            } else {
                val density = ctx.resources.displayMetrics.density
                val pillCenter = requireView().findViewById<ImageView>(R.id.timeline_center_marker).x + density * 24 / 2
                if (scrollingRight && markerX <= pillCenter && marker.nextDate.isNotEmpty()) {
                    requireView().findViewById<MaterialButton>(R.id.date_button).text = marker.nextDate
                } else if (!scrollingRight && markerX >= pillCenter && marker.prevDate.isNotEmpty()) {
                    requireView().findViewById<MaterialButton>(R.id.date_button).text = marker.prevDate
                }
            }
        }
    }

    /**
     * With forceScroll null, an event right of the centered cell is scrolled to directly;
     * otherwise the following cell is aligned with an offset equal to the right button's margin.
     * scrollToPosition then refines this onto the event after 50 ms in either case.
     */
    private fun focusEvent(
        event: EventInfo,
        adapter: TimelineAdapter,
        forceScroll: Boolean?
    ) {
        val targetPosition = TimelineTimeUtils.timeToPosition(event.event.startTime.time, adapter.itemCount, adapter.startTime)
        val shouldScroll = forceScroll ?: (targetPosition > findCenterPosition())
        if (shouldScroll) {
            scrollToPosition(targetPosition)
            updateForwardAlpha(event.event.id)
        } else {
            scrollToPosition(
                targetPosition + 1,
                true,
                requireView().findViewById<MaterialButton>(R.id.live_button_timeline_right).marginStart
            )
        }
        loadThumbnail(event)
    }

    /**
     * The event whose button spans the marker center in the centered cell, or null.
     */
    private fun getSelectedEvent(): EventInfo? {
        if (events.isNullOrEmpty()) return null
        return findEventAtPosition(findCenterPosition())?.first
    }

    /**
     * Pairs the idx-th row of the cell's nested list with the idx-th time-sorted event and returns
     * the first whose button spans the center, inclusive at both edges, together with its x. A
     * button at 500 with width 40 spans 500..540 and matches a center of 524.
     */
    private fun findEventAtPosition(position: Int): Pair<EventInfo, Int>? {
        val adapter = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter
        val layoutMgr = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).layoutManager
        val liveChild = layoutMgr?.findViewByPosition(position)
        val center = getPillCenterX()
        val window = TimelineTimeUtils.filterEventsInWindow(position, events, adapter.itemCount, adapter.startTime)
        if (window.isNullOrEmpty()) return null
        val eventsRecycle = liveChild?.findViewById<RecyclerView>(R.id.events_recycle)
        for (idx in window.indices) {
            val child = eventsRecycle?.layoutManager?.findViewByPosition(idx)
            val btn = child?.findViewById<View>(R.id.event_button)
            val x = getViewScreenX(btn)
            val w = btn?.width
            if (w != null && x <= center && w + x >= center) {
                return window[idx] to x
            }
        }
        return null
    }

    /**
     * A null view leaves the array at zeros, so callers receive 0 for views that are not laid out.
     */
    private fun getViewScreenX(view: View?): Int {
        val location = IntArray(2)
        view?.getLocationInWindow(location)
        return location[0]
    }

    private fun getPillCenterX(): Float {
        val ctx = context ?: return 0f
        return ctx.resources.displayMetrics.density * 24 / 2 + requireView().findViewById<ImageView>(R.id.timeline_center_marker).x
    }

    /**
     * With scroll false it only reports whether an event exists right (forward) or left (backward)
     * of the marker in that cell, which is how the seek buttons decide enablement.
     */
    private fun tryScrollToEvent(position: Int, forward: Boolean, scroll: Boolean = true): Boolean {
        val adapter = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter
        val window = TimelineTimeUtils.filterEventsInWindow(position, events, adapter.itemCount, adapter.startTime)
        if (window.isNullOrEmpty()) return false
        val scroller = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).layoutManager
        val live = scroller?.findViewByPosition(position)
        val center = getPillCenterX()
        val eventsList = live?.findViewById<RecyclerView>(R.id.events_recycle)
        return when { forward -> findEventRightOf(window, eventsList, center, scroll) else -> findEventLeftOf(window, eventsList, center, scroll) }
    }

    /**
     * Takes the first row whose left edge is right of the center; rows that are not laid out read
     * as x 0 and are skipped.
     */
    private fun findEventRightOf(window: List<EventInfo>, list: RecyclerView?, center: Float, moveRight: Boolean): Boolean {
        for (idx in window.indices) {
            val child = list?.layoutManager?.findViewByPosition(idx)
            val btn = child?.findViewById<View>(R.id.event_button)
            val x = getViewScreenX(btn)
            if (x > center) {
                if (moveRight) scrollToEvent(x, window[idx])
                return true
            }
        }
        return false
    }

    /**
     * Scans from the last row and takes the first whose right edge is left of the center, which is
     * the nearest one on the left.
     */
    private fun findEventLeftOf(window: List<EventInfo>, list: RecyclerView?, center: Float, moveLeft: Boolean): Boolean {
        for (idx in window.indices.reversed()) {
            val child = list?.layoutManager?.findViewByPosition(idx)
            val btn = child?.findViewById<View>(R.id.event_button)
            val x = getViewScreenX(btn)
            if (btn != null && btn.width + x < center) {
                if (moveLeft) scrollToEvent(x, window[idx])
                return true
            }
        }
        return false
    }

    /**
     * Forces state 1 so updateTransition's expand branch runs at the end, measuring the bounds
     * first if no touch has done so; animatePill still does nothing while touch is disabled.
     */
    private fun moveToLiveEdge() {
        timelineState = 1
        if (pillMaxX == null || pillMinX == null) measureTimelineBounds()
        animatePill(pillMaxX!! - pillMinX!!, true)
    }

    /**
     * Set by the deep-link path; updateTransition plays it once the expansion completes and then
     * clears it.
     */
    private var pendingFocusEvent: EventInfo? = null

    fun resetPlayState() {
        playState = 0
        requireView().findViewById<ImageView>(R.id.timeline_play_button).setImageResource(R.drawable.play_icon_blue)
    }

    private fun setupSeekButtons() {
        requireView().findViewById<ImageView>(R.id.timeline_forward_button).setOnClickListener { seekTimeline(true) }
        requireView().findViewById<ImageView>(R.id.timeline_backwards_button).setOnClickListener { seekTimeline(false) }
    }

    private fun setupMoreButton() {
        requireView().findViewById<LinearLayout>(R.id.timeline_more_layout).setOnClickListener {
            getSelectedEvent()?.let { showMoreMenu(it) }
                ?: showMessage(R.string.no_event_selected, DialogHelper2.ToastStyle.NEGATIVE)
        }
    }

    private fun setupBottomButtons() {
        requireView().findViewById<LinearLayout>(R.id.timeline_calendar_layout).setOnClickListener { openDatePicker() }
        requireView().findViewById<MaterialButton>(R.id.date_button).setOnClickListener { openDatePicker() }
    }

    /**
     * Offers the centered cell's time within nowMillis minus numberOfDays days up to nowMillis. A
     * day with events resolves its first event through onReturnEvent; a day without events resets
     * the selection and shows that day's 24-hour window, forced, aligned by margin instead of the
     * marker.
     */
    private fun openDatePicker() {
        val minDate = nowMillis - numberOfDays * 86400000L
        val selectedDate = getCenterDateMillis()
        DatePickerUtils.show(selectedDate, minDate, nowMillis, childFragmentManager) { newDate ->
            val adapter = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter
            val newDateCalendar = MyQUtils.calendarFromMillis(newDate)
            val dateInfo = findDateInfo(newDateCalendar)
            if (dateInfo != null) {
                val firstEventId = dateInfo.firstEventId
                if (firstEventId != null) {
                    // Characters other than letters and digits are stripped from the id before the
                    // request, so "ab-12" becomes "ab12".
                    eventsEngineViewModel.returnEvent(firstEventId.filter { it.isLetterOrDigit() })
                }
            } else {
                lastFocusedEvent = null
                currentEvent = null
                rangeStart = newDate
                rangeEnd = 86400000L + newDate
                adapter.updateRange(rangeStart, rangeEnd, true)
                val position = TimelineTimeUtils.timeToPosition(newDate, adapter.itemCount, adapter.startTime)
                scrollToPosition(position, false)
            }
        }
    }

    /**
     * First entry that falls on the same calendar day; null if no day matches or dates were never
     * loaded.
     */
    private fun findDateInfo(calendar: Calendar): EventsDateInfo? {
        return eventsDates?.firstOrNull { info ->
            val eventDateCalendar = MyQUtils.calendarFromMillis(info.date.time)
            TimelineTimeUtils.isSameDay(calendar, eventDateCalendar)
        }
    }

    /**
     * The first block saves the clip to the media store when a context and view model exist, then
     * looks up the saved file by event id; its result is handed to the second block. There a found
     * file is scanned to obtain a content URI for sharing, a null file shows the failure message,
     * and the saving flag is always cleared.
     */
    private fun shareTimelineEventLink(urlString: String, eventId: String) {
        lifecycleScope.executeAsyncTask({
            val ctx = context
            val viewModel = motionViewModel()
            if (ctx != null && viewModel != null) {
                viewModel.saveToMediaStore(urlString, ctx, eventId)
            }
            resolveVideoFile(eventId)
        }) { file -> val coroutineScope = this
            if (file != null && coroutineScope.isActive) {
                activity?.let { MediaScannerConnection.scanFile(it, arrayOf(file.absolutePath), null) { _, uri ->
                    shareVideo(urlString, uri)
                } }
            }
            myQBaseFragmentActivity.messageHelper?.dismissAllDialogs()
            if (file == null) showMessageOnUi(R.string.unable_to_share_clip, DialogHelper2.ToastStyle.NEGATIVE)
            setSavingInProgress(false)
        }
    }

    /**
     * On API 29 and later, one send intent carries both the video stream and the link text through
     * a system chooser. Below that, every app that accepts video gets a labeled intent, except
     * packages whose names match the excluded patterns, and apps that take only text get a link
     * intent, skipping any already offered video. Without a PackageManager a failure message is
     * shown.
     */
    private fun shareVideo(token: String, uri: Uri) {
        if (Build.VERSION.SDK_INT >= 29) {
            val intent = Intent()
            intent.run {
                action = "android.intent.action.SEND"
                type = "video/*"
                putExtra("android.intent.extra.STREAM", uri)
                putExtra("android.intent.extra.SUBJECT", getString(R.string.share_clip_subject))
                putExtra("android.intent.extra.TITLE", "myQ".replace(" ", "_"))
                putExtra("android.intent.extra.ORIGINATING_URI", token)
                putExtra("android.intent.extra.TEXT", token)
            }
            myQBaseFragmentActivity.messageHelper?.dismissAllDialogs()
            startActivity(Intent.createChooser(intent, "myQ".replace(" ", "_")))
            return
        }
        val pm = activity?.packageManager
        val videoIntent = ArrayList<LabeledIntent>()
        val blacklist = ArrayList<String>()
        val intent = Intent("android.intent.action.SEND")
        intent.type = "video/*"
        if (pm != null) {
            for (r in pm.queryIntentActivities(intent, 0)) {
                val className = r.activityInfo.name
                val pkgName = r.activityInfo.packageName
                if (pkgName.contains("email") || pkgName.contains("com.google.android.gm") || pkgName.contains("com.google.android.apps.docs")) continue
                val dupe = Intent("android.intent.action.SEND")
                dupe.component = ComponentName(pkgName, className)
                dupe.type = "video/*"
                dupe.putExtra("android.intent.extra.TITLE", "myQ".replace(" ", "_"))
                dupe.putExtra("android.intent.extra.SUBJECT", getString(R.string.share_clip_subject))
                dupe.putExtra("android.intent.extra.STREAM", uri)
                videoIntent.add(LabeledIntent(dupe, pkgName, r.loadLabel(pm), r.icon))
                blacklist.add(pkgName)
            }
            val textIntent = Intent("android.intent.action.SEND")
            textIntent.type = "text/plain"
            for (r in pm.queryIntentActivities(textIntent, 0)) {
                val className = r.activityInfo.name
                val pkgName = r.activityInfo.packageName
                if (pkgName.contains("com.google.android.apps.docs")) continue
                // Packages matching this name pattern are left out unless they are this app
                // itself.
                if (pkgName.contains("com.tendinsights") && pkgName != activity?.applicationContext?.packageName) continue
                if (blacklist.contains(pkgName)) continue
                val dupe = Intent("android.intent.action.SEND")
                dupe.component = ComponentName(pkgName, className)
                dupe.type = "text/plain"
                dupe.putExtra("android.intent.extra.TITLE", "myQ".replace(" ", "_"))
                dupe.putExtra("android.intent.extra.SUBJECT", getString(R.string.share_clip_subject))
                dupe.putExtra("android.intent.extra.TEXT", token)
                videoIntent.add(LabeledIntent(dupe, pkgName, r.loadLabel(pm), r.icon))
            }
            val extras = videoIntent.toTypedArray()
            val share = Intent()
            share.action = "android.intent.action.SEND"
            // The chooser wraps an empty send intent and lists the prepared per-app intents as
            // initial choices.
            val chooser = Intent.createChooser(share, getString(R.string.gdpr_app_chooser))
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", extras)
            myQBaseFragmentActivity.messageHelper?.dismissAllDialogs()
            startActivity(chooser)
        } else {
            myQBaseFragmentActivity.messageHelper?.dismissAllDialogs()
            showMessageOnUi(R.string.unable_to_share_clip, DialogHelper2.ToastStyle.NEGATIVE)
        }
    }

    /**
     * Only requests the URL; the download itself starts in onUrlReturned.
     */
    private fun onDownloadMenuClick(info: EventInfo) {
        currentEvent = info
        eventsEngineViewModel.getShareCodeUrl(info.event.id)
        downloadPending = true
    }

    /**
     * Toggles the flag through the view model and on the local copy, then relabels the menu item
     * and shows a message for the new state.
     */
    private fun onFavoriteClick(info: EventInfo, favoriteMenuView: TextView) {
        val isFavorite = info.event.isFavorite
        eventsEngineViewModel.setFavorite(info.event.id, !isFavorite)
        val index = events?.indexOf(info)
        if (index != null) {
            events?.get(index)?.event?.setFavorite(!isFavorite)
        }
        if (isFavorite) {
            favoriteMenuView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star_empty, 0, 0, 0)
            favoriteMenuView.setText(R.string.Favorite)
            showMessage(R.string.remove_favorite, DialogHelper2.ToastStyle.POSITIVE)
        } else {
            favoriteMenuView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star_filled, 0, 0, 0)
            favoriteMenuView.setText(R.string.RemoveFavorite)
            showMessage(R.string.add_favorite, DialogHelper2.ToastStyle.POSITIVE)
        }
    }

    private fun onDeleteMenuClick(dialog: Dialog, info: EventInfo) {
        dialog.dismiss()
        confirmDelete(info)
    }

    /**
     * Without a message helper nothing is shown and nothing is deleted; otherwise the delete runs
     * only when the confirm button is pressed.
     */
    private fun confirmDelete(eventInfo: EventInfo) {
        val helper = myQBaseFragmentActivity.messageHelper
        if (helper != null) {
            val title = getString(R.string.AreYouSure)
            val message = getString(R.string.remove_clip)
            val cancel = getString(R.string.Cancel)
            val confirm = getString(R.string.Remove)
            helper.showTextDialog(title, message, cancel, confirm, null) { _, _ ->
                deleteEvent(eventInfo)
            }
        }
    }

    /**
     * Removes the event remotely and from the local list, then forces a full redraw so its cell
     * empties.
     */
    private fun deleteEvent(eventInfo: EventInfo) {
        eventsEngineViewModel.removeEvent(eventInfo.event.id)
        val index = events?.indexOf(eventInfo)
        if (index != null) {
            events?.removeAt(index)
        }
        events?.let {
            val adapter = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter
            adapter.setEvents(it, true)
        }
        showMessage(R.string.clip_deleted)
    }

    /**
     * The dialog cannot be cancelled by tapping outside it; the close and delete items dismiss it,
     * while favorite and download leave it open. It is shown only when it has a window.
     */
    private fun showMoreMenu(eventInfo: EventInfo) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.timeline_more_custom_dialog)
        val btnClose         = dialog.findViewById<TextView>(R.id.menu_exit)
        val downloadMenuView = dialog.findViewById<TextView>(R.id.menu_download)
        val favoriteMenuView = dialog.findViewById<TextView>(R.id.menu_favorite)
        val deleteMenuView   = dialog.findViewById<TextView>(R.id.menu_delete)
        if (eventInfo.event.isFavorite) {
            favoriteMenuView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star_filled, 0, 0, 0)
            favoriteMenuView.setText(R.string.RemoveFavorite)
        }
        btnClose.setOnClickListener { dialog.dismiss() }
        favoriteMenuView.setOnClickListener { onFavoriteClick(eventInfo, favoriteMenuView) }
        deleteMenuView.setOnClickListener { onDeleteMenuClick(dialog, eventInfo) }
        downloadMenuView.setOnClickListener { onDownloadMenuClick(eventInfo) }
        dialog.setCancelable(false)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.show()
        }
    }

    private fun playSelectedEvent() {
        val selected = getSelectedEvent()
        selected?.let { playEvent(it); return }
        showMessage(R.string.no_event_selected, DialogHelper2.ToastStyle.NEGATIVE)
    }

    /**
     * Records the event as current; playState changes later, when the activity calls
     * onEventPlayStarted or setPlayingState.
     */
    private fun playEvent(eventInfo: EventInfo) {
        (activity as VideoActivity).playEvent(eventInfo.event.id)
        currentEvent = eventInfo
    }

    /**
     * Any seek clears the current event and stops playback, whether or not the seek finds a
     * target.
     */
    private fun seekTimeline(forward: Boolean) {
        seekToAdjacentEvent(forward)
        currentEvent = null
        (activity as VideoActivity).stopPlayback()
    }

    /**
     * Tries, in order: an event in the centered cell, any loaded event inside the adapter's range,
     * the view model's next or previous event after lastFocusedEvent, and finally a jump by date.
     * With no events loaded, only the backward button is refreshed.
     */
    private fun seekToAdjacentEvent(forward: Boolean) {
        val position = findCenterPosition()
        if (events.isNullOrEmpty()) {
            updateBackwardButton(position)
            return
        }
        if (tryScrollToEvent(position, forward) || jumpToLoadedEvent(position, forward)) return
        val lastFocused = lastFocusedEvent
        if (lastFocused != null) {
            forwardDirection = forward
            if (forward) {
                eventsEngineViewModel.loadNext(lastFocused.event.id) { info ->
                    if (info != null) {
                        navigateToEvent(info)
                    } else {
                        setButtonEnabled(false, requireView().findViewById<ImageView>(R.id.timeline_forward_button))
                    }
                }
            } else {
                eventsEngineViewModel.loadPrevious(lastFocused.event.id) { info ->
                    if (info != null && info.event.startTime.time > nowMillis - numberOfDays * 86400000L) {
                        navigateToEvent(info)
                    } else {
                        scrollAnchorEvent = lastFocused
                        setButtonEnabled(false, requireView().findViewById<ImageView>(R.id.timeline_backwards_button))
                    }
                }
            }
        } else {
            seekToNextDate(forward)
        }
    }

    // Scrolls to the closest loaded event before or after the given position
    private fun jumpToLoadedEvent(position: Int, forward: Boolean): Boolean {
        // Candidates are limited to cells inside the adapter's loaded range. Forward takes the
        // first candidate in list order, backward the last, and backward alignment uses the
        // following cell with the margin offset, as focusEvent does.
        val adapter = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter
        val candidates = events?.filter { info ->
            val eventPosition = TimelineTimeUtils.timeToPosition(info.event.startTime.time, adapter.itemCount, adapter.startTime)
            eventPosition in adapter.rangeStart..adapter.rangeEnd &&
                    (forward && eventPosition > position || !forward && eventPosition < position)
        }
        if (candidates.isNullOrEmpty()) return false
        val eventInfo = if (forward) candidates.first() else candidates.last()
        val eventPosition = TimelineTimeUtils.timeToPosition(eventInfo.event.startTime.time, adapter.itemCount, adapter.startTime)
        if (forward) {
            scrollToPosition(eventPosition)
            updateForwardAlpha(eventInfo.event.id)
        } else {
            scrollToPosition(
                eventPosition + 1,
                true,
                requireView().findViewById<MaterialButton>(R.id.live_button_timeline_right).marginStart
            )
        }
        loadThumbnail(eventInfo)
        return true
    }

    /**
     * A loaded event moves the matching range edge to its time and is scrolled to using the
     * direction's alignment. An unloaded one gets a 3-hour window on the side of travel (backward
     * when no direction is set) and waits in pendingEvent for onEventsLoaded. The adapter range
     * only grows here, since no force flag is passed.
     */
    private fun navigateToEvent(eventInfo: EventInfo) {
        val adapter = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter
        val time = eventInfo.event.startTime.time
        val position = TimelineTimeUtils.timeToPosition(time, adapter.itemCount, adapter.startTime)
        val loaded = events?.firstOrNull { it.event.id == eventInfo.event.id }
        if (loaded != null) {
            if (forwardDirection == true) {
                rangeEnd = time
                scrollToPosition(position)
                updateForwardAlpha(eventInfo.event.id)
            } else if (forwardDirection == false) {
                rangeStart = time
                scrollToPosition(
                    position + 1,
                    true,
                    requireView().findViewById<MaterialButton>(R.id.live_button_timeline_right).marginStart
                )
            }
            loadThumbnail(eventInfo)
        } else {
            rangeStart = if (forwardDirection == true) time else time - 10800000L
            rangeEnd = if (forwardDirection == true) 10800000L + time else time
            pendingEvent = eventInfo
            eventsEngineViewModel.loadForTimeRange(rangeStart, time, rangeEnd)
        }
        adapter.updateRange(rangeStart, rangeEnd)
    }

    /**
     * When the marker is right of the newest event's cell, the newest event is brought back into
     * view instead of jumping by date.
     */
    private fun seekToNextDate(forward: Boolean) {
        if (events.isNullOrEmpty()) return
        val position = findCenterPosition()
        events?.last()?.let { latest ->
            val newestIndex = focusedIndex
            if (newestIndex != null && position > newestIndex) {
                focusEvent(latest, requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter, false)
                return
            }
            if (forward) jumpToNextDate(position) else jumpToPreviousDate(position)
        }
    }

    /**
     * Scans eventsDates from its end and asks for the first event of the first day whose cell lies
     * right of the position; when none does, the forward button is disabled.
     */
    private fun jumpToNextDate(position: Int) {
        val dates = eventsDates
        if (dates != null) {
            val adapter = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter
            for (info in dates.reversed()) {
                val time = info.date?.time
                if (time != null && TimelineTimeUtils.timeToPosition(time, adapter.itemCount, adapter.startTime) > position) {
                    forwardDirection = true
                    info.firstEventId?.let { eventsEngineViewModel.returnEvent(it) }
                    return
                }
            }
        }
        setButtonEnabled(false, requireView().findViewById<ImageView>(R.id.timeline_forward_button))
    }

    /**
     * Mirror of jumpToNextDate: scans from the start for a day whose cell lies left of the
     * position and asks for its last event.
     */
    private fun jumpToPreviousDate(position: Int) {
        val dates = eventsDates
        if (dates != null) {
            val adapter = requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).adapter as TimelineAdapter
            for (info in dates) {
                val time = info.date?.time
                if (time != null && TimelineTimeUtils.timeToPosition(time, adapter.itemCount, adapter.startTime) < position) {
                    forwardDirection = false
                    info.lastEventId?.let { eventsEngineViewModel.returnEvent(it) }
                    return
                }
            }
        }
        setButtonEnabled(false, requireView().findViewById<ImageView>(R.id.timeline_backwards_button))
    }

    /**
     * Skipped during programmatic scrolls and while a deep-linked event is starting. Otherwise it
     * loads the thumbnail of a newly centered event and stops playback once the marker leaves the
     * playing event.
     */
    private fun onSelectedEventChanged(selected: EventInfo?) {
        if (timelineScrollPending || suppressAutoAdvance) return
        if (selected != null && selected != lastThumbnailEvent) {
            loadThumbnail(selected)
        }
        val playing = currentEvent
        if (playing != null && selected != playing) {
            currentEvent = null
            (activity as VideoActivity).stopPlayback()
        }
    }

    /**
     * The pause icon is shown only when the event under the marker has the given id.
     */
    fun onEventPlayStarted(eventId: String = "") {
        playState = 1
        suppressAutoAdvance = false
        if (getSelectedEvent()?.event?.id == eventId) requireView().findViewById<ImageView>(R.id.timeline_play_button).setImageResource(R.drawable.pause_icon_blue)
    }

    fun showPlayIcon() {
        playState = 0
        requireView().findViewById<ImageView>(R.id.timeline_play_button).setImageResource(R.drawable.play_icon_blue)
    }

    fun setPlayingState(playing: Boolean) {
        if (playing) {
            playState = 1
            requireView().findViewById<ImageView>(R.id.timeline_play_button).setImageResource(R.drawable.pause_icon_blue)
        } else {
            playState = 2
            requireView().findViewById<ImageView>(R.id.timeline_play_button).setImageResource(R.drawable.play_icon_blue)
        }
    }

    /**
     * Without a given fraction the pill's current fraction is used, and 0 (collapsed look) before
     * the bounds are measured.
     */
    fun setLiveMode(liveMode: Boolean, fraction: Float?) {
        this.liveMode = liveMode
        val progress = fraction ?: getPillFraction()
        if (progress != null) {
            updateLiveButtonIcons(progress)
        } else {
            updateLiveButtonIcons(0f)
        }
    }

    /**
     * Pausing updates the icon and tells the activity to stop. Resuming plays the centered event
     * instead when it differs from the current one, returning before the activity is told to
     * resume.
     */
    private fun togglePlayback(playing: Boolean) {
        if (playing) {
            setPausedIfPlaying()
        } else {
            val selected = getSelectedEvent()
            if (selected != null && selected.event.id != currentEvent?.event?.id) {
                playEvent(selected)
                return
            }
            onEventPlayStarted()
        }
        (activity as VideoActivity).setPlaybackPlaying(!playing)
    }

    /**
     * Filters the engine to this camera by the serial suffix of deviceId, passed both in the
     * options map, nested under the "sped" key, and as the single entry of the "devices" set.
     */
    private fun setupEventsFilter() {
        val options = HashMap<String, String>()
        val filter = HashMap<String, Any>()
        val ids = HashSet<String>()
        val id = CameraDevice.getSerialSuffix(deviceId)
        ids.add(id)
        options["deviceId"] = id
        filter["sped"] = options
        filter["devices"] = ids
        eventsEngineViewModel.setFilter(options as Map<Any, Any>, filter as Map<Any, Any>) { _, _ -> }
    }

    private fun hideFilterLayout() { requireView().findViewById<LinearLayout>(R.id.timeline_filter_layout).visibility = View.GONE }

    /**
     * Runs on its own thread; every message it shows goes through showMessageOnUi.
     */
    private fun saveVideoToGallery(videoURL: String) {
        val thread = Thread({ downloadAndSave(videoURL) }, "SaveVideoToGalleryThread")
        thread.start()
    }

    /**
     * On API 29 and later, a null media-store result is a failure. On older levels success is
     * reported later through scanCompleted, and only a false return from downloadVideo fails here.
     * The saving flag is cleared only when a view model was found.
     */
    private fun downloadAndSave(videoURL: String) {
        showMessageOnUi(R.string.downloading)
        if (motionViewModel() != null) {
            val viewModel = motionViewModel() as MotionEventsViewModel
            if (Build.VERSION.SDK_INT >= 29) {
                val savedVideo = context?.let { viewModel.saveToMediaStore(videoURL, it) }
                if (savedVideo != null) {
                    showSaveResult(true)
                } else {
                    showSaveResult(false)
                }
            } else if (!viewModel.downloadVideo(videoURL, this)) {
                showSaveResult(false)
            }
            savingInProgress = false
        } else {
            showSaveResult(false)
        }
    }

    /**
     * Looks for a file named after the id in a fixed folder at the external storage root; any
     * exception is logged and gives null.
     */
    private fun findVideoInStorage(id: String): File? {
        try {
            val suffix = "myQ".replace(" ", "_")
            val folder = File(Environment.getExternalStorageDirectory(), suffix)
            if (!folder.exists()) return null
            val file = File(folder, id)
            return if (file.exists()) file else null
        } catch (e: Exception) {
            Logger.errorObject(this, e.toString())
        }
        return null
    }

    /**
     * Queries the whole external video collection and scans it for a display name equal to id,
     * building a File from the stored path. A path that URI.create rejects, such as one containing
     * a space, throws and ends in the catch, returning null.
     */
    private fun findVideoInMediaStore(id: String): File? {
        try {
            val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val cursor: Cursor = context?.contentResolver?.query(collection, null, null, null, null) ?: return null
            cursor.use {
                val pathCol = it.getColumnIndexOrThrow("_data")
                val nameCol = it.getColumnIndexOrThrow("_display_name")
                while (it.moveToNext()) {
                    val path: String = it.getString(pathCol)
                    val name: String = it.getString(nameCol)
                    if (name == id) {
                        val uri = URI.create(path)
                        val match = File(uri.path)
                        return match
                    }
                }
            }
        } catch (e: Exception) {
            val result = Log.getStackTraceString(e)
            Logger.errorObject(this, result)
            return null
        }
        return null
    }

    private fun resolveVideoFile(id: String): File? {
        return when { Build.VERSION.SDK_INT >= 29 -> findVideoInMediaStore(id)
            else -> findVideoInStorage(id)
        }
    }

    private fun motionViewModel(): MotionEventsViewModel? =
        if (activity is VideoActivity) {
            (activity as VideoActivity).getMotionEventsViewModel()
        } else {
            null
        }

    fun setSavingInProgress(inProgress: Boolean) {
        savingInProgress = inProgress
    }

    /**
     * 1 saves to the gallery, 2 shares; any other value does nothing.
     */
    private fun handleDownloadAction(type: Int, videoURL: String, eventId: String) {
        when (type) {
            1 -> saveVideoToGallery(videoURL)
            2 -> shareTimelineEventLink(videoURL, eventId)
        }
    }

    private fun showSaveResult(success: Boolean) {
        (activity as FragmentActivity).runOnUiThread { dismissMessageOnUi() }
        when (success) {
            true -> showMessageOnUi(R.string.clip_saved_to_gallery)
            false -> showMessageOnUi(R.string.download_failed, DialogHelper2.ToastStyle.NEGATIVE)
        }
    }

    private fun dismissMessageOnUi() { myQBaseFragmentActivity.messageHelper?.dismissAllDialogs() }

    private fun showMessage(textRes: Int, style: DialogHelper2.ToastStyle = DialogHelper2.ToastStyle.POSITIVE) {
        val activity = activity
        if (activity != null) {
            (activity as BaseActivity).messageHelper.showCustomToast(context, getString(textRes), 1, style)
        }
    }

    /**
     * Posts to the UI thread so background threads, such as the save thread, can show messages.
     */
    private fun showMessageOnUi(textRes: Int, style: DialogHelper2.ToastStyle = DialogHelper2.ToastStyle.POSITIVE) {
        if (activity != null) {
            (activity as FragmentActivity).runOnUiThread { showMessage(textRes, style) }
        }
    }

    /**
     * A request made while another save or share is running is dropped without a message.
     */
    private fun startDownload(videoURL: String, eventId: String) {
        if (!savingInProgress) {
            savingInProgress = true
            myQBaseFragmentActivity.messageHelper?.showLoading()
            requestDownload(1, videoURL, eventId)
        }
    }

    private fun startShare(videoURL: String, eventId: String) {
        if (!savingInProgress) {
            savingInProgress = true
            myQBaseFragmentActivity.messageHelper?.showLoading()
            requestDownload(2, videoURL, eventId)
        }
    }

    /**
     * On API 29 and later the action runs at once. Below that, the flag and dialogs are cleared
     * and a retry callback is handed to the activity; when the activity calls onRetry, it shows
     * loading, sets the flag again and runs the same action.
     */
    private fun requestDownload(type: Int, videoURL: String, eventId: String) {
        when {
            Build.VERSION.SDK_INT >= 29 -> handleDownloadAction(type, videoURL, eventId)
            else -> {
                savingInProgress = false
                myQBaseFragmentActivity.messageHelper?.dismissAllDialogs()
                (activity as VideoActivity).setPendingShareCallback(object : RetryCallback {
                    override fun onRetry() {
                        myQBaseFragmentActivity.messageHelper?.showLoading()
                        setSavingInProgress(true)
                        handleDownloadAction(type, videoURL, eventId)
                    }
                })
            }
        }
    }

    /**
     * For positions above 0, places the cell's left edge at the marker center (or at twice the
     * right button's margin) plus offset, then refines onto an event after 50 ms so the layout has
     * settled. With the center at 524 and offset 16 the cell starts at 540. Position 0 or less
     * simply scrolls to the start.
     */
    private fun scrollToPosition(position: Int, alignToPill: Boolean = true, offset: Int = 0) {
        when {
            position > 0 -> context?.let { ctx ->
                val pillCenter = requireView().findViewById<ImageView>(R.id.timeline_center_marker).x + ctx.resources.displayMetrics.density * 24 / 2
                val base = when (alignToPill) {
                    true -> pillCenter.toInt()
                    else -> requireView().findViewById<MaterialButton>(R.id.live_button_timeline_right).marginStart * 2
                }
                (requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, base + offset)
                Handler(Looper.getMainLooper()).postDelayed({ scrollAfterDelay(offset, position) }, 50L)
            }
            else -> requireView().findViewById<RecyclerView>(R.id.timeline_recycler_view).scrollToPosition(0)
        }
    }

    /**
     * Offset 0 comes from forward alignment and snaps to the first event right of the marker in
     * that cell. A non-zero offset comes from backward alignment at position + 1, so the preceding
     * cell is examined: an event under the marker is centered, otherwise the nearest event left of
     * it is.
     */
    private fun scrollAfterDelay(offset: Int, position: Int) {
        when (offset) {
            0 -> tryScrollToEvent(position, true)
            else -> {
                with(position - 1) {
                    val match = findEventAtPosition(this)
                    when {
                        match == null -> tryScrollToEvent(this, false)
                        else -> scrollToEvent(match.second, match.first)
                    }
                }
            }
        }
    }

    interface RetryCallback { fun onRetry() }

    // Returns the local video file to share, downloading it first when it is not present yet
    private fun loadShareFile(id: String, eventVideoUrl: String): File? {
        // The file is named motion_<id>.mp4. On Q and later the clip is saved and then looked up
        // again; below that downloadFile's result is used, and the result is null without a view
        // model.
        val fName = "motion_${id}.mp4"
        var result = resolveVideoFile(fName)

        if (result == null) {
            showMessage(R.string.downloading)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                context?.let {
                    motionViewModel()?.saveToMediaStore(eventVideoUrl, it, fName)
                }
                result = resolveVideoFile(fName)
            } else {
                result = motionViewModel()?.downloadFile(fName, eventVideoUrl)
            }
        }

        return result
    }
}
