/*
 * Shows history events in a RecyclerView, newest first, with a header row inserted wherever the
 * grouping text from getActionText changes. Raw events are kept in a mutable list. addEvents,
 * setEvents and clearEvents mark the derived list dirty and notify the view, and the items getter
 * rebuilds the flat header-and-event list on its next access. Event rows show status, title, actor
 * and at most one "view" or "preview" label. A click on a row opens the subscription preview sheet
 * or calls the listener, depending on which label is visible. Once a non-blank session id is set,
 * door open and close events fetch a thumbnail with auth headers built from that session.
 */
package com.veldetro.myq.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.inflate
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.dialog.SubscriptionPreviewBottomSheet
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.network.framework.model.tendservices.TendMotionEvent
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.event_history_item_header.view.*
import kotlinx.android.synthetic.main.event_list_item.view.*
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.communication.method.DeviceMethods
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.HistoryEvent
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class EventHistoryAdapter(
    private val context: Context,
    val activity: SessionActivity,
    var listener: ((HistoryItem) -> Unit)?
) : RecyclerView.Adapter<EventHistoryAdapter.EventViewHolder>() {

    /**
     * This stays null until setSessionId is called. Until then no thumbnails are requested.
     */
    private var sessionId: String? = null
    private val cachedItems = mutableListOf<HistoryItem>()
    /**
     * It starts true so that the first read of items builds the list.
     */
    private var itemsDirty = true
    private val events = mutableListOf<HistoryEvent>()
    private val api: AnalyticsApi = ApiRegistry.analyticsApi

    /**
     * The comparator reverses eventTime order, so times 5, 9, 7 come out as 9, 7, 5. Grouping
     * texts A, A, B then give: header A, event 1 (showDate true), event 2 (false), header B, event
     * 3 (true). Only neighbouring events are compared, so the same text in two separate runs
     * produces two headers.
     */
    private fun buildItems(events: List<HistoryEvent>): List<HistoryItem> {
        val items = mutableListOf<HistoryItem>()

        // Newest events first
        val sortedEvents = events.sortedWith { o1, o2 -> o2.eventTime.compareTo(o1.eventTime) }

        var dateHeader: String? = null

        for (event in sortedEvents) {
            val eventDate = event.getActionText(context)

            val showDate = eventDate != dateHeader
            if (showDate) {
                items.add(HistoryItem.DateHeaderItem(eventDate))
                dateHeader = eventDate
            }
            items.add(HistoryItem.EventItem(event, showDate))
        }
        return items
    }

    // Rebuilt lazily after the events have changed
    private val items: List<HistoryItem>
        get() {
            // Every mutator sets the dirty flag before notifying, so the rebuild happens here, on
            // the first count or bind that follows.
            if (itemsDirty) {
                cachedItems.clear()
                cachedItems.addAll(buildItems(events))
                itemsDirty = false
            }
            return cachedItems
        }

    /**
     * The events are cleared, but the cached rows are dropped only on the next read of items.
     */
    fun clearEvents() {
        itemsDirty = true
        events.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is HistoryItem.DateHeaderItem -> ITEM_TYPE_HEADER
            is HistoryItem.EventItem -> ITEM_TYPE_EVENT
        }
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        // The holder's current position is used instead of the given one. After
        // notifyDataSetChanged it can be NO_POSITION, and binding is then skipped.
        val currentPosition = holder.adapterPosition
        if (currentPosition == RecyclerView.NO_POSITION) {
            return
        }

        val item = items[currentPosition]

        // This stays "" for header rows. For event rows it takes the event's sourceName and is
        // captured by the click listener below.
        var deviceId = ""
        when (item) {
            is HistoryItem.DateHeaderItem -> {
                (holder as EventViewHolder.HeaderViewHolder).bind(item)
            }

            is HistoryItem.EventItem -> {
                (holder as EventViewHolder.EventItemViewHolder).bind(item, sessionId)
                deviceId = item.event.sourceName
            }
        }.identity()

        // Every row gets this listener, and what a click does depends only on which labels the
        // last bind made visible. A row with neither label visible does nothing.
        holder.itemView.setOnClickListener {
            val videoPreview: TextView? = holder.itemView.event_list_txt_preview
            if (videoPreview != null && videoPreview.visibility == View.VISIBLE) {
                api.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY,
                    AnalyticsEvents.AnalyticsAction.PREVIEW
                )

                SubscriptionPreviewBottomSheet.Launcher.show(
                    activity.supportFragmentManager,
                    true,
                    deviceId
                )
            }

            val videoView: TextView? = holder.itemView.event_list_txt_view
            // bind makes at most one of the two labels visible, so a click runs at most one of
            // these branches.
            if (videoView != null && videoView.visibility == View.VISIBLE) {
                api.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY,
                    AnalyticsEvents.AnalyticsAction.VIEW
                )

                // The listener receives the HistoryItem, not the raw HistoryEvent.
                listener?.invoke(item)
            }
        }
    }

    /**
     * The view types come from getItemViewType. Any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        return when (viewType) {
            ITEM_TYPE_HEADER -> {
                // Date Header
                EventViewHolder.HeaderViewHolder(parent.inflate(R.layout.event_history_item_header))
            }

            ITEM_TYPE_EVENT -> {
                // Event
                EventViewHolder.EventItemViewHolder(parent.inflate(R.layout.event_list_item))
            }

            else -> {
                throw IllegalStateException("Unsupported Item Type")
            }
        }
    }

    /**
     * The new events are appended without removing duplicates, and the whole list is sorted and
     * regrouped again on the next read.
     */
    fun addEvents(events: List<HistoryEvent>) {
        itemsDirty = true
        this.events.addAll(events)
        notifyDataSetChanged()
    }

    /**
     * All earlier events are replaced, unlike addEvents, which appends.
     */
    fun setEvents(events: List<HistoryEvent>) {
        itemsDirty = true
        this.events.clear()
        this.events.addAll(events)
        notifyDataSetChanged()
    }

    /**
     * Every row is rebound so that bind can start thumbnail loads with the new session.
     */
    fun setSessionId(sessionID: String) {
        this.sessionId = sessionID
        notifyDataSetChanged()
    }

    sealed class HistoryItem {
        class DateHeaderItem(val date: String) : HistoryItem()
        /**
         * showDivider is true only for the first event under each header. bind uses it to hide
         * that row's top divider.
         */
        class EventItem(val event: HistoryEvent, val showDivider: Boolean) : HistoryItem()
    }

    sealed class EventViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        class HeaderViewHolder(containerView: View) : EventViewHolder(containerView) {
            fun bind(item: HistoryItem.DateHeaderItem) {
                containerView.dateHeaderTextView.text = item.date
            }
        }

        class EventItemViewHolder(containerView: View) : EventViewHolder(containerView) {

            companion object

            /**
             * Holders are recycled, so every optional view is reset first and then set again. The
             * actor line shows eventBy for scene-triggered events and the device name otherwise.
             */
            fun bind(item: HistoryItem.EventItem, sessionId: String?) {
                containerView.event_list_txt_view.setVisibleIfTrue(false)
                containerView.event_list_txt_preview.setVisibleIfTrue(false)
                containerView.camera_icon.setVisibleIfTrue(false)

                val localContext = containerView.context

                containerView.commandDescription.visibility = View.GONE
                containerView.commandContainer.visibility = View.GONE
                containerView.eventItemDescription.text = item.event.getDeviceStatusText(localContext)
                containerView.eventItemTitle.text = item.event.getDisplayText(localContext)
                containerView.image_access_event_icon.visibility = View.VISIBLE
                // The static icon goes in first. A thumbnail load further down can later replace
                // it in the same view.
                loadImageResource(containerView.image_access_event_icon, item.event.iconRes)

                (if (item.event.isSceneTriggered) item.event.eventBy else item.event.deviceName).also { strWasUserEvent ->
                    containerView.eventWho.text = strWasUserEvent
                }
                containerView.editablePanel.visibility = View.VISIBLE
                containerView.top_divider.setVisibleIfTrue(!item.showDivider)
                // The view is tagged with the event id, for code that identifies a row by its
                // view.
                containerView.tag = item.event.id

                // Action labels are considered only for events with a source name. A VIDEO service
                // item shows the View label and the camera icon. Otherwise, an attributes entry
                // for the source name that contains the no_subscription string shows the Preview
                // label.
                if (item.event.sourceName.isNotBlank()) {
                    if (item.event.serviceItems.findVideoEvent() != null) {
                        containerView.event_list_txt_view.setVisibleIfTrue(true)
                        containerView.camera_icon.setVisibleIfTrue(true)
                    } else if (!item.event.attributes.isNullOrEmpty() &&
                        item.event.attributes[item.event.sourceName].orEmpty().contains(
                            localContext.getString(R.string.no_subscription)
                        )
                    ) {
                        // Camera has no subscription: offer the preview instead
                        containerView.event_list_txt_preview.setVisibleIfTrue(true)
                    }
                }

                // Thumbnails are requested for GD_CLOSE or GD_OPEN service items, not for VIDEO
                // ones, and only with a non-blank session id.
                val motionEvent = item.event.serviceItems?.find { it.eventType == "GD_CLOSE" || it.eventType == "GD_OPEN" }
                if (motionEvent != null && sessionId != null && sessionId.isNotBlank()) {
                    loadThumbnail(sessionId, motionEvent, localContext, item)
                }
            }

            /**
             * A null list yields null rather than throwing.
             */
            private fun List<TendMotionEvent>?.findVideoEvent(): TendMotionEvent? =
                this?.find { it.eventType == "VIDEO" }

            private fun loadImageResource(imageView: ImageView, @DrawableRes id: Int) {
                Glide.with(imageView)
                    .load(id)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(imageView)
            }

            private fun loadThumbnail(
                session: String,
                event: TendMotionEvent,
                ctx: Context,
                item: HistoryItem.EventItem
            ) {
                // The auth headers are computed once here, and the GlideUrl headers lambda returns
                // them for every request Glide makes. The URL is the environment's base URL
                // followed by /cxs/api/events/<id>/media/thumbnail with includeHidden=true.
                val tendHeaders: Map<String, String> = DeviceMethods.createAuthHeaders(session)
                val url = String.format(
                    "%s/cxs/api/events/%s/media/thumbnail?includeHidden=true",
                    SdkSettings.environment.tendCloudUrl,
                    event.getId()
                )
                val uri = GlideUrl(url) { tendHeaders }

                // The event icon is the placeholder while the thumbnail loads, and the thumbnail
                // is centre-cropped into the same image view.
                Glide.with(ctx)
                    .load(uri)
                    .placeholder(item.event.iconRes)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(containerView.image_access_event_icon)
            }
        }
    }

    companion object {
        /**
         * These two constants tie getItemViewType to onCreateViewHolder, and both must change
         * together.
         */
        private const val ITEM_TYPE_HEADER = 0
        private const val ITEM_TYPE_EVENT = 1
    }
}
