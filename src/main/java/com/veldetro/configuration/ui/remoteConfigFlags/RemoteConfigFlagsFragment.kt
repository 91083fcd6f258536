/*
 * Shows the remote-config setting's available flags as a checkbox list and writes the checked ones
 * back when the fragment stops. The list is built from the setting when the view is created and
 * edited in place by the adapter. On stop it is copied into enabledFlags, and then the activity's
 * view model refreshes its settings.
 */
package com.veldetro.configuration.ui.remoteConfigFlags

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.configuration.DebugMenuSection
import com.veldetro.configuration.setting.AppRemoteConfigFlagsSetting
import com.veldetro.configuration.setting.Setting
import com.veldetro.configuration.ui.BaseSettingFragment
import com.veldetro.configuration.ui.main.ConfigurationViewModel
import com.veldetro.infrastructure.addVerticalDivider
import com.veldetro.infrastructure.adapter.MultiSelectAdapter
import com.veldetro.infrastructure.adapter.MultiSelectAdapter.MultiSelectItem
import com.veldetro.utility.IdResources
import com.veldetro.utility.LayoutIds

class RemoteConfigFlagsFragment : BaseSettingFragment<AppRemoteConfigFlagsSetting>() {

    /**
     * Lazy, so one adapter lives as long as the fragment, though its items are rebuilt in each
     * onViewCreated.
     */
    private val adapter by lazy { MultiSelectAdapter() }

    override fun createConfiguration(viewModel: ConfigurationViewModel): Setting {
        return viewModel.getSetting(DebugMenuSection.REMOTE_CONFIG_SCREENS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.fragment_remote_config_flags, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()

        // Only the checked names are kept, so available {a, b} with only b ticked stores {b}.
        configuration.enabledFlags = adapter.getSelectedNames()

        baseActivity.viewModel.refreshSettings()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(IdResources.recycler_view).apply {
            setHasFixedSize(true)
            addVerticalDivider()
            adapter = this@RemoteConfigFlagsFragment.adapter
        }

        // A flag starts checked when enabledFlags contains it, so available [a, b, c] with enabled
        // {b} gives rows a off, b on and c off.
        adapter.updateItems(configuration.availableFlags.map { MultiSelectItem(it, configuration.enabledFlags.contains(it)) })
    }

    companion object {

        fun newInstance() = RemoteConfigFlagsFragment()
    }
}
