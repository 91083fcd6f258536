/*
 * Shows the home list as a bottom sheet and turns the view model's events into navigation. A tap
 * in the adapter goes to SelectHomeViewModel.selectItem. The view model answers on shared for an
 * account row, or on manageEvent for the manage row. The handlers here log analytics and dismiss
 * the sheet, then either run the onHomeChanged callback or open the account screen.
 */
package com.veldetro.myq.features.multiuser.select_home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.account.UserAccountActivity
import com.veldetro.myq.features.multiuser.select_home.SelectHomeViewModel.HomeListItem
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class SelectHomeBottomSheet : BottomSheetDialogFragment() {
    /**
     * Kept only as a field and not in the fragment's arguments, so it stays null unless create or
     * setOnHomeChanged sets it. When it is null, onSharedChanged skips the call.
     */
    private var onHomeChanged: (() -> Unit)? = null

    private val analytics = ApiRegistry.trackerApi

    /**
     * The view model is scoped to this fragment. ViewModelProvider returns the instance already
     * stored for the fragment and uses the factory only when there is none.
     */
    private val viewModel: SelectHomeViewModel by lazy {
        val accountApi = ApiRegistry.accountApi
        val factory = SelectHomeViewModelFactory(accountApi)
        ViewModelProvider(this, factory).get(SelectHomeViewModel::class.java)
    }

    private val adapter: SelectHomeAdapter by lazy {
        SelectHomeAdapter { viewModel.selectItem(it) }
    }

    fun setOnHomeChanged(function: (() -> Unit)?) {
        onHomeChanged = function
    }

    companion object {
        @JvmStatic
        fun create(onHomeChanged: () -> Unit): SelectHomeBottomSheet {
            return SelectHomeBottomSheet().apply {
                setOnHomeChanged(onHomeChanged)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_select_home_picker, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not once per sheet.
        analytics.logScreenView(
            requireActivity(),
            AnalyticsScreen.MYQ_GUESTS_SELECT_ACCOUNT.value,
            SelectHomeBottomSheet::class.java.simpleName
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list gets its adapter first. Because homes already holds the list built in the view
        // model's init, the observer fills the adapter as soon as the view lifecycle starts.
        setupRecyclerView()
        observeViewModel()
    }

    private fun observeViewModel() = viewModel.apply {
        homes.observe(viewLifecycleOwner, ::onItemsChanged)
        shared.observe(viewLifecycleOwner, ::onSharedChanged)
        manageEvent.observe(viewLifecycleOwner, ::onManageClicked)
    }

    private fun onItemsChanged(items: List<HomeListItem>) {
        adapter.setItems(items)
    }

    /**
     * Runs after every account tap, even when the current account is chosen again. The sheet is
     * dismissed before the callback runs.
     */
    private fun onSharedChanged(isShared: Boolean) {
        analytics.logSimpleEvent(
            AnalyticsCategory.MYQ_GUESTS,
            if (isShared) AnalyticsAction.SHARED_ACCOUNT else AnalyticsAction.MY_ACCOUNT
        )
        dismiss()
        onHomeChanged?.invoke()
    }

    /**
     * The parameter only matches the LiveData<Void> type, and its value is never read.
     */
    private fun onManageClicked(unused: Void?) {
        analytics.logSimpleEvent(
            AnalyticsCategory.MANAGE_ACCOUNT,
            AnalyticsAction.MANAGE_HOME
        )
        dismiss()
        openUserAccount()
    }

    private fun openUserAccount() {
        with(requireActivity()) {
            val intent = Intent(this, UserAccountActivity::class.java).apply {
                putExtra("requested_fragment", "manage_home")
            }
            this@SelectHomeBottomSheet.startActivity(intent)
            // Called right after startActivity so that the slide animations apply to this
            // transition.
            overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
        }
    }

    /**
     * requireView makes this valid only after onCreateView. setHasFixedSize lets the list skip
     * re-measuring itself when its rows change.
     */
    private fun setupRecyclerView() = requireView().findViewById<RecyclerView>(ViewIds.homeList)
        .apply {
            adapter = this@SelectHomeBottomSheet.adapter
            setHasFixedSize(true)
        }

    override fun getTheme() = R.style.ThemeOverlay_BottomSheet_RoundCorners
}
