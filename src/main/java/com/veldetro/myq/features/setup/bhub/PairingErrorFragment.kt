package com.veldetro.myq.features.setup.bhub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

/**
 * @class PairingErrorFragment
 * @brief Fragment view setup, logic for Allowing the user to retry the process on an issue with pairing
 * @ingroup Fragment
 */
class PairingErrorFragment : SetupBaseFragment() {

    private var title = ""
    private var errorMessage = ""
    private var lockType = ""
    private var gatewayId = ""

    private val api: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen? {
        return AnalyticsEvents.AnalyticsScreen.LOCK_SETUP_PAIRING_FAILURE
    }

    /**
     * Populate view
     */
    private fun bindViews(view: View) {
        // These lookups have no safe call, so the layout must contain every id used here or
        // binding throws.
        view.findViewById<TextView>(ViewIds.textErrorMessage).text = errorMessage
        // The Yale hint appears only for the exact lowercase type "yale".
        if (lockType == "yale") {
            view.findViewById<ImageView>(ViewIds.imageYaleHint).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.textYaleHint).visibility = View.VISIBLE
        }

        // For other gateway devices, the power and range steps switch to the alternate images and
        // text.
        if (MyQUtils.isOtherGatewayDevice(gatewayId)) {
            // Without a context the default step content stays as inflated.
            context?.let {
                view.findViewById<ImageView>(ViewIds.imageStepPower).setImageDrawable(it.getDrawable(R.drawable.ic_phoenix_icon))
                view.findViewById<TextView>(ViewIds.textStepPower).text = it.getString(R.string.phoenix_powered_on_image)
                view.findViewById<ImageView>(ViewIds.imageStepRange).setImageDrawable(it.getDrawable(R.drawable.ic_phoenix_lock_icon))
                view.findViewById<TextView>(ViewIds.textStepRange).text = it.getString(R.string.phoenix_wgdo_with_in_range)
            }
        }

        // Bind views to listener
        view.findViewById<Button>(ViewIds.buttonTryAgain).setOnClickListener(this)
        view.findViewById<TextView>(ViewIds.textHelpLink).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonTryAgain -> {
                api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.TRY_AGAIN)
                // Popping the back stack returns to the previous setup screen so pairing can be
                // retried.
                super.popBackStack()
            }
            R.id.textHelpLink -> {
                api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.STILL_NEED_HELP)
                HelpLinks.openFaq(getBaseActivity())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.setup_lock_pairing_error, container, false)
        val bundle = this.arguments
        if (bundle != null) {
            // Absent keys default to "", so the action bar title can be empty.
            title = bundle.getString("titleKey", "")
            errorMessage = bundle.getString("errorMessageKey", "")
            lockType = bundle.getString("lockType", "")
            gatewayId = bundle.getString("gateway_id", "")
        }

        setActionBarVisible(true)
        setHomeUpButtonVisible(false)

        // The title is set only after the arguments are read, since it comes from them.
        setCustomTitle(title)
        bindViews(rootView)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * @brief Method Description : This creates a new instance of PairingErrorFragment
         * @param title The title to display on the action bar
         * @param errorMessage The error message to render on the screen
         * @param lockType The name of the lock manufacturer for displaying additional information when pairing fails
         * @param selectedGatewayID the gateway id so correct pairing info can be dynamically shown
         * @return New object instance of PairingErrorFragment
         */
        @JvmStatic
        fun newInstance(title: String, errorMessage: String, lockType: String, selectedGatewayID: String): PairingErrorFragment {
            val fragment = PairingErrorFragment()
            // The capacity is only a sizing hint; the bundle grows to hold all four entries. These
            // keys must match the ones read in onCreateView.
            val args = Bundle(3)
            args.putString("titleKey", title)
            args.putString("errorMessageKey", errorMessage)
            args.putString("lockType", lockType)
            args.putString("gateway_id", selectedGatewayID)
            fragment.arguments = args
            return fragment
        }
    }
}
