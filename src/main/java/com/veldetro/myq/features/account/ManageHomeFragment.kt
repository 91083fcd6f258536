/*
 * Runs the screen that edits the home's name. The field is prefilled from the view model's
 * account, and each edit is passed to setHomeName. The canSave stream enables or disables the Save
 * menu item, and Save calls saveHomeName. A saveSuccess event navigates back and hides the
 * keyboard, and a saveError message is shown as a toast. The view model is scoped to the hosting
 * activity, not to this fragment.
 */
package com.veldetro.myq.features.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.view.ViewUtils
import com.google.android.material.textfield.TextInputEditText
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.helpers.DialogHelper2

class ManageHomeFragment : BaseHeaderFragment() {

   private lateinit var viewModel: HomeNameViewModel
   private lateinit var activity: MyQBaseFragmentActivity
    /**
     * Copied from the activity in onCreateView. While it is null, onMessageShown does nothing.
     */
    private var messageHelper: DialogHelper2? = null
    /**
     * Kept so that canSave changes arriving after the menu is built can still toggle the item.
     */
    private var saveMenuItem: MenuItem? = null


    private fun observeViewModel() {
        viewModel.canSave.observe(viewLifecycleOwner, ::onSaveEnabledChanged)
        viewModel.saveSuccess.observe(viewLifecycleOwner, ::onHomeSavedNavigateBack)
        viewModel.saveError.observe(viewLifecycleOwner, ::onMessageShown)
    }

    private fun onSaveEnabledChanged(enabled: Boolean) {
        // Does nothing until the menu is created. The menu reads the current state when created.
        saveMenuItem?.isEnabled = enabled
    }

    private fun onHomeSavedNavigateBack(v: Void?) {
        activity.onBackPressed()
        ViewUtils.hideKeyboard(context, view)
    }

    private fun onMessageShown(s: String) { messageHelper?.showToast(s) }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_save, menu)
        // Starts from the current save state, and the safe call tolerates a menu without a save item.
        saveMenuItem = menu.findItem(R.id.save)?.apply {
            // The isInitialized check covers a menu built before onViewCreated assigns viewModel;
            // the item then starts disabled until canSave reports. A null canSave value also gives
            // false.
            isEnabled = ::viewModel.isInitialized && viewModel.canSave.value == true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentLayout(R.layout.fragment_manage_home)

        activity = getActivity() as MyQBaseFragmentActivity
        activity.setTitle(R.string.Manage_Home)
        messageHelper = activity.messageHelper
        setHasOptionsMenu(true)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        return if (item.itemId == R.id.save) {
           viewModel.saveHomeName()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so other fragments in the same activity share this instance, and
        // it outlives this fragment.
        viewModel = ViewModelProvider(activity, HomeNameViewModelFactory(ApiRegistry.accountApi)).get(HomeNameViewModel::class.java)

        val textInputLayout  = requireView().findViewById<TextInputEditText>(ViewIds.homeName)
        // An empty string is shown when account or its name is null.
        textInputLayout.setText(viewModel.account?.name ?: "")

        val editTextView  = requireView().findViewById<TextInputEditText>(ViewIds.homeName)
        editTextView.bindTextChanges {
            viewModel.setHomeName(it)
        }
        // These settings are applied to the same view as the prefill, since both lookups use
        // ViewIds.homeName. The filter array replaces any layout filters, and turning off long
        // click blocks the paste menu.
        editTextView.filters = arrayOf(MyQUtils.EMOJI_FILTER)
        editTextView.isLongClickable = false
        // Runs after viewModel is assigned. LiveData delivers canSave's current value once the
        // view lifecycle is started, so the Save item syncs then.
        observeViewModel()
    }
}
