/*
 * Shows the inbox message list with an InboxMessagesViewModel that is shared with the
 * UserAccountActivity. Tapping a row stores the message in the view model and opens a
 * MessageDetailFragment. Swiping a row asks the view model to delete it. The fragment keeps its
 * own messages list in step with the adapter: deletedMessage removes one row, and the read-status
 * LiveData refreshes them all. selectedPosition carries the last tapped or swiped row between
 * these callbacks.
 */
package com.veldetro.myq.features.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.InboxMessage
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class MessagesFragment : BaseFragment() {

    // Keeps a second message from opening until this fragment is shown again
    private var selectionLocked = false

    /**
     * Created on first use. The lock is set before the detail fragment is shown, so further taps
     * do nothing until onHiddenChanged releases it.
     */
    private val adapter: InboxMessageAdapter by lazy {
        InboxMessageAdapter { position ->
            if (!selectionLocked) {
                selectionLocked = true

                selectedPosition = position
                // The position indexes messages, which is the list last given to
                // adapter.updateItems.
                val item = messages[position]
                logReadStatus(item.isRead())
                // The view model is scoped to the activity, so the detail fragment can read this
                // message.
                viewModel.inboxMessage = item
                userAccountActivity.showFragment(MessageDetailFragment(), "message_Info")
            }
        }
    }

    /**
     * Means no selection; it lies outside messages.indices, so onMessagesUpdated skips the
     * mark-read step.
     */
    private var selectedPosition = RecyclerView.INVALID_TYPE

    private lateinit var userAccountActivity: UserAccountActivity
    private lateinit var viewModel: InboxMessagesViewModel

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    private var messages: MutableList<InboxMessage> = mutableListOf()

    override fun getAnalyticsScreen(): AnalyticsScreen = AnalyticsScreen.MESSAGE_INBOX

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws if the host is not a UserAccountActivity. The provider returns the
        // activity-wide view model instance.
        userAccountActivity = activity as UserAccountActivity
        viewModel = ViewModelProvider(userAccountActivity).get(InboxMessagesViewModel::class.java)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_inbox_messages, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs when this fragment is shown again, for example after the detail screen. It restores the
     * title and allows the next tap.
     */
    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)
        if (!isHidden) {
            setTitleResource(R.string.messages)
            selectionLocked = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitleResource(R.string.messages)

        val recyclerView = view.findViewById<RecyclerView>(ViewIds.messages_list)
        recyclerView.adapter = adapter
        // The fragment keeps this list and changes it in place through setRead and remove.
        messages = viewModel.getMessageList()

        adapter.updateItems(messages)
        // Shows the empty view and its text only when the list is empty; a non-empty list leaves
        // the view as it is.
        updateEmptyState()
        val swipeCallback = object : SwipeToDeleteCallback(userAccountActivity) {
            // The swipe only records the position and hands the message to the view model. The row
            // is removed later, when viewModel.deletedMessage emits.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                analytics.logSimpleEvent(AnalyticsCategory.MESSAGE_INBOX, AnalyticsEvents.AnalyticsAction.DELETE)
                // The position is read at the moment of the swipe, and onMessageRemoved clears it
                // later.
                selectedPosition = viewHolder.adapterPosition
                val item = messages[viewHolder.adapterPosition]
                viewModel.deleteMessage(item)
            }
        }
        ItemTouchHelper(swipeCallback).apply { attachToRecyclerView(recyclerView) }
        observeViewModel()
    }

    private fun updateEmptyState() {
        if (messages.isEmpty()) {
            requireView().findViewById<View>(ViewIds.empty_view).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.empty_text).setText(R.string.no_messages)
        }
    }

    private fun logReadStatus(read: Boolean) {
        val bundle = Bundle()
        // Logs the read state as 1 for read and 0 for unread.
        bundle.putInt(AnalyticsParam.VALUE.value, if (read) 1 else 0)
        analytics.logEventWithBundle(AnalyticsCategory.MESSAGE_INBOX, AnalyticsEvents.AnalyticsAction.MESSAGE, bundle)
    }

    fun observeViewModel() {
        // Bound to the view lifecycle, so the events stop when the view goes away.
        viewModel.deletedMessage.observe(viewLifecycleOwner, ::onMessageRemoved)
        viewModel.getMessageRead().observe(viewLifecycleOwner) { onMessagesUpdated() }
    }

    private fun onMessageRemoved(message: InboxMessage) {
        // Removes the adapter row of the matching message and the message from the list (the
        // local provider's list may have dropped it already).
        val index = adapter.items.indexOf(message)
        // If the message is not in the adapter, nothing changes. With 5 rows and the match at
        // index 2, row 2 is removed and 4 rows remain.
        if (index < 0) return
        adapter.removeItem(index)
        messages.remove(message)
        selectedPosition = RecyclerView.INVALID_TYPE
        updateEmptyState()

    }

    private fun onMessagesUpdated() {
        // Only when the local message provider is off does the fragment mark the selected message
        // read itself. For example, selectedPosition 3 out of 5 unread messages gets
        // setRead(true). After a deletion the selection is INVALID_TYPE, so this step is skipped.
        if (!MyQTools.features.isLocalMessageProviderEnabled() && selectedPosition in messages.indices && !messages[selectedPosition].isRead()) {
            messages[selectedPosition].setRead(true)
        }

        // Hands the whole list back to the adapter, so the read state shows on every row.
        adapter.updateItems(messages)
        updateEmptyState()
    }

    companion object
}
