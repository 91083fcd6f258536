/*
 * Shows a list of EventInfo entries as timeline buttons whose width, colour, icon and label depend
 * on the event's category, with motion events sized by their duration. onBindViewHolder picks the
 * category, styles the button through setLayout and wires the click handler. When a bound event's
 * id equals notificationId, the adapter reports that button's x position in the window to the
 * OnEventItemListener once layout has run. Clicks report the event and the same window x, so the
 * listener can work out where the tapped item sits. Only the last row can show an hour label, and
 * only when showLatestTime is set.
 */
package com.veldetro.myq.features.video_timeline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.renriza.mobilesdk.EventInfo
import java.util.Calendar
import myq.sdk.common.misc.MyQUtils

class EventTimelineAdapter(
    private val events: List<EventInfo>,
    private val notificationId: String,
    private val showLatestTime: Boolean,
    private var onEventItemListener: OnEventItemListener
) :
    RecyclerView.Adapter<EventTimelineAdapter.EventViewHolder>() {
    /**
     * Widths are given in dp and scaled by screen density, so 165 at density 2.0 sets 330 px. A
     * null icon or string clears the button's icon or text.
     */
    private fun setLayout(view: Button, width: Int, @ColorRes colorRes: Int, @DrawableRes icon: Int?, @StringRes stringRes: Int?) {
        val context = view.context
        val scale = context.resources.displayMetrics.density
        view.layoutParams.width = (width * scale).toInt()
        view.setBackgroundColor(ContextCompat.getColor(context, colorRes))
        view.setCompoundDrawablesWithIntrinsicBounds(icon?.let { ContextCompat.getDrawable(context, it) }, null, null, null)
        view.text = stringRes?.let { context.getString(it) } ?: ""
    }

    override fun getItemCount(): Int {
        return events.size
    }

    /**
     * Checks run in order, so a delivery wins over any door flags. Both door flags give
     * DOOR_OPEN_CLOSED, one flag gives DOOR_OPEN or DOOR_CLOSED, and neither gives MOTION.
     */
    private fun getCategoryForEvent(eventInfo: EventInfo): Int {
        return when {
            eventInfo.hasDelivery() -> KEY_DELIVERY
            eventInfo.garageDoorOpen && eventInfo.garageDoorClose -> DOOR_OPEN_CLOSED
            eventInfo.garageDoorOpen && !eventInfo.garageDoorClose -> DOOR_OPEN
            !eventInfo.garageDoorOpen && eventInfo.garageDoorClose -> DOOR_CLOSED
            else -> MOTION
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.event_item, parent, false)
        return EventViewHolder(view)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val eventInfo = events[position]
        // The label shows the hour after the event's start, so a start at 14:xx passes 15 to
        // formatHour, and a start at 23:xx passes 24.
        if (position == itemCount - 1 && showLatestTime) {
            holder.hourText.visibility = View.VISIBLE
            holder.hourText.text = TimelineTimeUtils.formatHour(MyQUtils.toCalendar(eventInfo.event.startTime).get(Calendar.HOUR_OF_DAY) + 1)
        } else {
            // Holders are recycled, so without this a reused holder would keep the label from an
            // earlier last row.
            holder.hourText.visibility = View.GONE
        }
        when (getCategoryForEvent(eventInfo)) {
            DOOR_OPEN -> {
                setLayout(holder.button, 165, R.color.myq_blue_light, R.drawable.ic_door_open, R.string.door_open)
            }
            DOOR_CLOSED -> {
                setLayout(holder.button, 165, R.color.myq_blue_light, R.drawable.ic_door_closed, R.string.door_closed)
            }
            DOOR_OPEN_CLOSED -> {
                setLayout(holder.button, 200, R.color.myq_blue_light, R.drawable.ic_door_open, R.string.door_open_closed)
            }
            KEY_DELIVERY -> {
                setLayout(holder.button, 165, R.color.myq_blue, R.drawable.ic_key_delivery, R.string.key_delivery)
            }
            MOTION -> when {
                // Duration picks the size. Under 10 gives a 10 dp bar with no icon or text, 10 to
                // 29 gives a 40 dp icon-only button, and 30 or more gives a 130 dp button with the
                // motion label. For example, a duration of 25 gives 40 dp.
                eventInfo.event.duration < 10 -> {
                    setLayout(holder.button, 10, R.color.black_lighter, null, null)
                }
                eventInfo.event.duration in 10 until 30 -> {
                    setLayout(holder.button, 40, R.color.black_lighter, R.drawable.ic_motion, null)
                }
                else -> {
                    setLayout(holder.button, 130, R.color.black_lighter, R.drawable.ic_motion, R.string.motion_tab)
                }
            }
        }
        if (eventInfo.event.id == notificationId) {
            // Posting defers the report until the item has been laid out, so getLocationInWindow
            // returns the placed position rather than zeros.
            holder.eventItemLayout.post { reportHolderPosition(holder) }
        }
        // The listener is set again on every bind, so a recycled holder reports its current event
        // and not the one it held before.
        holder.button.setOnClickListener { v: View -> onItemClicked(holder, eventInfo, v) }
    }

    /**
     * A null view leaves the array untouched, so the result is 0.
     */
    private fun getWindowX(view: View?): Int {
        val location = IntArray(2)
        view?.getLocationInWindow(location)
        return location[0]
    }

    private fun reportHolderPosition(holder: EventViewHolder) {
        val windowX = getWindowX(holder.button)
        onEventItemListener.onPositionReported(windowX)
    }

    private fun onItemClicked(holder: EventViewHolder, eventInfo: EventInfo, v: View) {
        val windowX = getWindowX(holder.button)
        onEventItemListener.onEventClicked(eventInfo, windowX)
    }

    /**
     * onPositionReported gets the window x of the button whose event matches notificationId.
     * onEventClicked gets the tapped event and its button's window x.
     */
    interface OnEventItemListener {
        fun onPositionReported(position: Int)
        fun onEventClicked(eventInfo: EventInfo?, windowX: Int)
    }

    /**
     * Looks up the three views once per inflated item so that binding can reuse them.
     */
    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val button: Button = itemView.findViewById(R.id.event_button)
        val hourText: TextView = itemView.findViewById(R.id.timeline_hour_txt_event)
        val eventItemLayout: ConstraintLayout = itemView.findViewById(R.id.event_item)

    }

    companion object {
        // Event categories that decide how an event button is drawn
        private const val DOOR_OPEN = 1
        private const val DOOR_CLOSED = 2
        private const val DOOR_OPEN_CLOSED = 3
        private const val KEY_DELIVERY = 4
        private const val MOTION = 5
    }

}
