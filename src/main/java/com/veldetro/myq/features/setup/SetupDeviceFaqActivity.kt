package com.veldetro.myq.features.setup

import android.os.Bundle
import com.veldetro.myq.features.setup.smartgaragehub.LedColorStatusFragment

/**
 * Setup help for one device type ("device_type" extra): the LED colour questions of that device,
 * whose start-over button leads back into setup. The other extras (pro-dealer flags, target
 * screen) stay in the intent for the setup screens started from here.
 */
class SetupDeviceFaqActivity : SetupBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            setInitialFragment(LedColorStatusFragment.newInstance(intent.getStringExtra("device_type")), "setup_device_faq")
        }
    }
}
