package com.veldetro.myq.features.pdp.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentPdpStartDestinationBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.pdp.model.PdpDataItem
import com.veldetro.myq.features.pdp.viewmodel.PdpViewModel
import com.veldetro.utils.extensions.setRelativeSizeText

/**
 * The start destination of the PDP nav graph.
 * This fragment shows the product's price and promo code and contains a viewpager with the PDP's pages.
 */
class PdpStartDestinationFragment : BaseFragment() {

    /* Local variables */

    private val viewModel by activityViewModels<PdpViewModel>()
    private var _binding: FragmentPdpStartDestinationBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    private var product: PdpDataItem? = null

    /* Base lifecycle methods */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // A product must be passed in as an argument
        arguments?.getParcelable<PdpDataItem>("product")
            ?: throw IllegalArgumentException("The Pdp Start Destination requires an object of type ${PdpDataItem::class.simpleName} to be passed as an argument!")

        _binding = FragmentPdpStartDestinationBinding.inflate(inflater, container, false)
        // Ties layout bindings to the view's lifecycle rather than the fragment's, so they stop
        // when the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null // Don't hold any references to memory that you don't need to!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {

            product = it.getParcelable("product")
            // Empty fallbacks are not expected in practice, because onCreateView already rejects a
            // missing product.
            val price = product?.price ?: ""
            val promoCode = product?.promoCode ?: ""

            binding.apply {

                // With a promo, the price is enlarged 1.2x inside the promo-applied string;
                // without one, everything after the first character is enlarged 1.3x, e.g. for
                // "$99" only "99".
                if (promoCode.isNotBlank()) {
                    setSubtitle(getString(R.string.pdp_promo_code_item, promoCode))

                    productOverviewPageToolbar.toolbarTitle.setRelativeSizeText(getString(R.string.pdp_promo_price_applied, price), price, 1.2f)

                } else {
                    setPageTitle(price)
                    viewModel.setSlideSetId(price)

                    // substring(1) needs a non-empty price; an empty string throws here.
                    productOverviewPageToolbar.toolbarTitle.setRelativeSizeText(price, price.substring(1), 1.3f)
                }

                viewModel.setSlideSetId(price)

            } // End binding
        }

        binding.apply {

            // Handle closing the activity
            productOverviewPageToolbar.closeButton.setOnClickListener { onCloseClick(it) }

            setupViewPager()

            // Registered against viewLifecycleOwner, so it is removed with the view; back always
            // finishes the activity instead of popping the nav stack.
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        finishHost()
                    }
                }
            )
        }

    }

    /* Local methods */

    /**
     * Initializes the viewpager that will contains this fragment's slides.
     */
    private fun setupViewPager() {

        binding.let {

            it.startDestinationPager.apply {

                // Passing the fragment ties the pages to its child fragment manager and lifecycle.
                adapter = PdpPagerAdapter(this@PdpStartDestinationFragment)

                // Turning off clipping lets neighbouring pages draw into the pager's padding.
                clipToPadding = false
                clipChildren = false
                // 2 - 1 = 1 page on each side stays alive, so both pages remain created while
                // swiping.
                offscreenPageLimit = PdpPagerAdapter.FRAGMENT_COUNT - 1

            }
        }
    }

    /**
     * Finishes the activity hosting this fragment.
     */
    private fun finishHost() {
        requireActivity().finish()

    }

    /**
     *  Closes the PDP when the toolbar's close button is clicked.
     *
     *  @param v The button view this click listener is attached to.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onCloseClick(v: View) {
        finishHost()

    }


    /* Helper methods */

    fun setCurrentPage(index: Int) {
        // Both page helpers read binding, so call them only while the view exists.
        binding.startDestinationPager.currentItem = index
    }

    fun getCurrentPage(): Int {
        return binding.startDestinationPager.currentItem
    }

    /* FragmentStateAdapter */

    /**
     * The ViewPager's adapter.
     *
     * @param fragment The [PdpStartDestinationFragment] this adapter's contents will be attached to.
     *
     * @see [FragmentStateAdapter]
     */
    private class PdpPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        companion object {
            /**
             * Must match the positions handled in createFragment; any higher position reaches the
             * else branch and throws.
             */
            const val FRAGMENT_COUNT = 2
        }

        override fun getItemCount(): Int = FRAGMENT_COUNT

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> PdpGaragePreviewFragment.newInstance()
                1 -> PdpCarouselFragment.newInstance()

                else -> throw IllegalArgumentException("Invalid fragment position specified!")
            }
        }

    } // End FragmentStateAdapter

    /* Companion objects */

    companion object

} // End class
