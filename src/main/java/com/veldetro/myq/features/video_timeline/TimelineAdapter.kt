/*
 * Lays out a fixed number of 10-minute cells ending just after now, each showing a tick, an
 * optional hour label and a nested list of the events that start in that cell. Cell times come
 * from startTime, set once on the first updateRange or view-holder creation, through
 * TimelineTimeUtils. The fragment pushes events with setEvents and the loaded window with
 * updateRange; in return the adapter reports date labels, event taps and, once per updateRange,
 * when scrolling nears an edge of the loaded range so the fragment can load more.
 */
package com.veldetro.myq.features.video_timeline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.renriza.mobilesdk.EventInfo
import myq.sdk.common.misc.MyQUtils
import java.util.Calendar
import java.util.Locale

class TimelineAdapter(
    numberOfDays: Int,
    val notificationId: String,
    eventList: List<EventInfo>?,
    timelineAdapterListener: TimelineAdapterListener
) : RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder>() {

    /**
     * One day gives 1 * 144 + 10 + 5 = 159 cells, and seven days give 1023.
     */
    private val itemCount = numberOfDays * COUNT_NUMBER_OF_SEGMENTS_ONE_DAY + HIDDEN_CELLS + DAY_OFFSET_CELLS

    data class TimelineCellDetails(
        val position: Int,
        val width: Int,
        val x: Int,
        val prevDate: String,
        val nextDate: String
    )

    /**
     * Right-edge reference time: the next 10-minute boundary plus 50 minutes. Cell p starts 10 *
     * (itemCount - p + 1) minutes before it.
     */
    var startTime: Long = 0
        private set
    /**
     * Previous bound position; binding a lower position counts as scrolling back.
     */
    private var _lastPosition = itemCount
    /**
     * Loaded window as cell positions; both start at itemCount until the first updateRange.
     */
    var rangeStart: Int = itemCount
        private set
    var rangeEnd: Int = itemCount
        private set
    private var _isScrollingBack: Boolean = true
    /**
     * Armed by updateRange and disarmed when onDirectionChanged fires, so each range update
     * triggers at most one more load.
     */
    private var _pendingUpdate: Boolean = false

    private var _events: List<EventInfo>? = eventList

    /**
     * Last bound midnight cell with its day labels; the fragment reads it for the date button and
     * clears it once the cell leaves the screen.
     */
    var cellDetails: TimelineCellDetails? = null

    var listener: TimelineAdapterListener = timelineAdapterListener
        private set

    interface TimelineAdapterListener {
        fun onDateSelected(date: String?)
        fun onDirectionChanged(isScrollingBack: Boolean)
        fun onPositionChanged(direction: Int)
        fun onEventSelected(eventInfo: EventInfo, cellPosition: Int)
    }

    inner class TimelineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val hourText: TextView = view.findViewById(R.id.timeline_hour_txt)
        val eventsRecycler: RecyclerView = view.findViewById(R.id.events_recycle)
        val longBar: ImageView = view.findViewById(R.id.timeline_long)
        val shortBar: ImageView = view.findViewById(R.id.timeline_short)
        val view: ConstraintLayout = view.findViewById(R.id.carouselConstraintLayout1)
    }

    /**
     * 0 days back gives Today, 1 Yesterday, 2 to 6 the weekday name, and anything else
     * month/day/two-digit year, counted from startTime's day.
     */
    private fun formatLabel(context: Context, date: Calendar): String {
        return when (TimelineTimeUtils.dayOffset(date, startTime)) {
            0 -> context.getString(R.string.Today)
            1 -> context.getString(R.string.Yesterday)
            2, 3, 4, 5, 6 ->
                date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
            else -> "${date[Calendar.MONTH] + 1}/${date[Calendar.DAY_OF_MONTH]}/${date[Calendar.YEAR] % 100}"
        }
    }

    private fun getViewLocationX(view: ImageView?): Int {
        val location = IntArray(2)
        view?.getLocationInWindow(location)
        return location[0]
    }

    /**
     * Duration is in seconds. Only hour-of-day values are compared: an event from 10:55 lasting
     * 600 seconds ends at 11:05 and gives true.
     */
    private fun spansMultipleHours(info: EventInfo): Boolean {
        val start = info.event.startTime.time
        val end = start + info.event.duration * 1000
        val startHour = MyQUtils.calendarFromMillis(start).get(Calendar.HOUR_OF_DAY)
        val endHour = MyQUtils.calendarFromMillis(end).get(Calendar.HOUR_OF_DAY)
        return endHour > startHour
    }

    private fun announceDate(context: Context, visibleItemTime: Calendar) {
        listener.onDateSelected(formatLabel(context, visibleItemTime))
    }

    override fun getItemCount(): Int {
        return itemCount
    }

    /**
     * Everything is reset to hidden first because holders are recycled and would otherwise keep
     * the previous cell's bars.
     */
    override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
        holder.eventsRecycler.visibility = View.GONE
        holder.longBar.visibility = View.GONE
        holder.shortBar.visibility = View.GONE

        val visibleItemTime = TimelineTimeUtils.calendarAt(position, itemCount, startTime)
        // Marks the last cell of each hour: a cell starting at 13:50 gives 50 / 10 = 5 and is
        // labeled formatHour(14), "2pm".
        val isHourBoundary = visibleItemTime[Calendar.MINUTE] / 10 == HOURLY_MARKER_MINUTE_TENS

        val filteredEventsForCurrentTimePeriod =
            _events?.let { TimelineTimeUtils.filterEventsInWindow(position, it, itemCount, startTime) }
        var isEventAtBoundary = false

        if (!filteredEventsForCurrentTimePeriod.isNullOrEmpty()) {
            // When the boundary cell's first event runs into the next hour, the label and long bar
            // are hidden so they do not overlap it; the fragment then finds no tick in that cell.
            isEventAtBoundary = isHourBoundary && spansMultipleHours(filteredEventsForCurrentTimePeriod[0])
            holder.eventsRecycler.visibility = View.VISIBLE
            // A new nested adapter is created on every bind; taps and reported positions are
            // forwarded to the listener, and a null event is ignored.
            val adapter = EventTimelineAdapter(
                filteredEventsForCurrentTimePeriod,
                notificationId,
                isEventAtBoundary,
                object : EventTimelineAdapter.OnEventItemListener {
                    override fun onEventClicked(eventInfo: EventInfo?, cellPosition: Int) {
                        listener.onEventSelected(eventInfo ?: return, cellPosition)
                    }

                    override fun onPositionReported(direction: Int) {
                        listener.onPositionChanged(direction)
                    }
                })
            holder.eventsRecycler.adapter = adapter
        }

        var hourLabel = ""
        if (isHourBoundary) {
            if (isEventAtBoundary) {
                holder.hourText.visibility = View.GONE
                holder.longBar.visibility = View.GONE
            } else {
                holder.hourText.visibility = View.VISIBLE
                hourLabel = TimelineTimeUtils.formatHour(visibleItemTime[Calendar.HOUR_OF_DAY] + 1)
                holder.hourText.text = hourLabel
                holder.longBar.visibility = View.VISIBLE
            }
            holder.shortBar.visibility = View.GONE
        } else {
            holder.hourText.visibility = View.INVISIBLE
            holder.longBar.visibility = View.GONE
            holder.shortBar.visibility = View.VISIBLE
        }

        // Posted so it runs after layout, when width and window x are real. A midnight cell stores
        // its record; other cells announce their date only while no record exists.
        holder.view.post {
            if (hourLabel == "12am") {
                cellDetails = TimelineCellDetails(
                    position,
                    holder.view.width,
                    getViewLocationX(holder.longBar),
                    formatLabel(holder.view.context, visibleItemTime),
                    TimelineTimeUtils.nextDay(visibleItemTime)?.let { formatLabel(holder.view.context, it) } ?: ""
                )
            } else if (cellDetails == null) {
                announceDate(holder.view.context, visibleItemTime)
            }
        }

        _isScrollingBack = position < _lastPosition
        _lastPosition = position

        // Rearming is limited to within 18 cells of the range edge in the scroll direction, and
        // forward loads are not triggered in the last 18 cells. With rangeStart 94, scrolling back
        // and binding 112 gives 112 - 94 = 18 and fires.
        val scrollingBackAndNearRangeStart = _isScrollingBack && position - rangeStart <= NUM_CELLS_FROM_RANGE
        val scrollingForwardAndNearRangeEnd = !_isScrollingBack && rangeEnd - position <= NUM_CELLS_FROM_RANGE
        val tooCloseToTimelineEnd = position > itemCount - NUM_CELLS_FROM_RANGE

        if (_pendingUpdate && (scrollingBackAndNearRangeStart || scrollingForwardAndNearRangeEnd && !tooCloseToTimelineEnd)) {
            _pendingUpdate = false
            listener.onDirectionChanged(_isScrollingBack)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.timeline_item, parent, false)
        // Same lazy initialization as updateRange, whichever runs first.
        if (startTime == 0L)
            startTime = TimelineTimeUtils.roundUpToTenMinutes() + 50 * MIN_TO_MILLI
        return TimelineViewHolder(view)
    }

    /**
     * Without forceUpdate the new list only appears as cells are rebound.
     */
    fun setEvents(events: List<EventInfo>, forceUpdate: Boolean) {
        _events = events
        if (forceUpdate) {
            notifyDataSetChanged()
        }
    }

    /**
     * Converts both ends to positions and only widens the range unless forced. At a time exactly
     * on a 10-minute boundary with one day, a window of now - 10 h..now gives start 159 - 65 = 94
     * and end 159 - 5 = 154; the end stays 159 because 154 is not larger.
     */
    fun updateRange(start: Long, end: Long, forceUpdate: Boolean = false) {
        if (startTime == 0L) {
            startTime = TimelineTimeUtils.roundUpToTenMinutes() + 50 * MIN_TO_MILLI
        }

        val startPos = TimelineTimeUtils.timeToPosition(start, itemCount, startTime)
        val endPos = TimelineTimeUtils.timeToPosition(end, itemCount, startTime)

        if (startPos < rangeStart || forceUpdate) {
            rangeStart = startPos
        }
        if (endPos > rangeEnd || forceUpdate) {
            rangeEnd = endPos
        }

        _pendingUpdate = true
    }

    companion object {
        const val MIN_TO_MILLI = 60000 // 1 minute
        const val HOUR_TO_MILLI = 3600000 // 3600 seconds
        const val COUNT_NUMBER_OF_SEGMENTS_ONE_DAY = 144 // Number of 10-min segments in 24 hours
        const val HIDDEN_CELLS = 10
        const val DAY_OFFSET_CELLS = 5
        const val HOURLY_MARKER_MINUTE_TENS = 5 // Because 1 cell = 10 minutes
        const val NUM_CELLS_FROM_RANGE = 18 // Early update trigger
    }
}
