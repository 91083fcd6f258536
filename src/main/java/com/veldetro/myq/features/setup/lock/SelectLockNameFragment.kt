/*
 * Lets the user pick a lock name from a radio group, or choose a custom name, before provisioning.
 * On creation the option labels are resolved through the device API for the activity's broadcast
 * id. The first option's label is then stored on SetupLockActivity as the default, and each later
 * selection replaces that stored value and records the matching analytics action in lockType. Next
 * logs lockType; when the stored value is empty it routes to EnterLockNameFragment to type a name,
 * otherwise straight to ProvisionLockFragment.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.DeviceManager
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class SelectLockNameFragment : SetupBaseFragment() {

    private lateinit var parentActivity: SetupLockActivity
    /**
     * Starting value, logged if the user taps Next without changing the selection.
     */
    private var lockType = AnalyticsAction.FRONT_DOOR_LOCK
    private val apiService: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.LOCK_SETUP_NAME_LOCK
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentActivity = getActivity() as SetupLockActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setActionBarVisible(true)
        setTitleResource(R.string.Name)
        setHomeUpButtonVisible(true)

        val view = inflater.inflate(R.layout.setup_lock_select_name_fragment, container, false)

        // Labels are resolved before the first option is read, so the default stored name is the
        // resolved label and not the layout's raw text.
        populateLockNames(view.findViewById(ViewIds.radio_group_lock_names))

        selectFirstLockName(view.findViewById(ViewIds.radio_group_lock_names))

        bindListeners(view)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun selectFirstLockName(radioGroup: RadioGroup) {
        // Assumes the group's first child is a RadioButton; it is read regardless of which button
        // the layout marks as checked.
        val radioButton = radioGroup.getChildAt(0) as RadioButton
        parentActivity.setInputSerialNumber(radioButton.text.toString())
    }

    // Resolves the label of every option except the last one through the device API.
    private fun populateLockNames(radioGroup: RadioGroup) {
        // With five children the loop covers indices 0 to 3 and leaves the fifth label as the
        // layout defines it.
        for (i in 0 until radioGroup.childCount - 1) {
            val option = radioGroup.getChildAt(i) as RadioButton
            val newValue = ApiRegistry.deviceApi.resolvePropertyValue(parentActivity.getBroadcastId(), option.text.toString(), DeviceManager.DeviceGroup.NON_GATEWAY)
            option.text = newValue
        }
    }

    private fun bindListeners(view: View) {
        view.findViewById<RadioGroup>(ViewIds.radio_group_lock_names).setOnCheckedChangeListener { rg, lockNameId ->

            val action = when (lockNameId) {
                R.id.item_custom -> {
                    AnalyticsAction.CUSTOM_NAME
                }
                R.id.item_garage_door_lock -> {
                    AnalyticsAction.GARAGE_DOOR_LOCK
                }
                R.id.item_side_door_lock -> {
                    AnalyticsAction.SIDE_DOOR_LOCK
                }
                R.id.item_front_door_lock -> {
                    AnalyticsAction.FRONT_DOOR_LOCK
                }
                R.id.item_back_door_lock -> {
                    AnalyticsAction.BACK_DOOR_LOCK
                }
                else -> return@setOnCheckedChangeListener
            }

            applyLockName(rg, lockNameId, action)
        }

        view.findViewById<Button>(ViewIds.button_setup_next).setOnClickListener {
            apiService.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, lockType)
            // Choosing Custom stores an empty string in applyLockName, which is what sends the
            // user to the free-text name screen here.
            if (parentActivity.inputSerialNumber == "") {
                changeFragment(EnterLockNameFragment(), "setup_name_your_lock")
            } else {
                changeFragment(ProvisionLockFragment(), "setup_lock_direction")
            }
        }
    }

    private fun applyLockName(rg: RadioGroup, lockNameId: Int, action: AnalyticsAction) {
        lockType = action

        val name: String = if (lockNameId == R.id.item_custom) {
            ""
        } else {
            (rg.findViewById<View>(lockNameId) as RadioButton).text.toString()
        }

        parentActivity.setInputSerialNumber(name)
    }
}
