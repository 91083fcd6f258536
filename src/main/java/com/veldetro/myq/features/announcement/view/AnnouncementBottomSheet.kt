/*
 * Shows an announcement as a bottom sheet with a swipeable carousel. create stores the
 * Announcement in the arguments, and onViewCreated reads it back, builds the camera subscription
 * view model and binds the header, the arrows and the ViewPager2 pages. The page-change callback
 * keeps currentPage, the arrow visibility and the caption and CTA text in step with the pager. The
 * CTA button uses currentPage to pick a destination, which is logged, acted on and then closes the
 * sheet. Back presses and the down arrow log a dismissal before closing.
 */
package com.veldetro.myq.features.announcement.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.AnnouncementBinding
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.features.announcement.view.adapters.AnnouncementPagerAdapter
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModel
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModelFactory
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.utils.applyBottomSheetHeight
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam
import myq.sdk.data.model.announcement.Announcement
import myq.sdk.data.model.announcement.AnnouncementDestination
import myq.sdk.data.model.announcement.AnnouncementModel
import myq.sdk.data.model.announcement.CtaDestination
import myq.sdk.external.api.AnalyticsApi

class AnnouncementBottomSheet : BottomSheetDialogFragment() {

    private var announcement: Announcement? = null
    private var _binding: AnnouncementBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding: AnnouncementBinding
        get() = _binding!!

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Index of the selected carousel page, starting at 0. Only pageChangeListener changes it, and
     * both updatePageText and the CTA click index carouselContent with it.
     */
    private var currentPage = 0
    private lateinit var cameraSubscriptionViewModel: CameraSubscriptionViewModel
    private val viewCache: HashMap<Int, View> = HashMap()

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The back-press override routes through dismissAnnouncement, so a back press still logs
        // and closes the sheet even though refreshAfterDelay turns cancelling off. The show
        // override applies the height only once the dialog is actually showing.
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() = dismissAnnouncement()
            override fun show() {
                super.show()
                refreshAfterDelay()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AnnouncementBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must run before _binding is cleared, since the binding getter throws once _binding is
        // null.
        binding.pager.unregisterOnPageChangeCallback(pageChangeListener)
        _binding = null
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the key that create writes. If the arguments are missing, announcement stays null
        // and nothing is bound.
        announcement = arguments?.getParcelable("announcement_data")
        // cameraSubscriptionViewModel is assigned only when an activity is attached. The
        // CAMERA_SUBSCRIPTION branch of performAction reads it, and the lateinit property throws
        // if it was never set.
        activity?.apply {
            cameraSubscriptionViewModel = ViewModelProviders.of(
                this@AnnouncementBottomSheet,
                CameraSubscriptionViewModelFactory(application)
            ).get(
                CameraSubscriptionViewModel::class.java
            )
        }

        announcement?.model?.apply { bindAnnouncement(this) }
    }

    private fun refreshAfterDelay() {
        applyBottomSheetHeight(offset = 50)
        // With cancelling off, taps outside the sheet do not close it; only the overridden back
        // press, the down arrow or a CTA does.
        isCancelable = false
    }

    private fun bindAnnouncement(model: AnnouncementModel) {
        with(binding) {
            downArrowImage.setOnClickListener { dismissAnnouncement() }
            headerText.text = model.header
            headlineText.text = model.headline
            ctaButton.setOnClickListener {
                // The destination is read at click time, so it follows whichever page
                // pageChangeListener last recorded.
                handleAction(model.carouselContent[currentPage].cta.destination)
            }

            previousArrowImage.setOnClickListener { navigatePage(true) }
            nextArrowImage.setOnClickListener { navigatePage(false) }

            // Runs before the adapter is attached, so the caption and CTA text start from page 0.
            updatePageText()

            pager.adapter = AnnouncementPagerAdapter(requireActivity(), model.carouselContent)
            // Keeps the neighbouring pages laid out so the translation below can show the edge of
            // the next page.
            pager.offscreenPageLimit = 1
            pager.registerOnPageChangeCallback(pageChangeListener)

            // The transformer shifts each page by -offsetPx times its position. For example, with
            // an offsetPx of 40 px, the next page at position 1 moves 40 px left, and the current
            // page at position 0 stays put.
            val offsetPx =
                resources.getDimension(R.dimen.viewpager_next_item_visible) + resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin)

            pager.setPageTransformer { page: View, position: Float ->
                page.translationX = -offsetPx * position
            }

            val itemDecoration = SpacingItemDecoration(
                requireContext(),
                R.dimen.viewpager_current_item_horizontal_margin
            )

            pager.addItemDecoration(itemDecoration)
        }
    }

    fun updateNavButtons(isFirstPage: Boolean, isLastPage: Boolean) {
        // INVISIBLE rather than GONE keeps the arrows' space, so the layout does not shift between
        // pages.
        binding.previousArrowImage.visibility = if (isFirstPage) View.INVISIBLE else View.VISIBLE
        binding.nextArrowImage.visibility = if (isLastPage) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Going back stops at page 0. Going forward stops on the last page: with 3 items and
     * currentItem 2, nextPage is 3, which equals itemCount, so nothing moves.
     */
    private fun navigatePage(isBackPressed: Boolean) {
        val currentItem = binding.pager.currentItem

        if (isBackPressed && currentItem > 0) {
            binding.pager.setCurrentItem(currentItem - 1, true)
        }

        if (!isBackPressed) {
            val nextPage = currentItem + 1
            val isLastPage = nextPage == binding.pager.adapter?.itemCount
            if (!isLastPage) {
                binding.pager.setCurrentItem(nextPage, true)
            }
        }
    }

    private fun updatePageText() {
        announcement?.model?.carouselContent?.let {
            // Indexes the list directly, so an empty carouselContent would throw here.
            binding.captionText.text = it[currentPage].caption
            binding.ctaButton.text = it[currentPage].cta.text
        }
    }

    private fun handleAction(ctaDestination: CtaDestination?) {
        // A null destination does nothing: no event is logged and the sheet stays open. Otherwise
        // the tap is tracked before the action runs.
        ctaDestination?.let {
            trackCta(it)
            performAction(it)
        }
    }

    private fun trackCta(ctaDestination: CtaDestination) {
        val bundle = Bundle()
        bundle.putString(AnalyticsParam.STRING_VALUE.value, ctaDestination.name)
        addAnalyticsValue(bundle)
        analytics.logEventWithBundle(AnalyticsCategory.ANNOUNCEMENT, AnalyticsAction.ANNOUNCEMENT_CTA, bundle)
    }

    private fun addAnalyticsValue(bundle: Bundle) {
        (announcement?.announcementType)?.let { destination ->
            if (destination is AnnouncementDestination.UrlDestination || destination is AnnouncementDestination.ScreenDestination) {
                // VALUE is 1 when the url or screen name is non-empty and 0 otherwise. Other
                // announcement types add no VALUE.
                bundle.putInt(AnalyticsParam.VALUE.value, if (getAnnouncementValue().isNotEmpty()) 1 else 0)
            }
        }
    }

    // Route type is UrlDestination or ScreenDestination
    private fun getAnnouncementValue(): String {
        val route = announcement?.announcementType
        val value = when (route) {
            is AnnouncementDestination.UrlDestination -> route.url
            is AnnouncementDestination.ScreenDestination -> route.screenName
            else -> null
        }
        // Returns an empty string for a missing announcement or any other route type.
        return value ?: ""
    }

    private fun performAction(ctaDestination: CtaDestination) {
        val deviceId = getAnnouncementValue()
        // The route value is used as the serial to look up the device. If no device matches,
        // isOnline is false.
        val device = ApiRegistry.getDeviceApi().findDeviceBySerial(deviceId)

        val batteryManufacturer = false // the SDK keeps no battery-manufacturer data for a device
        val isOnline = device?.isOnline ?: false

        // Because batteryManufacturer is always false, an online device always goes to
        // handleAnnouncementAction, with 3 for MANAGE_NOTIFICATION or 2 for MOTION_DETECTION.
        when (ctaDestination) {
            CtaDestination.MOTION_DETECTION, CtaDestination.MANAGE_NOTIFICATION -> {
                val action = if (ctaDestination == CtaDestination.MANAGE_NOTIFICATION) {
                    3
                } else {
                    2
                }
                if (isOnline) {
                    if (batteryManufacturer) {
                        (activity as HomeTabsActivity).startFirmwareUpdate(action, deviceId)
                    } else {
                        (activity as HomeTabsActivity).handleAnnouncementAction(action, deviceId)
                    }
                } else {
                    // The offline dialog is shown through the activity, and dismiss still runs
                    // below, so the sheet closes behind it.
                    showOfflineMessage()
                    // Exit prompt without navigation
                }
            }
            CtaDestination.CAMERA_SUBSCRIPTION -> {
                // Uses the first camera's label, or an empty string when there is no camera.
                val camera = ApiRegistry.getDeviceApi().cameras.firstOrNull()
                val url = cameraSubscriptionViewModel.buildSubscriptionUrl(camera?.label.orEmpty())
                (activity as MyQBaseActivity).loadWebViewWithToken(url)
            }
            else -> {
            }
        }
        // Runs for every destination, including those the else branch ignores.
        dismiss()
    }

    private fun showOfflineMessage() {
        (activity as MyQBaseActivity).messageHelper?.showPositiveDialogNotCancelable(
            R.string.camera_offline_title,
            R.string.camera_offline_message,
            R.string.OK,
            { _, _ ->
                // no action required, just a warning
            }
        )
    }

    private fun dismissAnnouncement() {
        analytics.logSimpleEvent(AnalyticsCategory.ANNOUNCEMENT, AnalyticsAction.ANNOUNCEMENT_DISMISSED)
        dismiss()
    }

    /**
     * Created with the fragment; bindAnnouncement registers it and onDestroyView unregisters it.
     * For example, with 3 pages, selecting page 2 gives isFirst false and isLast true, which hides
     * the next arrow.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(pageNumber: Int) {
            val adapterItemCount = binding.pager.adapter?.itemCount ?: 0
            currentPage = pageNumber
            updateNavButtons(pageNumber == 0, pageNumber == adapterItemCount - 1)
            updatePageText()
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    companion object {

        @JvmStatic
        fun create(announcement: Announcement): AnnouncementBottomSheet {
            val announcementBottomSheet = AnnouncementBottomSheet()
            val bundle = Bundle()
            bundle.putParcelable("announcement_data", announcement)
            announcementBottomSheet.arguments = bundle
            return announcementBottomSheet
        }
    }
}
