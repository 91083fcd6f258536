/*
 * Shows the devices the user can revoke, sizes the list to its content and passes the chosen
 * device to the shared view model. Device lists and loading state arrive through observers
 * registered in onActivityCreated. The adapter reports selection changes back through
 * onSelectionChange, which gates the revoke button. The container height is measured once per view
 * and cached, and onDestroyView clears the cache so a recreated view is measured afresh.
 */
package com.veldetro.myq.features.signup

import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.getThemeDimension
import com.veldetro.myq.helpers.lazy
import java.util.Collections
import kotlin.math.max
import kotlin.math.min

class UserDeviceSelectionFragment : BaseFragment() {

    /**
     * Created once per fragment instance with an empty list. It outlives the view, so
     * onViewCreated attaches it to each new RecyclerView.
     */
    private val adapter: UserDeviceAdapter by lazy {
        UserDeviceAdapter(Collections.emptyList(), this::onSelectionChange)
    }

    private val viewModel by lazy { ViewModelProviders.of(baseActivity).get(RegisterDeviceViewModel::class.java) }

    /**
     * Container height taken before any shrinking; 0 means not yet measured.
     */
    private var availableListHeight = 0

    private fun resizeListHeight(maxListSize: Int) {
        val itemHeight = requireActivity().getThemeDimension(android.R.attr.listPreferredItemHeight)

        val listContainer = requireView().findViewById<FrameLayout>(ViewIds.device_list_container)

        // The cache matters because after the first resize the container reports its shrunk
        // height, and re-reading it would shrink the list further on every update.
        if (availableListHeight == 0) availableListHeight = listContainer.height
        if (availableListHeight == 0) {
            // Before the first layout pass the height is still 0, so the method retries after
            // layout. The view check skips the retry if the view was destroyed in the meantime.
            listContainer.post { if (view != null) resizeListHeight(maxListSize) }
            return
        }

        // Fits as many whole rows as the container's original height allows, capped at the list
        // size, e.g. 500px container, 72px rows, 10 devices gives min(10, 6) = 6.
        val maxVisibleItemCount = min(maxListSize, (availableListHeight / itemHeight).toInt())

        (listContainer.layoutParams as LinearLayout.LayoutParams).apply {
            weight = 0f // So height is respected
            // For example, 6 rows of 72px give 431px.
            height = (maxVisibleItemCount * itemHeight).toInt() - 1
        }
        (requireView().findViewById<View>(ViewIds.spacer).layoutParams as LinearLayout.LayoutParams).apply {
            // The spacer now takes the leftover space that the list container gave up.
            weight = 1F
        }
    }

    private fun onSelectionChange() {
        val positiveButton = requireView().findViewById<Button>(ViewIds.revoke_button)
        // Revoking is possible only while some device is confirmed.
        positiveButton.isEnabled = adapter.userDevices.any { it.isConfirmed }

        // A full rebind is needed because the check listener changes the flags of rows other than
        // the tapped one.
        adapter.notifyDataSetChanged()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.loading.observe(this, Observer { isLoading ->
            val loadingViewVisibility: Int
            val contentVisibility: Int

            // A null value counts as not loading.
            if (isLoading == true) {
                loadingViewVisibility = View.VISIBLE
                contentVisibility = View.INVISIBLE
            } else {
                loadingViewVisibility = View.INVISIBLE
                contentVisibility = View.VISIBLE
            }

            requireView().findViewById<ProgressBar>(ViewIds.progress_bar).visibility = loadingViewVisibility

            // INVISIBLE rather than GONE keeps these views' space in the layout while the progress
            // bar shows.
            arrayListOf<View>(
                requireView().findViewById(ViewIds.device_list),
                requireView().findViewById(ViewIds.content_view),
                requireView().findViewById(ViewIds.revoke_button),
                requireView().findViewById(ViewIds.secondary_button)
            ).forEach { it.visibility = contentVisibility }
        })

        viewModel.userDevices.observe(this, Observer { userDevices ->
            val safeDevices = userDevices ?: Collections.emptyList()

            // Select first device if there's only one option
            if (safeDevices.size == 1) {
                // A single device is preselected so the revoke button starts enabled.
                safeDevices[0].isConfirmed = true
            }

            // An empty list still reserves one row's height; for example, 0 devices gives max(0,
            // 1) = 1.
            resizeListHeight(max(safeDevices.size, 1))

            adapter.userDevices = safeDevices
            // Updates the button state and redraws the rows with the new list.
            onSelectionChange()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_user_device_registration, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        availableListHeight = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Closing goes through finished, so the activity treats it like a back press and opens the
        // welcome screen.
        requireView().findViewById<ImageButton>(ViewIds.close_button).setOnClickListener { viewModel.finished.call() }

        requireView().findViewById<Button>(ViewIds.revoke_button).setOnClickListener {
            // The adapter keeps at most one item confirmed, so the first match is the selection.
            val userDevice = adapter.userDevices.firstOrNull { it.isConfirmed }
            if (userDevice != null) {
                viewModel.revokeUserDevice(userDevice.device.id)
            }
        }

        requireView().findViewById<RecyclerView>(ViewIds.device_list).apply {
            val context = context

            layoutManager = LinearLayoutManager(context)
            adapter = this@UserDeviceSelectionFragment.adapter

            // The divider is drawn white and indented on the left by page_margin.
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                setDrawable(
                    InsetDrawable(
                        ContextCompat.getDrawable(context, android.R.color.white)!!,
                        resources.getDimension(R.dimen.page_margin).toInt(), 0, 0, 0
                    )
                )
            })
        }
    }
}
