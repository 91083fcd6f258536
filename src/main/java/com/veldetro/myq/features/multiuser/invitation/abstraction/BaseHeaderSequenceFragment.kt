/*
 * Base for screens hosted in a ScreenSequenceDialogFragment that fill a shared title and subtitle
 * header from the subclass's view model. On each start, it lets the subclass prepare its view
 * model, asks the host to configure and retitle the header, then binds the header text views. On
 * resume, it logs a screen view unless the screen is NONE. The fragment must be a child of that
 * host, because sequenceHost casts the parent fragment.
 */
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
    abstract val viewModel: TViewModel

    protected open val analyticsScreen: AnalyticsScreen
        get() = AnalyticsScreen.NONE

    open fun isHeaderEnabled(): Boolean = true

    private fun setupViews() {}

    /** Sets the shared view model's step for this screen; runs on every start, before the header binds. */
    protected open fun setupViewModel() {}

    open fun getSubtitleText(subtitleResId: Int): String {
        return this.getString(subtitleResId)
    }

    open fun closeInvitation() {
        sequenceHost.handleBack()
    }

    open fun isTransitioning(): Boolean = transitioning
    private var transitioning = false

    private var viewCache: MutableMap<Int, View?> = mutableMapOf()

    open fun clearViewCache() = viewCache.clear()

    protected val sequenceHost: ScreenSequenceDialogFragment
        get() = requireParentFragment() as ScreenSequenceDialogFragment

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Missing header views are logged as errors instead of crashing, so a layout without the
     * header include still runs.
     */
    private fun bindHeader() {
        val v = requireView()
        // Title
        val txtTitle = v.findViewById<TextView?>(R.id.screen_sequence_txt_title)
        if (txtTitle != null) {
            txtTitle.setText(viewModel.getTitleResId())
        } else {
            Logger.errorMessage("Invalid using BaseHeaderSequenceFragment. view_header_sequence.xml must be included in layout")
        }

        // Subtitle
        val txtSubTitle = v.findViewById<TextView?>(R.id.screen_sequence_txt_subtitle)
        if (txtSubTitle != null) {
            val subtitleResId = viewModel.getSubtitleResId()
            // A subtitle id equal to the sentinel hides the view, which also clears a subtitle
            // left visible by an earlier binding.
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
        // The view model is set up first so that the host and bindHeader read this screen's step
        // rather than the previous one.
        setupViewModel()
        sequenceHost.configureHeader(isHeaderEnabled(), isTransitioning())
        sequenceHost.updateTitle()
        bindHeader()
    }

    override fun onResume() {
        super.onResume()

        val screen = analyticsScreen
        // NONE is the default, so subclasses that do not override analyticsScreen log no screen
        // view.
        if (screen != AnalyticsScreen.NONE) {
            val activity = requireActivity()
            tracker.logScreenView(activity, screen.value, javaClass.simpleName)
        }
    }

    companion object
}
