/*
 * Hosts the configuration screens and moves between them. On first creation it shows
 * ConfigurationFragment; when that fragment reports a tapped setting, onSettingSelected maps the
 * setting's type to its detail fragment and shows it through the navigator. The view model is
 * built lazily from the subclass's viewModelClass and init() runs in onCreate, so viewModelClass
 * must be usable by then. Both the system back key and the action-bar home button go through
 * onBackPressed, which finishes the screen only when the fragment back stack is empty.
 */
package com.veldetro.configuration.ui.main

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.veldetro.configuration.setting.AccountSetting
import com.veldetro.configuration.setting.AppFeatureFlagsSetting
import com.veldetro.configuration.setting.AppRemoteConfigFlagsSetting
import com.veldetro.configuration.setting.EnvironmentSetting
import com.veldetro.configuration.setting.Setting
import com.veldetro.configuration.ui.BaseSettingFragment
import com.veldetro.configuration.ui.environment.EnvironmentFragment
import com.veldetro.configuration.ui.featureflags.FeatureFlagsFragment
import com.veldetro.configuration.ui.presetusers.PresetUsersFragment
import com.veldetro.configuration.ui.remoteConfigFlags.RemoteConfigFlagsFragment
import com.veldetro.infrastructure.FragmentNavigator
import com.veldetro.utility.IdResources
import com.veldetro.utility.LayoutIds
import com.veldetro.utility.helpers.Logger

/**
 * Base [AppCompatActivity] that hosts the configuration screens and navigates between them.
 */
abstract class BaseActivity<TViewModel : ConfigurationViewModel> : AppCompatActivity(),
    ConfigurationFragment.Listener {

    /**
     * ViewModelProvider scopes the instance to this activity, so every fragment reading viewModel
     * shares it and it survives configuration changes.
     */
    val viewModel: TViewModel by lazy {
        ViewModelProvider(this).get(viewModelClass)
    }

    /**
     * Read on the first access to viewModel, which onCreate triggers.
     */
    protected abstract val viewModelClass: Class<TViewModel>

    val navigator by lazy { FragmentNavigator(this, IdResources.fragment_container) }

    override fun onBackPressed() {
        try {
            val fragment = navigator.findCurrentFragment()
            // When the current fragment is a BaseSettingFragment whose showsBackButton() is true,
            // the press is consumed here and nothing else happens.
            if (fragment is BaseSettingFragment<*> && fragment.showsBackButton()) {
                return
            }
            // With no back-stack entries there is nothing to pop, so the screen closes through
            // finishScreen, which subclasses may override.
            if (supportFragmentManager.backStackEntryCount == 0) {
                finishScreen()
            } else {
                super.onBackPressed()
                navigator.hideKeyboard()
            }
        } catch (e: Exception) {
            Logger.errorObject(this, e.localizedMessage)
        }
    }

    open fun finishScreen() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_configuration)

        setupActionBar()
        viewModel.init()

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            navigator.addToContainer(ConfigurationFragment.create(), ConfigurationFragment::class.java.name)
        }
    }

    /**
     * Home is routed to onBackPressed, so up and back behave the same.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onSettingSelected(configuration: Setting) {
        // Setting types without a detail screen return early, so tapping them does nothing.
        val settingFragment = when (configuration) {
            is EnvironmentSetting -> EnvironmentFragment.newInstance()
            is AppFeatureFlagsSetting -> FeatureFlagsFragment.create()
            is AccountSetting -> PresetUsersFragment.newInstance()
            is AppRemoteConfigFlagsSetting -> RemoteConfigFlagsFragment.newInstance()
            else -> return
        }
        navigator.showFragment(settingFragment)
    }

    private fun setupActionBar() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }
}
