/*
 * Shows a fixed grid of eight support topics, each pairing a label, icon, analytics action and
 * help URL. The list is built in onCreate because it needs getString and the host activity;
 * onCreateView inflates the layout, binds the grid through SupportAdapter, sizes the grid so the
 * enclosing ScrollView holds every row, then posts a scroll to the top. A tap logs the item's
 * action under the SUPPORT category and opens its URL.
 */
package com.veldetro.myq.features.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListAdapter
import android.widget.ScrollView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.SupportAdapter
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.model.AnalyticsEventItem
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class SupportFragment: BaseFragment() {

    override fun getAnalyticsScreen() = AnalyticsScreen.SUPPORT

    val viewCache: MutableMap<Int, View?> = mutableMapOf()
    private val analyticsApi = ApiRegistry.trackerApi

    private lateinit var mScrollView: ScrollView
    private lateinit var mGrid: GridView

    private lateinit var mActivity: MyQBaseFragmentActivity
    private lateinit var supportList: List<AnalyticsEventItem>

    fun clearViews() {
        viewCache.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws ClassCastException under any other host activity; mActivity serves as
        // adapter context and for opening links.
        mActivity = getActivity() as MyQBaseFragmentActivity

        // List order is grid order: click positions index straight into this list, so it must stay
        // in step with what the adapter shows.
        supportList = listOf(
                AnalyticsEventItem(R.string.support_gdo,
                        R.drawable.ic_support_gdo,
                        AnalyticsAction.SUPPORT_WIFI_GDO,
                        getString(R.string.SupportLandingWGDOHelpURL)),
                AnalyticsEventItem(R.string.support_hub,
                        R.drawable.ic_support_hub,
                        AnalyticsAction.SUPPORT_SMARTHUB,
                        getString(R.string.SupportLandingSmartHubHelpURL)),
                AnalyticsEventItem(R.string.support_sgc,
                        R.drawable.ic_support_sgc,
                        AnalyticsAction.SUPPORT_SMARTCAM,
                        getString(R.string.SupportLandingSmartCameraHelpURL)),
                AnalyticsEventItem(R.string.support_lock,
                        R.drawable.ic_support_lock,
                        AnalyticsAction.SUPPORT_SMARTLOCK,
                        getString(R.string.SupportLandingSmartLockHelpURL)),
                AnalyticsEventItem(R.string.support_myq_app,
                        R.drawable.ic_support_myq_app,
                        AnalyticsAction.SUPPORT_MYQ_APP,
                        getString(R.string.SupportLandingmyQAppHelpURL)),
                AnalyticsEventItem(R.string.support_partnerships,
                        R.drawable.ic_support_partnerships,
                        AnalyticsAction.SUPPORT_PARTNERSHIPS,
                        getString(R.string.SupportLandingPartnershipsURL)),
                AnalyticsEventItem(R.string.support_support_home,
                        R.drawable.ic_support_support_home,
                        AnalyticsAction.SUPPORT_SUPPORT_HOME,
                        getString(R.string.SupportLandingSupportHomeURL)),
                AnalyticsEventItem(R.string.support_contact_us,
                        R.drawable.ic_support_contact,
                        AnalyticsAction.SUPPORT_CONTACT_US,
                        getString(R.string.SupportLandingContactUsURL))
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_support, container, false)
        setTitleResource(R.string.support)

        mScrollView = v.findViewById(R.id.fragment_support_scroll_view)
        mGrid = v.findViewById(R.id.fragment_support_grid_view)

        initGrid()

        // Posted so it runs after the layout pass, once the resized grid has its height.
        mScrollView.post {
            mScrollView.fullScroll(ScrollView.FOCUS_UP)
        }

        return v
    }

    private fun initGrid() {
        mGrid.adapter = SupportAdapter(supportList, mActivity)
        // Passed as the column count for the row calculation; the height covers every item only if
        // it equals the grid's real column count. Eight items in 2 columns give 4 rows.
        mGrid.setGridHeight(2)

        mGrid.setOnItemClickListener { _, _, position, _ ->
            val item = supportList[position]
            analyticsApi.logSimpleEvent(AnalyticsCategory.SUPPORT, item.analyticsItemName)
            HelpLinks.openUrlActionView(mActivity, item.Url)
        }
    }

    // Sets the grid height from the first item's measured height and the row count.
    private fun GridView.setGridHeight(columns: Int) {
        // Without an adapter the height is left unchanged.
        val adapter: ListAdapter = this.adapter ?: return
        val size = adapter.count

        val tmp = adapter.getView(0, null, this)
        // Zero specs are MeasureSpec UNSPECIFIED, so the item reports its natural height; every
        // row is assumed as tall as the first item.
        tmp.measure(0, 0)

        val tmpSize = tmp.measuredHeight
        // Row count is size divided by columns, rounded up: 7 items in 2 columns gives 4
        // rows, 8 gives 4, and 2 or fewer gives 1.
        val nbRows = if (size > columns) (size + columns - 1) / columns else 1

        // For the eight items and 2 columns this is 4 times the first item's height; grid spacing
        // and padding are not added.
        val totalHeight = tmpSize * nbRows

        val params = layoutParams
        // Reassigning layoutParams requests a new layout with the fixed height.
        params.height = totalHeight
        layoutParams = params
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
