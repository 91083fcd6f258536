/*
 * Provides the player screen used alongside the timeline, built on the HLS player base fragment.
 * The view is inflated through inflateFragment with the given event listener, and the action
 * listener is notified as soon as the view exists. updateLayoutForMode rearranges the scrubber bar
 * for landscape or portrait by setting margins and then rewiring constraints.
 */
package com.veldetro.myq.features.video_timeline

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.utils.dpToPx
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.renriza.mobilesdk.HLSExoplayerBaseFragment

/**
 * eventListener is handed to the base class at inflation; listener is told each time a view is
 * created.
 */
class VideoTimelineFragment(
    private val eventListener: HLSExoplayerBaseFragment.EventListener,
    private val listener: TimelineActionListener,
) : HLSExoplayerBaseFragment() {

    interface TimelineActionListener {
        fun onAction()
    }

    private fun onPrevClick(view: View) {
    }

    private fun onNextClick(view: View) {
    }

    /**
     * Values are in dp and converted with dpToPx; all four margins are replaced and the params
     * reassigned so the change is laid out.
     */
    private fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.leftMargin = dpToPx(left)
        layoutParams.topMargin = dpToPx(top)
        layoutParams.rightMargin = dpToPx(right)
        layoutParams.bottomMargin = dpToPx(bottom)
        view.layoutParams = layoutParams
    }

    /**
     * Clones the scrubber bar's current constraints, changes only the duration and time-bar
     * connections, and applies them back, so the other constraints stay as they were.
     */
    private fun applyLayoutConstraints(mode: Int) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(ViewIds.scrubber_bar_layout))

        if (mode == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: place the duration layout above the time bar
            val fwdLinearId = requireView().findViewById<LinearLayout>(ViewIds.duration_layout).id
            val timeBarId = requireView().findViewById<DefaultTimeBar>(ViewIds.time_bar).id

            constraintSet.connect(fwdLinearId, ConstraintSet.BOTTOM, timeBarId, ConstraintSet.TOP)
            constraintSet.connect(timeBarId, ConstraintSet.START, requireView().findViewById<ConstraintLayout>(ViewIds.scrubber_bar_layout).id, ConstraintSet.START)
        } else {
            // Portrait: place the duration layout at the bottom of the scrubber bar, the time bar after it
            val fwdLinearId = requireView().findViewById<LinearLayout>(ViewIds.duration_layout).id

            constraintSet.connect(fwdLinearId, ConstraintSet.BOTTOM, requireView().findViewById<ConstraintLayout>(ViewIds.scrubber_bar_layout).id, ConstraintSet.BOTTOM)
            constraintSet.connect(requireView().findViewById<DefaultTimeBar>(ViewIds.time_bar).id, ConstraintSet.START, fwdLinearId, ConstraintSet.END)
        }

        constraintSet.applyTo(requireView().findViewById(ViewIds.scrubber_bar_layout))
    }

    /**
     * mode is a Configuration orientation value; anything other than landscape is laid out as
     * portrait. Margins are set before the constraints are applied, for example 47, 0, 47, 23 dp
     * around the scrubber bar in landscape.
     */
    fun updateLayoutForMode(mode: Int) {
        if (mode == Configuration.ORIENTATION_LANDSCAPE) {
            // Fullscreen (landscape) layout
            requireView().findViewById<LinearLayout>(ViewIds.landscape_layout)?.visibility = View.VISIBLE
            setMargins(requireView().findViewById(ViewIds.scrubber_bar_layout), 47, 0, 47, 23)
            setMargins(requireView().findViewById(ViewIds.duration_layout), 0, 0, 0, 10)
        } else {
            // Regular (portrait) layout
            requireView().findViewById<LinearLayout>(ViewIds.landscape_layout)?.visibility = View.GONE
            setMargins(requireView().findViewById(ViewIds.scrubber_bar_layout), 7, 0, 46, 17)
            setMargins(requireView().findViewById(ViewIds.duration_layout), 0, 0, 0, 0)
        }
        applyLayoutConstraints(mode)
    }

    override fun loadAnother(
        url: String,
        listener: HLSExoplayerBaseFragment.EventListener?
    ) {
        super.loadAnother(url, listener)
    }

    /**
     * The view is inflated with a null container; onAction runs on every view creation, before
     * onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflateFragment(R.layout.fragment_player, inflater, null, eventListener)
        listener.onAction()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(ViewIds.prev_button).setOnClickListener {
            onPrevClick(it)
        }
        requireView().findViewById<ImageButton>(ViewIds.next_button).setOnClickListener {
            onNextClick(it)
        }
    }
}
