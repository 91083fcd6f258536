/*
 * Provides the dealer-ID search tab inside FindDealerFragment and works entirely through the
 * parent's view model. When the ID entry view reports complete input, it asks the parent view
 * model to look the ID up. The results, progress, error and not-found LiveData then update the
 * list, spinner and not-found label. Tapping a result hands the dealer back to the parent view
 * model as the selected dealer.
 */
package com.veldetro.myq.features.dealer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.FindDealerAdapter
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.view.ViewUtils
import com.veldetro.myq.view.setVisibleIfTrue
import kotlinx.android.synthetic.main.fragment_find_dealer_tab_id.*
import myq.sdk.data.model.DealerRecord

class FindDealerIdTabFragment : ViewCacheFragment() {

    private val baseActivity by lazy { requireActivity() as MyQBaseFragmentActivity }
    /**
     * This requires the parent fragment to be a FindDealerFragment; any other parent makes the
     * cast throw on first use.
     */
    private val parentViewModel by lazy { (requireParentFragment() as FindDealerFragment).viewModel }

    override fun initViews() {
        // Each init focuses the first ID field and hides the not-found label until a search
        // reports otherwise.
        se_dealer_id.focusFirstEditText(true)
        fragment_tab_find_dealer_id_not_found.isVisible = false
    }

    private val adapterLazy = lazy { FindDealerAdapter({ dealerRecord -> submitDealer(dealerRecord) }, true) }
    private val dealerAdapter by adapterLazy

    private fun submitDealer(dealerRecord: DealerRecord) {
        // Selection is stored only on the parent view model; this tab keeps no selection of its
        // own.
        parentViewModel.setSelectedDealer(dealerRecord)
    }

    override fun getLayoutResId(): Int = R.string.find_dealer_tab_dealer_id

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_find_dealer_tab_id, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        observeViewModel()
    }

    private fun observeViewModel() {
        with(parentViewModel) {
            hasError.observe(viewLifecycleOwner) { onSearchFailedChanged(it) }
            noDealersFound.observe(viewLifecycleOwner) { updateResultVisibility(it) }
            inProgress.observe(viewLifecycleOwner) { updateSpinner(it) }
            dealers.observe(viewLifecycleOwner) { onDealersLoaded(it) }
        }
    }

    private fun onSearchFailedChanged(searchFailed: Boolean) {
        // The text is only set on failure and never cleared. Its visibility is driven by
        // noDealersFound.
        if (searchFailed) {
            fragment_tab_find_dealer_id_not_found.text = getString(R.string.find_dealer_not_available)
        }
    }

    private fun updateResultVisibility(visible: Boolean) {
        // The not-found label and the result list are shown as exclusive alternatives.
        fragment_tab_find_dealer_id_not_found.isVisible = visible
        fragment_tab_find_dealer_id_recyclerview.isVisible = !visible
    }

    private fun updateSpinner(isLoading: Boolean) {
        fragment_tab_find_dealer_id_spinner.setVisibleIfTrue(isLoading)
    }

    private fun onDealersLoaded(dealers: List<DealerRecord>?) {
        // Null lists are ignored. While not resumed, only non-empty lists replace the items, so an
        // empty list arriving then keeps the old results, while the same empty list arriving while
        // resumed clears them.
        if (dealers != null && (isResumed || dealers.isNotEmpty())) {
            dealerAdapter.updateItems(dealers)
        }
    }

    private fun setupListeners() {
        // Input completed while the tab is not resumed starts no search and leaves the keyboard
        // alone.
        se_dealer_id.onAllDataEntered = {
            if (isResumed) {
                parentViewModel.findDealerById(it)
                ViewUtils.hideKeyboard(baseActivity, view)
            }
        }
        // The same lazily created adapter is reused, so results set by onDealersLoaded before this
        // line still show.
        fragment_tab_find_dealer_id_recyclerview.adapter = dealerAdapter
    }
}
