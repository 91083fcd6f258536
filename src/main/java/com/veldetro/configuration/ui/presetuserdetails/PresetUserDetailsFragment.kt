/*
 * Screen for creating or editing one preset account: login and password fields plus a list with an
 * environment row and a feature-flags row. The user id comes from the arguments in onAttach and
 * feeds the view model factory, which onViewCreated uses before wiring the save button, filling
 * the fields and observing the row list. Tapping a row opens a single-choice environment dialog or
 * a multi-choice flags dialog, and each pushes its choice straight into the view model, which
 * republishes the rows. Saving checks that both fields are non-blank, hands them to the view model
 * and then pops the back stack.
 */
package com.veldetro.configuration.ui.presetuserdetails

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.configuration.DebugMenuSection
import com.veldetro.configuration.data.models.Environment
import com.veldetro.configuration.setting.AccountSetting
import com.veldetro.configuration.setting.AppFeatureFlagsSetting
import com.veldetro.configuration.setting.EnvironmentSetting
import com.veldetro.configuration.setting.Setting
import com.veldetro.configuration.ui.BaseSettingFragment
import com.veldetro.configuration.ui.environment.toPrettyString
import com.veldetro.configuration.ui.main.ConfigurationAdapter
import com.veldetro.configuration.ui.main.ConfigurationItemModel
import com.veldetro.configuration.ui.main.ConfigurationViewModel
import com.veldetro.infrastructure.addVerticalDivider
import com.veldetro.infrastructure.dismissKeyboard
import com.veldetro.utility.IdResources
import com.veldetro.utility.LayoutIds
import com.google.android.material.textfield.TextInputEditText

class PresetUserDetailsFragment : BaseSettingFragment<AccountSetting>() {

    private lateinit var viewModel: PresetUserDetailsViewModel
    /**
     * Null until onAttach reads the arguments; it must be set before the factory runs in
     * onViewCreated, because the view model captures it once at construction.
     */
    private var userId: String? = null

    /**
     * Cancel button of the flags dialog: it closes without applying, so checkbox changes held in
     * that dialog's local map are dropped.
     */
    private object DismissOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    private object DismissOnCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface) {
            di.dismiss()
        }
    }

    /**
     * Cancel listener for the discard warning; back or an outside tap closes it and leaves this
     * screen open.
     */
    private object DiscardOnCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface) {
            di.dismiss()
        }
    }

    /**
     * Builds the view model from the user id, the environment and feature-flags settings looked up
     * on the activity's view model, and this fragment's `configuration` as the account setting.
     * ViewModelProvider calls create only when no instance is stored for this fragment yet, so the
     * values read here are fixed after the first creation.
     */
    private val viewModelFactory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = PresetUserDetailsViewModel(
            userId,
            baseActivity.viewModel.getSetting(DebugMenuSection.ENVIRONMENT) as EnvironmentSetting,
            baseActivity.viewModel.getSetting(DebugMenuSection.FEATURE_FLAGS) as AppFeatureFlagsSetting,
            configuration
        ) as T
    }

    /**
     * A row click opens the dialog that matches the row's setting type.
     */
    private val adapter by lazy {
        ConfigurationAdapter {
            showSettingDialog(it)
        }
    }

    override fun createConfiguration(viewModel: ConfigurationViewModel): Setting {
        return viewModel.getSetting(DebugMenuSection.ACCOUNTS)
    }

    /**
     * Returns true, after opening the discard warning, only for a new account (no user id) where
     * either field has non-blank text. For an existing account, or a new one with both fields
     * blank, it returns false without prompting.
     */
    override fun showsBackButton(): Boolean {
        val username = requireView().findViewById<TextInputEditText>(IdResources.etLogin)
        val password = requireView().findViewById<TextInputEditText>(IdResources.etPassword)

        val isUsernameEmpty = username.text.isNullOrBlank()
        val isPasswordEmpty = password.text.isNullOrBlank()

        return if(!viewModel.hasUserId() && (!isUsernameEmpty || !isPasswordEmpty)) {
            showDiscardWarning()
            true
        } else {
            false
        }
    }

    /**
     * Reuses one error view; hideError makes it INVISIBLE rather than GONE, so its space stays
     * reserved in the layout.
     */
    private fun showError(message: String) {
        val tvAccountsError = requireView().findViewById<TextView>(IdResources.tvError)
        if (tvAccountsError.visibility == View.INVISIBLE) {
            tvAccountsError.visibility = View.VISIBLE
        }
        tvAccountsError.text = message
    }

    /**
     * The error is hidden first so a message from an earlier failed attempt does not linger.
     * Whitespace-only text counts as empty, e.g. "  " in the password field fails.
     */
    private fun submitUser() {
        hideError()

        val username = requireView().findViewById<TextInputEditText>(IdResources.etLogin)
        val password = requireView().findViewById<TextInputEditText>(IdResources.etPassword)

        val isUsernameEmpty = username.text.isNullOrBlank()
        val isPasswordEmpty = password.text.isNullOrBlank()

        if (isUsernameEmpty || isPasswordEmpty) {
            showError("Username and password must be set.")
        } else {
            saveUser()
        }
    }

    private fun observeItems() {
        // Null lists are skipped, so the adapter keeps its last rows.
        viewModel.items.observe(viewLifecycleOwner, {
            if (it != null) adapter.updateItems(it)
        })
    }

    private fun bindSaveButton() {
        val btnSaveAccountDetails = requireView().findViewById<Button>(IdResources.btnSave)

        btnSaveAccountDetails.setOnClickListener { submitUser() }
    }

    private fun toCharSequenceArray(data: List<Environment>, context: Context): Array<CharSequence> {
        return data.map { it.toPrettyString(context) }.toTypedArray()
    }

    /**
     * associateWithTo into mutableMapOf keeps insertion order, so values read back from this map
     * line up with the indices of the flags array given to setMultiChoiceItems.
     */
    private fun buildSelectionMap(data: Array<String>, item: ConfigurationItemModel): MutableMap<String, Boolean> {
        return data.associateWithTo(mutableMapOf()) { matchesFilter(item, it) }
    }

    /**
     * A null value matches nothing. Entries are trimmed, so "a, c" as written by joinSelectedKeys
     * matches "c".
     */
    private fun matchesFilter(item: ConfigurationItemModel, it: String): Boolean {
        return item.configurationValue?.split(",")?.any { entry -> entry.trim() == it } ?: false
    }

    /**
     * Keeps map order and uses joinToString's default ", " separator, e.g. {a=true, b=false,
     * c=true} gives "a, c", which matchesFilter reads back.
     */
    private fun joinSelectedKeys(selected: Map<String, Boolean>): String {
        return selected.filterValues { it }.keys.joinToString()
    }

    /**
     * The keyboard is hidden before the dialog appears; any setting type other than the two
     * handled below throws.
     */
    private fun showSettingDialog(it: ConfigurationItemModel) {
        dismissKeyboard()

        val setting = it.setting
        val dialog = when (setting) {
            is EnvironmentSetting -> createEnvironmentDialog(it, setting)
            is AppFeatureFlagsSetting -> createFeatureFlagsDialog(it, setting)
            else -> throw IllegalArgumentException("Wrong setting type")
        }

        dialog.show()
    }

    private fun createFeatureFlagsDialog(
        it: ConfigurationItemModel,
        setting: AppFeatureFlagsSetting
    ): AlertDialog {
        val flags = setting.flags.toTypedArray()
        // A flag is pre-checked when it is one of the entries in the item's comma-separated value. For example,
        // value "a, c" with flags a, b, c checks a and c.
        val selected = buildSelectionMap(flags, it)
        // Initial checked states in flag order; later toggles update `selected`, not this array.
        val values = selected.values.toBooleanArray()

        return with(AlertDialog.Builder(baseActivity)) {
            setTitle(it.configurationName)
            setNegativeButton("Cancel", DismissOnClickListener)
            // Only Apply writes anything: the checked keys are joined and stored as the user's
            // note, which republishes the rows.
            setPositiveButton("Apply") { _, _ ->
                val values = joinSelectedKeys(selected)
                viewModel.updateNote(values)
            }
            // Each toggle records its new state in the map under the flag at that index.
            setMultiChoiceItems(flags, values) { di, i, b ->
                selected[flags[i]] = b
            }
            create()
        }
    }

    private fun createEnvironmentDialog(
        it: ConfigurationItemModel,
        setting: EnvironmentSetting
    ): AlertDialog {
        val environments = setting.environments
        val environmentsItems = toCharSequenceArray(environments, baseActivity.baseContext)
        // Either the user's own environment or the setting's current default, as resolved by the
        // view model.
        val selectedEnvironment = viewModel.selectedEnvironment

        return with(AlertDialog.Builder(baseActivity)) {
            setTitle(it.configurationName)
            // Null listener: the button only closes the dialog, since the choice is already
            // applied on tap.
            setPositiveButton("Select", null)
            // indexOf returns -1 when the environment is absent, leaving no item checked.
            setSingleChoiceItems(
                /* items = */ environmentsItems,
                /* checkedItem = */ environments.indexOf(selectedEnvironment)
            ) { _, position ->
                val environment = setting.environments[position]
                // Applied immediately on tap, before Select is pressed; closing the dialog does
                // not undo it.
                viewModel.changeEnvironment(environment)
            }
            setOnCancelListener(DismissOnCancelListener)
            create()
        }
    }

    private fun hideError() {
        requireView().findViewById<TextView>(IdResources.tvError).visibility = View.INVISIBLE
    }

    private fun saveUser() {
        val username = requireView().findViewById<TextInputEditText>(IdResources.etLogin)
        val password = requireView().findViewById<TextInputEditText>(IdResources.etPassword)

        // Texts are passed as typed, including surrounding whitespace; the account is stored
        // before the screen is popped.
        viewModel.saveCredentials(username.text.toString(), password.text.toString())
        baseActivity.navigator.popBackStack()
    }

    /**
     * Fields are filled from the view model's user, so onViewCreated must create the view model
     * before calling this.
     */
    private fun populateViews() {
        val username = requireView().findViewById<TextInputEditText>(IdResources.etLogin)
        username.setText(viewModel.user.username)

        val password = requireView().findViewById<TextInputEditText>(IdResources.etPassword)
        password.setText(viewModel.user.password)

        val recyclerView = requireView().findViewById<RecyclerView>(IdResources.rvItems)
        recyclerView.setHasFixedSize(true)
        recyclerView.addVerticalDivider()
        recyclerView.adapter = adapter
    }

    private fun showDiscardWarning() {
        with(AlertDialog.Builder(baseActivity)) {
            setTitle("Warning")
            setMessage("Exit without saving?")
            // Ok leaves without saving; the keyboard is dismissed after popping.
            setPositiveButton("Ok") { _, _ ->
                baseActivity.navigator.popBackStack()

                dismissKeyboard()
            }
            // Null listener: Cancel just closes the warning and stays on this screen.
            setNegativeButton("Cancel", null)
            setOnCancelListener(DiscardOnCancelListener)
            show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Missing arguments leave userId null, which the view model treats like an empty id: a new
        // account.
        arguments?.let { bundle ->
            userId = bundle.getString(USER_ID_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(LayoutIds.presetUserDetails, container, false)

    override fun onStart() {
        super.onStart()
        activity?.title = "Account Details"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come after onAttach set userId and before the three calls below, which all read
        // viewModel.
        viewModel = ViewModelProvider(this, viewModelFactory).get(PresetUserDetailsViewModel::class.java)

        bindSaveButton()
        populateViews()
        observeItems()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val USER_ID_KEY = "user_id"

        /**
         * The default "" id yields a new, empty account, since the view model treats null or empty
         * as no id.
         */
        fun newInstance(id: String = ""): PresetUserDetailsFragment {
            val result = PresetUserDetailsFragment()
            result.arguments = Bundle().apply {
                putString(USER_ID_KEY, id)
            }
            return result
        }
    }

}
