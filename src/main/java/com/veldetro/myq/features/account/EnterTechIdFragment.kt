/*
 * Collects a technician ID through a multi-field entry container and enables Next only once every
 * field is filled. On click it sends the entered text, with the company type and employee name
 * from the Options argument, to InstallerViewModel.registerInstaller. The view model's completed
 * event opens DeviceSetupActivity with a category preselected, and its progress and error streams
 * drive a progress bar and toasts. Options must be supplied through newInstance, because the lazy
 * options property throws when the argument is missing. The binding is usable only between
 * onCreateView and onDestroyView.
 */
package com.veldetro.myq.features.account

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentEnterTechIdBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.setup.DeviceSetupActivity
import com.veldetro.myq.view.ViewUtils
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import kotlinx.android.parcel.Parcelize
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.DeviceCategory

class EnterTechIdFragment : BaseFragment() {

    companion object {
        fun newInstance(options: Options): EnterTechIdFragment {
            val fragment = EnterTechIdFragment()
            // Stores Options under "arg_options", the same key the lazy options property reads
            // back, so the two must change together.
            fragment.arguments = bundleOf("arg_options" to options)
            return fragment
        }
    }

    private var _binding: FragmentEnterTechIdBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has nulled the backing field.
     */
    private val binding: FragmentEnterTechIdBinding
        get() = requireNotNull(_binding)
    private val viewModel by viewModels<InstallerViewModel>()

    /**
     * The cast throws ClassCastException when the host is not a MyQBaseFragmentActivity; being
     * lazy, it is first evaluated on use, which must happen while attached.
     */
    private val myQActivity: MyQBaseFragmentActivity by lazy {
        activity as MyQBaseFragmentActivity
    }

    private val options: Options by lazy {
        // Fails with the message below when the argument is absent, which happens whenever the
        // fragment is built without newInstance.
        requireNotNull(requireArguments().getParcelable<Options>("arg_options")) {
            "options aren't provided."
        }
    }

    override fun getAnalyticsScreen(): myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen? {
        return options.analyticsScreenName
    }

    // region Lifecycle Callbacks

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentEnterTechIdBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHomeUpButtonVisible(false)
        setHasOptionsMenu(true)
        setTitleResource(R.string.add_technician_id)
        setupTechIdInput()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment does not keep the destroyed view hierarchy; the
        // observers stop at the same point because they are tied to viewLifecycleOwner.
        _binding = null
    }

    // endregion
    // region Setup

    private fun setupTechIdInput() {
        val entriesContainer = binding.entriesContainer
        entriesContainer.focusFirstEditText(true)
        entriesContainer.onAllDataEntered = { ViewUtils.hideKeyboard(myQActivity, view) }
        // Recomputed on every change, so deleting one character disables Next again even after all
        // fields were filled.
        entriesContainer.onTextChanged = {
            binding.fragmentEnterTechIdNextBtn.isEnabled = entriesContainer.isFullyEntered()
        }

        // Reads enteredText at click time rather than caching it, so edits made after filling are
        // included.
        binding.fragmentEnterTechIdNextBtn.setOnSafeClickListener {
            viewModel.registerInstaller(
                binding.entriesContainer.enteredText,
                options.companyType,
                options.employeeName ?: ""
            )
        }
    }

    // endregion
    // region View Model Observers

    private fun observeViewModel() {
        // Each observer is scoped to the view lifecycle, so a recreated view registers fresh ones
        // without duplicates.
        viewModel.completed.observe(viewLifecycleOwner) { onCompleted() }
        viewModel.inProgress_.observe(viewLifecycleOwner) { isLoading ->
            binding.fragmentEnterTechIdProgressBar.setVisibleIfTrue(isLoading)
        }
        viewModel.errorMessage_.observe(viewLifecycleOwner) { error ->
            if (!error.isNullOrBlank()) {
                myQActivity.messageHelper.showToast(error)
            }
        }
    }

    // endregion
    // region Private Helper Methods

    private fun onCompleted() {
        val intent = Intent(requireActivity(), DeviceSetupActivity::class.java)
        intent.putExtra("is_from_device_management_screen", false)
        intent.putExtra("is_safe_haven_setup", true)
        intent.putExtra(
            "pre_selected_device_category",
            DeviceCategory.WGDOS
        )
        // If DeviceSetupActivity is already in the task, the activities above it are finished
        // instead of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    // endregion
    // region Options Menu Callbacks

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Clearing first replaces anything already in the menu, leaving only the exit item and
        // avoiding duplicates when the menu is prepared again.
        menu.clear()
        val inflater = MenuInflater(myQActivity)
        inflater.inflate(R.menu.menu_exit, menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        when (item.itemId) {
            R.id.exit -> {
                ViewUtils.hideKeyboard(myQActivity, view)
                // Restores the up button hidden in onViewCreated before leaving this screen.
                setHomeUpButtonVisible(true)
                popBackStack()
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    // endregion
    // region Parcel Objects

    @Parcelize
    data class Options(
        val analyticsScreenName: AnalyticsEvents.AnalyticsScreen,
        val companyType: String,
        val employeeName: String? = null
    ) : Parcelable

    // endregion
}
