/*
 * Shows the feature-flag setting as a checkable list and writes the choices back when the screen
 * stops. onViewCreated builds one item per entry of configuration.flags, checked when that name is
 * already in enabledFlags. onStop copies the adapter's selected names into enabledFlags, then asks
 * baseActivity's view model to refresh so the main settings list reflects the change.
 */
package com.veldetro.configuration.ui.featureflags

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.configuration.DebugMenuSection
import com.veldetro.configuration.setting.AppFeatureFlagsSetting
import com.veldetro.configuration.setting.Setting
import com.veldetro.configuration.ui.BaseSettingFragment
import com.veldetro.configuration.ui.main.ConfigurationViewModel
import com.veldetro.infrastructure.addVerticalDivider
import com.veldetro.infrastructure.adapter.MultiSelectAdapter
import com.veldetro.utility.IdResources
import com.veldetro.utility.LayoutIds

internal class FeatureFlagsFragment : BaseSettingFragment<AppFeatureFlagsSetting>() {
    /**
     * Held by the fragment rather than the view, so onStop reads the same instance that
     * onViewCreated filled and the user toggled.
     */
    private val adapter by lazy { MultiSelectAdapter() }

    companion object {
        fun create() = FeatureFlagsFragment()
    }

    override fun createConfiguration(viewModel: ConfigurationViewModel): Setting =
        viewModel.getSetting(DebugMenuSection.FEATURE_FLAGS)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragment_feature_flags, container, false)
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so both leaving the screen and backgrounding the app save the
        // current selection; the refresh that follows pushes the new list to observeSettings
        // observers.
        configuration.enabledFlags = adapter.getSelectedNames()
        baseActivity.viewModel.refreshSettings()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val flagsView = view.findViewById<RecyclerView>(IdResources.rv_feature_flags)
        // Tells RecyclerView that item changes never resize the list view itself.
        flagsView.setHasFixedSize(true)
        flagsView.addVerticalDivider()

        flagsView.adapter = adapter
        // For flags [a, b, c] and enabledFlags [b], this yields (a, unchecked), (b, checked), (c,
        // unchecked).
        adapter.updateItems(configuration.flags.map {
            MultiSelectAdapter.MultiSelectItem(
                it,
                configuration.enabledFlags.contains(it)
            )
        })
    }
}
