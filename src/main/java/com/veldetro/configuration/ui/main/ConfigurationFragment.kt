/*
 * Shows the list of all settings and hands taps to its host. onAttach takes the view model and
 * listener from a BaseActivity host. onViewCreated wires the RecyclerView and observes the view
 * model's settings LiveData, rebuilding the adapter items on each emission. A tapped row's Setting
 * goes to Listener.onSettingSelected. The host must be a BaseActivity, because configViewModel is
 * set only there and reading an unset lateinit throws.
 */
package com.veldetro.configuration.ui.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.configuration.setting.Setting
import com.veldetro.infrastructure.addVerticalDivider
import com.veldetro.utility.IdResources
import com.veldetro.utility.LayoutIds

class ConfigurationFragment : Fragment() {

    private lateinit var configViewModel: ConfigurationViewModel

    /**
     * Cleared in onDetach so the fragment keeps no reference to the activity; taps while it is
     * null are ignored by the ?. call.
     */
    private var listener: Listener? = null

    private val adapter by lazy {
        ConfigurationAdapter { listener?.onSettingSelected(it.setting) }
    }

    companion object {
        fun create() = ConfigurationFragment()
    }

    /**
     * Implemented by BaseActivity, which opens the detail screen for the tapped setting.
     */
    interface Listener {
        fun onSettingSelected(configuration: Setting)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        when (context) {
            is BaseActivity<*> -> {
                configViewModel = context.viewModel
                listener = context
            }
        }
    }

    override fun onStart() {
        super.onStart()
        activity?.title = "Configurations"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragment_configuration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val settingsView = view.findViewById<RecyclerView>(IdResources.rv_configurations)
        settingsView.addVerticalDivider()
        settingsView.adapter = adapter

        observeSettings()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun observeSettings() {
        // Tied to viewLifecycleOwner, so the observation ends with the view and a new one is made
        // on recreation. observeSettings fills the LiveData first when it is empty, so the first
        // emission arrives at once.
        configViewModel.observeSettings().observe(viewLifecycleOwner, Observer { settings ->
            settings?.let { settingsOf ->
                adapter.updateItems(settingsOf.map {
                    // The row's name is the setting's title and its shown value is the setting's
                    // key.
                    ConfigurationItemModel(it.title, it.key, it)
                })
            }
        })
    }
}
