/*
 * Shows a paged carousel of realtime-visibility slides from PdpViewModel, using the previous
 * button and the banner image as back and forward controls. The view model comes from the
 * activity's store and default factory, so it is shared with the activity. Click handlers receive
 * the binding and fragment as arguments and post the scroll, which reads the first visible
 * position when it runs. GaragePreviewScrollListener re-enables the controls after each scroll
 * settles, and the continue button advances the parent PdpStartDestinationFragment by one page.
 */
package com.veldetro.myq.features.pdp.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.PdpRealtimeVisibilityBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.pdp.ui.adapters.ProductSlideAdapter
import com.veldetro.myq.features.pdp.viewmodel.PdpViewModel

class PdpGaragePreviewFragment : BaseFragment() {

    /**
     * Throws IllegalStateException if read outside the window from onCreateView to onDestroyView.
     */
    private val binding: PdpRealtimeVisibilityBinding
        get() = checkNotNull(_binding)
    private var _binding: PdpRealtimeVisibilityBinding? = null

    /**
     * The activity's viewModelStore with its default factory gives the same instance any other
     * fragment of that activity gets.
     */
    private val viewModel by createViewModelLazy(PdpViewModel::class, { requireActivity().viewModelStore }) {
        requireActivity().defaultViewModelProviderFactory
    }

    private lateinit var adapter: ProductSlideAdapter

    companion object {
        /**
         * A null bundle leaves arguments null.
         */
        fun newInstance(bundle: Bundle? = null) = PdpGaragePreviewFragment().apply {
            arguments = bundle
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base result is discarded; only the inflated binding root is returned.
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = PdpRealtimeVisibilityBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // The list starts at slide 0, and the listener only sets this after a scroll goes idle.
        binding.previousSlideButton.isEnabled = false
        binding.previousSlideButton.setOnClickListener { onPreviousClick(binding, this, it) }
        // The banner image is the forward control here, and the listener disables it on the last
        // slide.
        binding.productBannerImage.setOnClickListener { onNextClick(binding, this, it) }
        binding.featuresCarousel.addOnScrollListener(GaragePreviewScrollListener(binding, this))
        binding.setTitle(getString(R.string.pdp_next_screen_preview_camera_directive))
        binding.setSubtitle(getString(R.string.pdp_next_screen_preview_camera_emphasis))
        // setSlideIndex is given a drawable resource id.
        binding.setSlideIndex(R.drawable.pdp_garage_state)
        binding.nextScreenPreview.continueButton.setOnClickListener { onContinueClick(this, it) }
    }

    private fun setupRecyclerView() {
        val snapHelper: SnapHelper = PagerSnapHelper()
        val realtimeVisibilitySlides = viewModel.getRealtimeVisibilitySlides(requireContext())
        adapter = ProductSlideAdapter()
        // Snapping to one slide per fling keeps the first visible position equal to the slide
        // shown.
        snapHelper.attachToRecyclerView(binding.featuresCarousel)
        binding.featuresCarousel.apply {
            adapter = this@PdpGaragePreviewFragment.adapter
        }
        adapter.submitList(realtimeVisibilitySlides)
    }

    private fun onPreviousClick(
        binding: PdpRealtimeVisibilityBinding,
        fragment: PdpGaragePreviewFragment,
        view: View
    ) {
        // Posting defers the scroll so the position is read after pending layout.
        binding.featuresCarousel.post {
            scrollToPrevious(fragment, binding)
        }
    }

    private fun scrollToPrevious(fragment: PdpGaragePreviewFragment, binding: PdpRealtimeVisibilityBinding ) {
        // Showing slide 2 this scrolls to slide 1.
        val position = fragment.findFirstVisibleItemPosition()
        binding.featuresCarousel.smoothScrollToPosition(position - 1)
    }

    private fun onNextClick(
        binding: PdpRealtimeVisibilityBinding,
        fragment: PdpGaragePreviewFragment,
        view: View
    ) {
        binding.featuresCarousel.post {
            scrollToNext(fragment, binding)
        }
    }

    private fun scrollToNext(fragment: PdpGaragePreviewFragment, binding: PdpRealtimeVisibilityBinding ) {
        // Showing slide 1 this scrolls to slide 2.
        val position = fragment.findFirstVisibleItemPosition()
        binding.featuresCarousel.smoothScrollToPosition(position + 1)
    }

    // Position reported by the linear layout manager, or -1 without one
    private fun findFirstVisibleItemPosition(): Int {
        return (binding.featuresCarousel.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
            ?: -1
    }

    private fun onContinueClick(
        fragment: PdpGaragePreviewFragment,
        view: View
    ) {
        // The local shadows the parameter; requireParentFragment throws with no parent, and a
        // parent of another type throws IllegalArgumentException.
        val fragment =
            (fragment.requireParentFragment() as? PdpStartDestinationFragment)
                ?: throw IllegalArgumentException("This cannot be cast to ${PdpStartDestinationFragment::class.java.simpleName}")
        // Page 0 becomes page 1.
        fragment.setCurrentPage(fragment.getCurrentPage() + 1)
    }

    class GaragePreviewScrollListener(
        private val binding: PdpRealtimeVisibilityBinding,
        private val fragment: PdpGaragePreviewFragment
    ) : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // No adapter or an empty list gives -1.
                val lastSlideIndex = (binding.featuresCarousel.adapter?.itemCount ?: 0) - 1
                // Read only once scrolling is idle, when the snap helper has settled on one slide.
                val currentPosition = fragment.findFirstVisibleItemPosition()
                updateControls(binding, currentPosition, lastSlideIndex)
            }
        }

        private fun updateControls(
            binding: PdpRealtimeVisibilityBinding,
            currentSlide: Int,
            lastSlideIndex: Int
        ) {
            // With 5 slides lastSlideIndex is 4; at slide 4 the banner is off and previous on, and
            // at slide 0 previous is off.
            binding.previousSlideButton.isEnabled = currentSlide != 0
            binding.productBannerImage.isEnabled = (currentSlide != lastSlideIndex)
        }
    }
}
