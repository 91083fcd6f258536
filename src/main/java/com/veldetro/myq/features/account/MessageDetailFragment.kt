/*
 * Shows one inbox message's web content, taken from an InboxMessagesViewModel shared at activity
 * scope, so it reads whatever inboxMessage that view model holds. On view creation it sets the
 * title, points the web view's url at the message and marks the message read if it is still
 * unread. A delete menu item asks for confirmation. On confirm, it logs an analytics event,
 * deletes the message through the view model and navigates back.
 */
package com.veldetro.myq.features.account

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.WebViewFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.InboxMessage
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class MessageDetailFragment : WebViewFragment() {
    private lateinit var viewModel: InboxMessagesViewModel
    private lateinit var inboxMessage: InboxMessage
    private val tracker: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Shadows the Fragment's activity property inside this class; it is nullable, set in onCreate,
     * and used for the message helper and back navigation.
     */
    private var activity: UserAccountActivity? = null

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.MESSAGE_DETAIL
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The host must be a UserAccountActivity; any other host throws ClassCastException.
        activity = getActivity() as UserAccountActivity

        // Activity scope shares one InboxMessagesViewModel instance with the other fragments of
        // that activity.
        viewModel = ViewModelProviders.of(activity!!).get(
            InboxMessagesViewModel::class.java)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_delete, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete) {
            // The middle button is null; Delete confirms and Cancel closes with no action. If
            // activity or messageHelper is null, no dialog appears, but the item is still
            // consumed.
            activity?.messageHelper?.showThreeButtonDialog(
                getString(R.string.delete_message_subject),
                getString(R.string.delete_message),
                getString(R.string.Delete),
                { dialogInterface,_ -> onDeleteConfirmed(dialogInterface)},
                null,
                getString(R.string.Cancel),
                { dialogInterface, _ -> onDeleteCancelled(dialogInterface) })
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onDeleteConfirmed(dialogInterface: DialogInterface) {
        tracker.logSimpleEvent(AnalyticsCategory.MESSAGE_DETAIL, AnalyticsAction.DELETE)
        viewModel.deleteMessage(inboxMessage)
        // Leaves the detail screen as soon as deletion is requested.
        activity?.onBackPressed()
    }

    private fun onDeleteCancelled(dialogInterface: DialogInterface) {
        // Do nothing
    }

    override fun onStart() {
        super.onStart()
        // The safe calls skip this setting when webView is null.
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The delete handler and the title both use this message.
        inboxMessage = viewModel.inboxMessage

        setCustomTitle(inboxMessage.getTitle())
        url = inboxMessage.getUrl()

        // Only unread messages with a non-null id are marked read; a null id skips the call.
        if (!inboxMessage.isRead()) {
            inboxMessage.getMessageId()?.let { messageId ->
                viewModel.markMessageRead(messageId)
            }
        }
    }
}
