/*
 * Shows the preset user list for the accounts setting and moves between a READ mode, where a row
 * click offers to apply that user, and an EDIT mode, where rows are selected for bulk deletion.
 * The mode comes from the view model's LiveData, and each emission is copied into the fragment's
 * mode field and the adapter before the options menu is rebuilt. Row events reach the fragment
 * through ItemActionListener, and account lists are pushed into the adapter whenever the view
 * model emits them.
 */
package com.veldetro.configuration.ui.presetusers

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.configuration.DebugMenuSection
import com.veldetro.configuration.data.models.UserAccount
import com.veldetro.configuration.setting.AccountSetting
import com.veldetro.configuration.setting.AppFeatureFlagsSetting
import com.veldetro.configuration.setting.AppRemoteConfigFlagsSetting
import com.veldetro.configuration.setting.EnvironmentSetting
import com.veldetro.configuration.setting.Setting
import com.veldetro.configuration.ui.BaseSettingFragment
import com.veldetro.configuration.ui.main.ConfigurationViewModel
import com.veldetro.configuration.ui.presetuserdetails.PresetUserDetailsFragment
import com.veldetro.configuration.ui.presetusers.PresetUsersViewModel.AccessMode
import com.veldetro.infrastructure.addVerticalDivider
import com.veldetro.infrastructure.finishWithResult
import com.veldetro.utility.IdResources
import com.veldetro.utility.LayoutIds
import com.veldetro.utility.StringIds

class PresetUsersFragment : BaseSettingFragment<AccountSetting>() {

    companion object {

        fun newInstance(): PresetUsersFragment {
            return PresetUsersFragment()
        }
    }

    override fun createConfiguration(viewModel: ConfigurationViewModel): Setting {
        return viewModel.getSetting(DebugMenuSection.ACCOUNTS)
    }

    /**
     * Set only by the mode observer, so anything that reads it before the first mode emission
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mode: AccessMode

    override fun showsBackButton(): Boolean {
        // Besides answering, in EDIT this call also toggles the view model's edit mode.
        return when(mode) {
            AccessMode.READ -> false
            AccessMode.EDIT -> {
                viewModel.toggleEditMode()
                true
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(StringIds.TEXT_PRIMARY, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(IdResources.add).isVisible = mode == AccessMode.READ
        // Delete appears only in EDIT and only when at least one row is checked.
        menu.findItem(IdResources.delete).isVisible = mode == AccessMode.EDIT && adapter.hasSelection()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            IdResources.add -> {
                baseActivity.navigator.showFragment(PresetUserDetailsFragment.newInstance())
            }
            IdResources.delete -> {
                showDeleteConfirmation()
            }
            else -> { }
        }
        return true
    }

    /**
     * create runs only when the fragment's ViewModelStore has no PresetUsersViewModel yet, and it
     * reads configuration and the activity's settings at that moment; each cast throws
     * ClassCastException if the section returns another setting type.
     */
    private val viewModelFactory = object : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PresetUsersViewModel(
                userSetting = configuration,
                appEnvironmentSetting = baseActivity.viewModel
                    .getSetting(DebugMenuSection.ENVIRONMENT) as EnvironmentSetting,
                appFeatureFlagsSetting = baseActivity.viewModel
                    .getSetting(DebugMenuSection.FEATURE_FLAGS) as AppFeatureFlagsSetting,
                appRemoteConfigFlagsSetting = baseActivity.viewModel
                    .getSetting(DebugMenuSection.REMOTE_CONFIG_SCREENS)
                        as AppRemoteConfigFlagsSetting
            ) as T
        }
    }

    private val viewModel: PresetUsersViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(PresetUsersViewModel::class.java)
    }

    /**
     * Lazy, so it is first built in onViewCreated, after dialogListener below has been
     * initialised; built eagerly here, it would receive a null listener.
     */
    private val adapter: PresetUsersAdapter by lazy {
        PresetUsersAdapter(dialogListener)
    }
    private val dialogListener: ItemActionListener = ItemActionListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragment_preset_users, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(IdResources.recycler_view)
        list.adapter = adapter
        list.setHasFixedSize(true)
        list.addVerticalDivider()
        observeViewModel()
    }

    private fun observeViewModel() {
        // Observers are tied to viewLifecycleOwner, so they stop with the view and are added again
        // when it is recreated.
        viewModel.getAccounts().observe(viewLifecycleOwner) {
            if (it != null) {
                // Null emissions are ignored, leaving the current rows unchanged.
                adapter.updateItems(it.toAdapterItems())
            }
        }

        viewModel.getMode().observe(viewLifecycleOwner) { newMode ->
            if (newMode == null) { return@observe }

            mode = newMode
            adapter.mode = newMode
            refreshOptionsMenu()
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads accounts each time the fragment starts, not only on first creation.
        viewModel.refreshAccounts()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showDeleteConfirmation() {
        AlertDialog.Builder(baseActivity).apply {
            setTitle("Delete items?")
            setMessage("Are you sure to delete selected records?")
            // Hands the currently checked users to saveAccounts.
            setPositiveButton("Delete") { _, _ ->
                viewModel.saveAccounts(adapter.selectedUsers)
            }
            setNegativeButton("Cancel", null)
            setOnCancelListener(BulkDeleteCancelListener)
            show()
        }
    }

    private fun refreshOptionsMenu() {
        // Makes the activity call onPrepareOptionsMenu again, so add and delete visibility follow
        // the mode and the selection.
        activity?.invalidateOptionsMenu()
    }

    inner class ItemActionListener : PresetUsersAdapter.UserActionListener {
        override fun onUserClick(user: UserAccount) {
            // In EDIT the adapter toggles the checkbox itself; here only the menu is refreshed so
            // delete visibility can follow the selection.
            when (mode) {
                AccessMode.READ -> showApplyDialog(user)
                AccessMode.EDIT -> refreshOptionsMenu()
            }
        }

        override fun onUserMenuItemClick(item: MenuItem, user: UserAccount): Boolean {
            when (item.itemId) {
                IdResources.edit_user -> openUserDetails(user)
                IdResources.delete_user -> showDeleteDialog(user)
                else -> { }
            }
            return true
        }

        override fun onSelectionRequested(): Boolean {
            // Called only for long presses in READ; toggling the view model's mode and returning
            // true consumes the press.
            viewModel.toggleEditMode()
            return true
        }

        private fun applyUser(user: UserAccount) {
            // Selects the user in the view model before calling finishWithResult on the hosting
            // activity.
            viewModel.selectUser(user)
            baseActivity.finishWithResult(10)
        }

        private fun openUserDetails(user: UserAccount) {
            // Opens details for this user's id; the add menu item opens the same fragment with no
            // id.
            baseActivity.navigator.showFragment(PresetUserDetailsFragment.newInstance(user.id))
        }

        private fun showApplyDialog(user: UserAccount) {
            AlertDialog.Builder(baseActivity).apply {
                setTitle("Apply settings?")
                setMessage("Are you sure to apply settings for $user?")
                setPositiveButton("Apply") { _, _ ->
                    applyUser(user)
                }
                setNegativeButton("Cancel", null)
                show()
            }
        }

        private fun showDeleteDialog(user: UserAccount) {
            AlertDialog.Builder(baseActivity).apply {
                setTitle("Delete user?")
                setMessage("Are you sure to delete $user")
                setPositiveButton("Delete") { _, _ ->
                    viewModel.deleteUser(user)
                }
                setNegativeButton("Cancel", null)
                setOnCancelListener(DeleteCancelListener)
                show()
            }
        }
    }

    /**
     * Both cancel listeners only dismiss the dialog when it is cancelled.
     */
    private object DeleteCancelListener : DialogInterface.OnCancelListener {

        override fun onCancel(dialogInterface: DialogInterface) {
            dialogInterface.dismiss()
        }
    }

    private object BulkDeleteCancelListener : DialogInterface.OnCancelListener {

        override fun onCancel(dialogInterface: DialogInterface) {
            dialogInterface.dismiss()
        }
    }
}
