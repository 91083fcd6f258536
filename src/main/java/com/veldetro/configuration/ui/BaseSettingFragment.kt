/*
 * On attach, takes the host as a BaseActivity and builds the typed setting from its view model; on
 * start, shows that setting's title as the activity title.
 */
package com.veldetro.configuration.ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.veldetro.configuration.setting.Setting
import com.veldetro.configuration.ui.main.BaseActivity
import com.veldetro.configuration.ui.main.ConfigurationViewModel

abstract class BaseSettingFragment<TSetting: Setting> : Fragment() {
    lateinit var baseActivity: BaseActivity<*>
    protected lateinit var configuration: TSetting

    abstract fun createConfiguration(viewModel: ConfigurationViewModel): Setting

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that is not a BaseActivity throws ClassCastException here.
        baseActivity = context as BaseActivity<*>
        // The cast to TSetting is unchecked because of erasure, so a mismatched setting fails only
        // where configuration is first used as TSetting.
        configuration = createConfiguration(context.viewModel) as TSetting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    open fun showsBackButton(): Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        activity?.title = configuration.title
    }
}
