/*
 * Shows the activity zones learn-more screen inside a header-sequence flow. It takes its view
 * model from the sequence host instead of creating one. It inflates its layout in onCreateView,
 * and once the view exists it loads the zones animation resource into the image view.
 */
package com.veldetro.myq.features.activity_zones

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.ImageLoader
import kotlinx.android.synthetic.main.fragment_activity_zones_learn_more.*

class ActivityZonesLearnMoreFragment : BaseHeaderSequenceFragment<ActivityZonesViewModel>() {

    // Resolved lazily on first access, so sequenceHost must be reachable by then; because the
    // host's instance is reused, setupViewModel has nothing to do.
    override val viewModel: ActivityZonesViewModel by lazy {
        sequenceHost.learnMoreViewModel
    }

    override fun setupViewModel() {
        // no-op
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_activity_zones_learn_more, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = ActivityZonesLearnMoreFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skips loading the animation when the fragment has no context.
        context?.let { cx ->
            val imageView = image_gif_learn_more
            imageView.let {
                ImageLoader.loadResourceImage(cx, it, R.raw.zones_gif)
            }
        }
    }

}
