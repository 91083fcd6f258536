/*
 * Shows a horizontally paged carousel of feature slides taken from the activity-scoped
 * PdpViewModel, with previous and next buttons that scroll one slide from the first visible
 * position. A PagerSnapHelper makes each fling settle on a single slide, and when scrolling goes
 * idle CarouselScrollListener reads the fragment's current position and turns each button off at
 * its end of the list. The binding exists only between onCreateView and onDestroyView. The
 * continue button asks the parent PdpStartDestinationFragment to advance one page.
 */
package com.veldetro.myq.features.pdp.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentPdpPurposeBuiltFeaturesBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.pdp.ui.adapters.ProductCarouselAdapter
import com.veldetro.myq.features.pdp.viewmodel.PdpViewModel

class PdpCarouselFragment : BaseFragment() {

    private var _binding: FragmentPdpPurposeBuiltFeaturesBinding? = null
    /**
     * checkNotNull makes any access before onCreateView or after onDestroyView throw
     * IllegalStateException.
     */
    private val binding get() = checkNotNull(_binding)
    /**
     * Scoped to the host activity, so this fragment shares one PdpViewModel instance with others
     * using the same activity.
     */
    private val viewModel by activityViewModels<PdpViewModel>()
    private lateinit var purposeBuiltAdapter: ProductCarouselAdapter

    // Position reported by the linear layout manager, or -1 without one
    private val currentPosition: Int
        get() {
            // A layout manager of another type gives -1, and LinearLayoutManager itself reports -1
            // when there are no items.
            return (binding.productFeaturesCarousel.layoutManager as? LinearLayoutManager)
                ?.findFirstVisibleItemPosition() ?: -1
        }

    companion object {

        fun newInstance() = PdpCarouselFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPdpPurposeBuiltFeaturesBinding.inflate(inflater, container, false)
        // Lets data-binding expressions follow the view's lifecycle rather than the fragment's.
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
        // The carousel opens on slide 0, and the listener only updates the buttons after a scroll
        // settles, so previous must start off.
        binding.previousButton.isEnabled = false
        binding.previousButton.setOnClickListener { scrollToPrevious() }
        binding.nextButton.setOnClickListener { scrollToNext() }
        // The nested listener gets the fragment so it can read the private currentPosition.
        binding.productFeaturesCarousel.addOnScrollListener(CarouselScrollListener(binding, this))
        binding.setTitle(getString(R.string.pdp_optimized_feature_directive))
        binding.setSubtitle(getString(R.string.pdp_optimized_feature_emphasis))
        binding.setImageRes(R.drawable.pdp_bottom_sheet_phone)

        binding.pdpNextScreenPreview.continueButton.setOnClickListener {
            // requireParentFragment throws when there is no parent, and a parent of another type
            // throws IllegalArgumentException; page 2 becomes page 3.
            val fragment = (requireParentFragment() as? PdpStartDestinationFragment)
                ?: throw IllegalArgumentException("This cannot be cast to ${PdpStartDestinationFragment::class.java.simpleName}")
            fragment.setCurrentPage(fragment.getCurrentPage() + 1)
        }
    }

    private fun setupRecyclerView() {
        // Snapping to one item per fling keeps the first visible position equal to the slide on
        // screen.
        val snapHelper: SnapHelper = PagerSnapHelper()

        val featureSlides = viewModel.getOptimizedFeatureSlides(requireContext())
        purposeBuiltAdapter = ProductCarouselAdapter()
        snapHelper.attachToRecyclerView(binding.productFeaturesCarousel)
        binding.productFeaturesCarousel.apply {
            adapter = purposeBuiltAdapter
        }
        purposeBuiltAdapter.submitList(featureSlides)
    }

    private fun scrollToPrevious() {
        // The scroll runs in a posted runnable, so the position is read when it runs, after any
        // pending layout.
        binding.productFeaturesCarousel.post {
            // With slide 3 showing this scrolls to slide 2.
            binding.productFeaturesCarousel.smoothScrollToPosition(currentPosition - 1)
        }
    }

    private fun scrollToNext() {
        binding.productFeaturesCarousel.post {
            binding.productFeaturesCarousel.smoothScrollToPosition(currentPosition + 1)
        }
    }

    class CarouselScrollListener(
        private val binding: FragmentPdpPurposeBuiltFeaturesBinding,
        private val fragment: PdpCarouselFragment
    ) : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // With no adapter or no items this is -1.
                val lastSlideIndex = (binding.productFeaturesCarousel.adapter?.itemCount ?: 0) - 1
                val currentSlide = fragment.currentPosition
                updateControls(currentSlide, lastSlideIndex)
            }
        }

        private fun updateControls(currentSlide: Int, lastSlideIndex: Int) {
            // With 4 slides lastSlideIndex is 3; at slide 3 next is off and previous on, and at
            // slide 0 the reverse.
            binding.previousButton.isEnabled = (currentSlide != 0)
            binding.nextButton.isEnabled = (currentSlide != lastSlideIndex)
        }
    }
}
