/*
 * Hosts the alert-rule screens in one activity, swapping among a rules list, a device list, a rule
 * editor and an alert-type list as fragments. onCreate builds the view model from the rules and
 * devices repositories, subscribes to its state, then passes the intent's requested fragment and
 * rule to load, so the events it emits choose which screen shows. Back presses go through the rule
 * editor first whenever it is on top.
 */
package com.veldetro.myq.features.alerts

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.AppContainer
import com.veldetro.myq.common.BaseActivity2
import sdk.core.model.alerts.AlertRule

class RulesActivity : BaseActivity2() {
    private lateinit var viewModel: AlertRulesViewModel

    private fun showDeviceList() {
        replaceFragment(DeviceListFragment(), "fragment_device_list")
    }

    private fun showRulesList() {
        replaceFragment(RulesListFragment(), "fragment_rules_list")
    }

    /**
     * The activity is the lifecycle owner, so events arrive only while it is active; each event
     * maps to exactly one fragment change.
     */
    fun observeViewModel() {
        viewModel.state.observe(this, Observer { event ->
            when (event) {
                is AlertRulesViewModel.Event.ShowRules -> {
                    showRulesList()
                }
                is AlertRulesViewModel.Event.ShowDevices -> {
                    showDeviceList()
                }
                is AlertRulesViewModel.Event.EditRule -> {
                    showRuleEdit(event.rule)
                }
            }
        })
    }

    /**
     * Added on top rather than replacing, so back returns to the current screen; a null serial is
     * stored as is.
     */
    fun showAlertTypeList(deviceSerial: String?) {
        addFragment(AlertTypeListFragment().apply {
            arguments = Bundle().apply {
                putBoolean("is_new_rule", false)
                putString("KEY_DEVICE", deviceSerial)
            }
        }, "AlertTypeListFragment")
    }

    /**
     * A null rule does nothing; passing false for replace stacks the editor over the current
     * fragment instead of swapping it.
     */
    fun showRuleEdit(rule: AlertRule?, replace: Boolean = true) {
        if (rule != null) {
            if (replace) {
                replaceFragment(RuleEditFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("KEY_RULE", rule)
                    }
                }, "fragment_rule_edit")
            } else {
                addFragment(RuleEditFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("KEY_RULE", rule)
                    }
                }, "fragment_rule_edit")
            }
        }
    }

    override fun onBackPressed() {
        //If editing a rule and there are changes, make the user approve exit so that changes aren't lost.
        if (currentFragmentTag() == "fragment_rule_edit") {
            // The cast holds because this tag is only given to RuleEditFragment instances, in
            // showRuleEdit.
            val ruleEditFragment = currentFragment() as RuleEditFragment
            if (ruleEditFragment.hasPendingChanges()) {
                ruleEditFragment.confirmDiscard()
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHomeAsUpEnabled(true)

        viewModel = ViewModelProviders.of(this,
                AlertRulesViewModelFactory(AppContainer.rulesRepository(), AppContainer.devicesRepository()))
                .get(AlertRulesViewModel::class.java)

        observeViewModel()

        // Either extra may be absent, and then null is passed to load.
        val target = intent.getStringExtra("requested_fragment")
        val rule = intent.getSerializableExtra("rule") as AlertRule?
        viewModel.load(target, rule)
    }
}
