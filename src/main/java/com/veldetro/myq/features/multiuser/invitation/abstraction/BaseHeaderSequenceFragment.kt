package com.veldetro.myq.features.multiuser.invitation.abstraction

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

abstract class BaseHeaderSequenceFragment<TViewModel : BaseHeaderSequenceViewModel> : Fragment() {

    private val tracker: AnalyticsApi = ApiRegistry.trackerApi
    abstract fun getViewModel(): TViewModel

    protected open val analyticsScreen: AnalyticsScreen
        get() = AnalyticsScreen.NONE

    open val isHeaderEnabled: Boolean = true

    open fun setupViews() {}

    open fun getSubtitleText(subtitleResId: Int): String {
        return this.getString(subtitleResId)
    }

    open fun closeInvitation() {
        // Closing delegates to the parent sequence's back handling, not to this fragment.
        invitationParent.handleBack()
    }

    open fun isTransitioning(): Boolean = transitioning
    private var transitioning = false

    var viewCache: MutableMap<Int, View?> = mutableMapOf()

    fun clearViewCache() = viewCache.clear()

    /**
     * Throws if this fragment has no parent, or if the parent is not a
     * ScreenSequenceDialogFragment.
     */
    protected val invitationParent: ScreenSequenceDialogFragment
        get() = requireParentFragment() as ScreenSequenceDialogFragment

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Missing header views are logged, not thrown, so a layout without the shared header still
     * renders, just without title or subtitle text.
     */
    private fun bindHeader() {
        val v = requireView()
        // Title
        val txtTitle = v.findViewById<TextView?>(R.id.screen_sequence_txt_title)
        if (txtTitle != null) {
            txtTitle.setText(getViewModel().titleResId)
        } else {
            Logger.errorMessage("Invalid using BaseHeaderSequenceFragment. view_header_sequence.xml must be included in layout")
        }

        // Subtitle
        val txtSubTitle = v.findViewById<TextView?>(R.id.screen_sequence_txt_subtitle)
        if (txtSubTitle != null) {
            val subtitleResId = getViewModel().subtitleResId
            // The sentinel means no subtitle. In that case the view is hidden and its previous
            // text is left as is.
            val hasSubtitle = subtitleResId != BaseHeaderSequenceViewModel.UNKNOWN_HEADER_RES_ID
            if (hasSubtitle) {
                txtSubTitle.text = getSubtitleText(subtitleResId)
            }
            txtSubTitle.setVisibleIfTrue(hasSubtitle)
        } else {
            Logger.errorMessage("Invalid using BaseHeaderSequenceFragment. view_header_sequence.xml must be included in layout")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so returning to this screen reapplies its header state and
        // title on the parent.
        invitationParent.configureHeader(isHeaderEnabled, isTransitioning())
        invitationParent.updateTitle()
        bindHeader()
    }

    override fun onResume() {
        super.onResume()

        val screen = analyticsScreen
        // Screens left at NONE log no screen view. Subclasses override analyticsScreen to opt in.
        if (screen != AnalyticsScreen.NONE) {
            val activity = requireActivity()
            tracker.logScreenView(
                context = activity,
                screenName = screen.value,
                screenClassOverride = javaClass.simpleName,
            )
        }
    }

    companion object
}
