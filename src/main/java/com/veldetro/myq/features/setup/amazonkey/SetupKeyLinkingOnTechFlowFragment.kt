package com.veldetro.myq.features.setup.amazonkey

import android.os.Bundle

/**
 * Amazon Key account linking at the end of the on-tech pro-dealer device setup: the same key setup
 * page as the pro-dealer flow. Back steps through the page history first; DeviceSetupActivity handles the rest.
 */
class SetupKeyLinkingOnTechFlowFragment : SetupKeyLinkingProFlowFragment() {

    /** True when the web view went one page back; false lets the activity handle the press. */
    fun goBackInHistory(): Boolean = handleBackPress()

    companion object {
        fun newInstance(isProDealerSetupComplete: Boolean): SetupKeyLinkingOnTechFlowFragment =
            SetupKeyLinkingOnTechFlowFragment().apply {
                arguments = Bundle().apply { putBoolean("pro_dealer_setup_complete", isProDealerSetupComplete) }
            }
    }
}
