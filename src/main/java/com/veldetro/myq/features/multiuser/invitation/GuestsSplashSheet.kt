/*
 * Shows a bottom sheet of swipeable guest splash pages and logs analytics for page views, close
 * and share-now. onCreateView logs the first page and calls setupViews, which wires the toolbar
 * close button, the pager with its dot indicator, and the share button. The page-change listener
 * keeps currentPage in step, so close and share events carry the label of the page on screen.
 * Share-now dismisses this sheet and opens the inviter entry sequence, handing it the stored
 * dismiss listener. Back presses are ignored, and the sheet is made non-cancelable once its
 * activity is created.
 */
package com.veldetro.myq.features.multiuser.invitation

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.multiuser.guest.SplashPagerAdapter
import com.veldetro.myq.view.BottomSheetToolbar
import com.veldetro.myq.view.PageIndicator
import com.veldetro.utils.applyBottomSheetHeight
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.other.InvitationIdProvider

/**
 * The injected tracker is used only for content-view logging in onResume. Every other event goes
 * through fallbackTracker, which is taken from the registry whatever is passed here.
 */
class GuestsSplashSheet(private val tracker: AnalyticsApi = ApiRegistry.trackerApi) : BottomSheetDialogFragment() {

    private val fallbackTracker: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Handed on to the inviter sequence opened by share-now; null passes no listener.
     */
    private var listener: ScreenSequenceDialogFragment.DismissListener? = null
    private lateinit var dotProgress: PageIndicator
    /**
     * Index of the visible page; it starts at 0, so the first log in onCreateView labels the first
     * page.
     */
    private var currentPage = 0

    var viewCache: MutableMap<Int, View?> = mutableMapOf()

    internal class NoBackDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {
        // Back presses are ignored
        override fun onBackPressed() {}
    }

    fun clearViewCache() = viewCache.clear()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the fragment's theme and applies the sheet's window animation style only once the
        // dialog is shown.
        val dialog = NoBackDialog(requireContext(), theme)
        dialog.setOnShowListener {
            dialog.window?.setWindowAnimations(R.style.Animation_MyQ_BottomSheetDialog_NoEnterAnim)
        }
        return dialog
    }

    fun setListener(listener: ScreenSequenceDialogFragment.DismissListener?) {
        this.listener = listener
    }

    /**
     * Maps a page index to the GuestsSplashPage entry at that ordinal, so position 1 gives the
     * second entry's value; an index past the enum's end gives a null label.
     */
    private fun getAnalyticsValue(i: Int): String? {
        return AnalyticsEvents.GuestsSplashPage.values().getOrNull(i)?.value
    }

    private fun closeSheet() {
        // Turning off cancelling stops touches outside the sheet from dismissing it, so only the
        // close and share buttons dismiss it.
        applyBottomSheetHeight()
        isCancelable = false
    }

    private fun setupViews(view: View) {
        view.findViewById<BottomSheetToolbar>(ViewIds.guestsSplashToolbar).onCloseButtonClicked = {
            fallbackTracker.logSelectContentEvent(
                AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS,
                AnalyticsEvents.AnalyticsAction.CLOSE,
                null,
                getAnalyticsValue(currentPage),
                null,
            )
            dismiss()
        }

        val adapter = SplashPagerAdapter(view.context)

        view.findViewById<ViewPager>(ViewIds.guestsSplashPager).adapter = adapter
        adapter.notifyDataSetChanged()
        // The dot count is taken from the adapter, so the indicator has one dot per splash page.
        dotProgress = PageIndicator(requireActivity(), view.findViewById(ViewIds.guestsSplashPageDots), adapter.getCount())
        view.findViewById<ViewPager>(ViewIds.guestsSplashPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            // The label is read from the selected position, so it names the newly selected page.
            override fun onPageSelected(position: Int) {
                fallbackTracker.logEventWithLabel(
                    category = AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS,
                    itemName = AnalyticsEvents.AnalyticsAction.GUESTS_SPLASH_SCREEN,
                    label = getAnalyticsValue(position),
                )
                // Moves the dot and records the page, so later close or share events log this
                // page's label.
                dotProgress.selectDot(position)
                currentPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        view.findViewById<MaterialButton>(ViewIds.guestsSplashShareNowButton).setOnClickListener {
            fallbackTracker.logSelectContentEvent(
                AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS,
                AnalyticsEvents.AnalyticsAction.SHARE_NOW,
                null,
                getAnalyticsValue(currentPage),
                null,
                fallbackTracker.invitationIdProvider.createShareNowId(InvitationIdProvider.GuestAction.SHARE_NOW_TO_ADD_GUEST).toString(),
            )
            dismiss()
            // Shown on the activity's fragment manager because this sheet has just been dismissed;
            // if the activity is null, return@also skips showing it.
            ScreenSequenceDialogFragment.newInstance(
                supportedSequence = ScreenSequenceDialogFragment.SupportedSequence.InviterEntry,
                listener = listener
            ).also {
                it.show(activity?.supportFragmentManager ?: return@also, it.tag)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the dialog exists, so the height and cancel setting apply to the created
        // sheet.
        closeSheet()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Logged before inflation with the current page index, which is 0 the first time the view
        // is created.
        fallbackTracker.logEventWithLabel(
            category = AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS,
            itemName = AnalyticsEvents.AnalyticsAction.GUESTS_SPLASH_SCREEN,
            label = getAnalyticsValue(currentPage),
        )

        val view = inflater.inflate(R.layout.fragment_guests_splash_screen, container, false)
        setupViews(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        val analyticsScreen: AnalyticsEvents.AnalyticsScreen = AnalyticsEvents.AnalyticsScreen.MYQ_GUESTS_SPLASH_SCREEN
        // The screen view is logged only while attached to an activity, but the content view is
        // logged either way.
        this.activity?.let { activity ->
            fallbackTracker.logScreenView(activity, analyticsScreen.value, GuestsSplashSheet::class.java.simpleName)
        }
        tracker.contentViewTracker.logContentViewed(
            screen = analyticsScreen,
            category = AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS,
            action = null,
        )
    }
}
