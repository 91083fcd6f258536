/*
 * Shows a two-button prompt that offers to set up guest alerts. Once the layout is inflated,
 * onViewCreated wires both buttons. Each click logs an analytics event through the tracker and
 * then closes the screen through sequenceHost; the set-up path first opens the entity chooser.
 * Views are looked up once and kept in viewCache until the view is destroyed, so lookups only work
 * between onViewCreated and onDestroyView.
 */
package com.veldetro.myq.features.alerts.prompt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.dialog.AddEntityBottomSheet
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.other.InvitationIdProvider

class AlertSetUpPromptFragment : BaseHeaderSequenceFragment<AlertPromptViewModel>() {
    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Maps a view id to the View found for it. findViewCached fills it lazily, and onDestroyView
     * empties it so views from a destroyed layout are not reused.
     */
    private val viewCache: HashMap<Int, View> = HashMap()

    override fun setupViewModel() {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_alert_notification_set_up_prompt,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are bound here, not in onCreateView, because findViewCached reads this.view,
        // which stays null until onCreateView has returned.
        bindClickListeners()
    }

    private fun bindClickListeners() {
        (findViewCached(ViewIds.setUpButton) as MaterialButton).setOnClickListener { v: View ->
            onAddGuestsClicked(
                v
            )
        }
        (findViewCached(ViewIds.laterButton) as MaterialButton).setOnClickListener { v: View -> onLaterClicked(v) }
    }

    override val analyticsScreen: AnalyticsScreen
        get() = AnalyticsScreen.MYQ_GUESTS_SETUP_NOTIFICATION

    private fun onAddGuestsClicked(view: View) {
        // The set-up click logs a checkout event whose label is a newly created add-guest id for
        // ADD_GUEST_TO_ADD_ALERT, converted to a string.
        trackerApi.logCheckoutEvent(
            AnalyticsCategory.MYQ_GUESTS,
            AnalyticsAction.SET_UP, trackerApi.invitationIdProvider
                .createAddGuestId(InvitationIdProvider.GuestAction.ADD_GUEST_TO_ADD_ALERT).toString()
        )
        // The chooser is launched with this fragment before the prompt closes.
        AddEntityBottomSheet.Launcher.showEntityChooser(this)
        sequenceHost.closeScreen(0)
    }

    private fun onLaterClicked(view: View) {
        // Creates an add-guest id in the same way as the set-up path, but the event logged next is
        // a simple one that carries no id.
        trackerApi.invitationIdProvider.createAddGuestId(InvitationIdProvider.GuestAction.ADD_GUEST_TO_ADD_ALERT)
        trackerApi.logSimpleEvent(
            AnalyticsCategory.MYQ_GUESTS,
            AnalyticsAction.LATER
        )
        sequenceHost.closeScreen(0)
    }

    override val viewModel: AlertPromptViewModel get() {
        // Each read asks ViewModelProviders for the fragment-scoped instance, so repeated reads
        // return the same AlertPromptViewModel while the fragment lives.
        return ViewModelProviders.of(this).get(AlertPromptViewModel::class.java)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Returns the cached view for viewId, or else searches the current layout and caches any
     * match. If there is no layout or no match, it returns null and caches nothing, so a later
     * call searches again. The casts in bindClickListeners throw on a null result.
     */
    fun findViewCached(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = this.view?.findViewById<View>(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }

    companion object {
        fun create(): AlertSetUpPromptFragment {
            return AlertSetUpPromptFragment()
        }
    }
}
