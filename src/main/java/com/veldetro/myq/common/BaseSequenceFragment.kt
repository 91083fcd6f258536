/*
 * Base for the screens shown inside a ScreenSequenceDialogFragment. Each screen must be a child of
 * that dialog, because getSequenceParent casts the parent fragment and throws otherwise. On start,
 * a screen tells the parent whether the close button should show. On view creation it logs a
 * screen view, unless its analytics screen is NONE.
 */
package com.veldetro.myq.common

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents

abstract class BaseSequenceFragment : Fragment() {

    open var sequenceViews = mutableMapOf<Int, View>()

    open fun clearSequenceViews() {
        sequenceViews.clear()
    }

    protected fun getSequenceParent(): ScreenSequenceDialogFragment {
        // requireParentFragment throws when there is no parent, and the cast throws when the
        // parent is another type.
        return requireParentFragment() as ScreenSequenceDialogFragment
    }

    open fun shouldShowClose(): Boolean {
        return showCloseButton
    }

    open fun navigateBack() {
        getSequenceParent().dismissDialog()
    }

    private fun setOptionalText(subtitle: TextView, subtitleRes: Int) {
        // A subtitleRes of 0 means no subtitle: the text is left as it is and the view is hidden.
        val showSubtitle = subtitleRes != 0
        if (showSubtitle) {
            subtitle.text = getString(subtitleRes)
        }
        subtitle.setVisibleIfTrue(showSubtitle)
    }

    protected fun setTitleAndSubtitle(@StringRes titleRes: Int, @StringRes subtitleRes: Int) {
        val root = requireView()
        // The safe calls let layouts without a title or subtitle view use this without crashing.
        root.findViewById<TextView>(R.id.screen_sequence_txt_title)?.setText(titleRes)
        root.findViewById<TextView>(R.id.screen_sequence_txt_subtitle)?.also { subtitleView ->
            setOptionalText(subtitleView, subtitleRes)
        }
    }

    protected open fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen = AnalyticsEvents.AnalyticsScreen.NONE

    private val analyticsTracker = ApiRegistry.trackerApi

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed view, so they are dropped here.
        clearSequenceViews()
    }

    private val showCloseButton = true

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to an earlier screen refreshes the toolbar's back and
        // close buttons.
        getSequenceParent().updateToolbarVisibility(shouldShowClose())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Screens without an analytics screen are not logged
        getAnalyticsScreen().takeUnless { it == AnalyticsEvents.AnalyticsScreen.NONE }?.also {
            analyticsTracker.logScreenView(requireActivity(), it.value, javaClass.simpleName)
        }
    }
}
