/*
 * Dealer-by-name search tab: text typed into the search field asks the parent FindDealerFragment's
 * view model to search, and that view model's LiveData for results, errors, empty results and
 * progress drive the list, the not-found text and the spinner. Tapping a dealer in the adapter
 * hands it back to the same view model. Views are looked up through a cache tied to the current
 * view, which has to be emptied when the view is destroyed so that no lookup returns a view from
 * an old layout.
 */
package com.veldetro.myq.features.dealer

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.FindDealerAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.account.bindTextChanges
import com.veldetro.myq.view.KeyboardTextInputEditText
import com.veldetro.myq.view.ViewUtils
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.data.model.DealerRecord

class FindDealerNameFragment : ViewCacheFragment() {
    private val activityHost: SessionActivity by lazy { requireActivity() as SessionActivity }
    /**
     * Casts the parent fragment, so this tab only works as a child of FindDealerFragment; any
     * other parent throws ClassCastException on first use.
     */
    private val viewModel by lazy { (requireParentFragment() as FindDealerFragment).viewModel }
    private val adapter by lazy { FindDealerAdapter({ selectDealer(it) }, true) }

    // Views looked up by id, kept until the view is destroyed
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutResId() = R.string.find_dealer_tab_dealer_name

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_find_dealer_tab_name, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown so a recreated view starts with an empty cache rather than
        // references into the destroyed layout.
        clearViews()
    }

    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Resets the tab to a fresh search: clears the query, focuses the field with the keyboard up,
     * and hides the not-found text.
     */
    override fun initViews() {
        val edittext = findCachedViewById(ViewIds.fragment_tab_find_dealer_name_edittext) as KeyboardTextInputEditText
        edittext.text?.clear()
        edittext.requestFocus()
        ViewUtils.showKeyboard(activityHost, edittext)

        val emptyList = findCachedViewById(ViewIds.fragment_tab_find_dealer_name_not_found) as TextView
        emptyList.visibility = View.GONE
    }

    /**
     * Returns the cached view, or finds it in the current view and caches it; returns null when
     * there is no view or no such id, and misses are not cached, so a later call looks again.
     */
    fun findCachedViewById(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = this.view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSearchField()
        observeViewModel()
    }

    private fun selectDealer(dealer: DealerRecord) {
        viewModel.setSelectedDealer(dealer)
    }

    private fun observeViewModel() {
        val vic = viewModel
        vic.dealers.observe(viewLifecycleOwner) { dealerRecordsList ->
            if (dealerRecordsList != null && (isResumed || dealerRecordsList.isNotEmpty())) {
                adapter.updateItems(dealerRecordsList)
            }
        }
        // A failure sets the unavailable text; false restores the layout's not-found text.
        val notFoundText = (findCachedViewById(ViewIds.fragment_tab_find_dealer_name_not_found) as TextView).text
        vic.hasError.observe(viewLifecycleOwner) { searchFailed ->
            (findCachedViewById(ViewIds.fragment_tab_find_dealer_name_not_found) as TextView).text =
                if (searchFailed) getString(R.string.find_dealer_not_available) else notFoundText
        }
        // The list and the not-found text are shown as alternatives, never together.
        vic.noDealersFound.observe(viewLifecycleOwner) { wereNotFoundDealers ->
            (findCachedViewById(ViewIds.fragment_tab_find_dealer_name_recyclerview) as RecyclerView).isVisible =
                !wereNotFoundDealers
            (findCachedViewById(ViewIds.fragment_tab_find_dealer_name_not_found) as TextView).isVisible =
                wereNotFoundDealers
        }
        vic.inProgress.observe(viewLifecycleOwner) { isVisible ->
            val loadingProgress = findCachedViewById(ViewIds.fragment_tab_find_dealer_name_spinner) as ProgressBar
            loadingProgress.setVisibleIfTrue(isVisible)
        }
    }

    private fun setupSearchField() {
        val searchField = findCachedViewById(ViewIds.fragment_tab_find_dealer_name_edittext) as KeyboardTextInputEditText
        searchField.bindTextChanges {
            // Text changes made while the fragment is not resumed do not start a search.
            if (isResumed) {
                viewModel.findDealerByName(it)
            }
        }
        searchField.setOnEditorActionListener { v, actionId, event ->
            // The key event is null when the action does not come from an enter key
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.action == KeyEvent.ACTION_DOWN) {
                searchField.clearFocus()
                ViewUtils.hideKeyboard(activityHost, searchField)
            }
            // Returning false does not consume the action, so the editor's default handling still
            // runs after the keyboard is hidden.
            false
        }
        (findCachedViewById(ViewIds.fragment_tab_find_dealer_name_recyclerview) as RecyclerView).adapter = adapter
    }
}
