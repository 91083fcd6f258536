/*
 * Shows a list of programs and routes the continue button by the checked radio button. One option
 * starts DeviceSetupActivity in a pro-dealer flow, and the other opens EnterTechIdFragment with
 * the name "safe haven". The binding is created in onCreateView and read only through getBinding,
 * so click handling relies on the view having been inflated.
 */
package com.veldetro.myq.features.account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.OtherProgramsBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.setup.DeviceSetupActivity
import com.veldetro.myq.view.setOnSafeClickListener
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class DealerInstallerFragment : BaseFragment() {

    private var binding: OtherProgramsBinding? = null
    /**
     * Cast on first use, which is the first device-setup click. A host that is not a
     * SessionActivity throws ClassCastException at that point.
     */
    private val baseActivity by lazy { getActivity() as SessionActivity }

    /**
     * Throws IllegalArgumentException if called before onCreateView has set the binding.
     */
    private fun getBinding(): OtherProgramsBinding = requireNotNull(binding)

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setTitleResource(R.string.other_programs)
        binding = OtherProgramsBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding().fragmentDealerOtherDeviceSetupBtn.setOnSafeClickListener(::onContinueClicked)
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.MY_DEALER_INSTALLER
    }

    /**
     * With no radio button checked the id is -1, so no branch matches and the click does nothing.
     */
    private fun onContinueClicked() {
        when (getBinding().radioGroup.checkedRadioButtonId) {
            R.id.fragment_dealer_other_dish_radio_button -> openDeviceSetup()
            R.id.fragment_dealer_other_safe_haven_radio_button -> submitTechId("safe haven")
        }
    }

    private fun submitTechId(name: String) {
        val options = EnterTechIdFragment.Options(
                AnalyticsScreen.ADD_TECH_ID,
                name
        )

        showFragment2(EnterTechIdFragment.newInstance(options), "enter_tech_id")
    }

    private fun openDeviceSetup() {
        val deviceSetupIntent = Intent(baseActivity, DeviceSetupActivity::class.java)
        // CLEAR_TOP closes any activities above an existing DeviceSetupActivity in the task
        // instead of stacking a second one.
        deviceSetupIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        deviceSetupIntent.putExtra("pro_dealer_setup", true)
        deviceSetupIntent.putExtra("request_tag", "setup_amazon_key_linking_pro_flow")

        startActivity(deviceSetupIntent)
        // Called right after startActivity so that the slide animation applies to that transition.
        baseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    var viewCache: MutableMap<Int, View> = mutableMapOf()

    companion object {
    }
}
