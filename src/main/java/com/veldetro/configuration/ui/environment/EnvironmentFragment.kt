/*
 * Lists the configured environments as radio rows, checking the one that matches the stored base
 * URL, and passes a tapped row's environment to the setting's update. The setting comes from the
 * view model's ENVIRONMENT section, and the rows are built once, when the view is created.
 */
package com.veldetro.configuration.ui.environment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.configuration.DebugMenuSection
import com.veldetro.configuration.data.models.Environment
import com.veldetro.configuration.setting.EnvironmentSetting
import com.veldetro.configuration.setting.Setting
import com.veldetro.configuration.ui.BaseSettingFragment
import com.veldetro.configuration.ui.main.ConfigurationViewModel
import com.veldetro.infrastructure.adapter.RadioAdapter
import com.veldetro.utility.R

class EnvironmentFragment : BaseSettingFragment<EnvironmentSetting>() {
    /**
     * Created on first use; the callback gets a row position, which indexes environments directly
     * because the rows are built in the same order.
     */
    private val adapter by lazy { RadioAdapter { configuration.update(configuration.environments[it]) } }

    companion object Factory {
        fun newInstance() = EnvironmentFragment()
    }

    private fun buildAdapterItems(environments: List<Environment>): List<RadioAdapter.RadioModel> {
        return environments.map {
            val prettyEnvironment = it.toPrettyString(context!!)
            // selectedEnvironment rereads preferences for each row, and the match uses url and
            // alias equality.
            val isChecked = it == configuration.selectedEnvironment

            RadioAdapter.RadioModel(prettyEnvironment, isChecked)
        }
    }

    override fun createConfiguration(viewModel: ConfigurationViewModel): Setting =
        viewModel.getSetting(DebugMenuSection.ENVIRONMENT)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_environment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Runs after the base onStart, so this fixed title replaces the setting's title.
        activity?.title = "Environments"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rv_environment).apply {
            // Qualified because inside apply a bare adapter would refer to the RecyclerView's own
            // property.
            adapter = this@EnvironmentFragment.adapter
        }

        adapter.updateItems(buildAdapterItems(configuration.environments))
    }
}
