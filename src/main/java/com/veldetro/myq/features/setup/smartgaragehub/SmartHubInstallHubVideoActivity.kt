/*
 * Runs the hub-install step of smart hub setup. It reuses the sensor video screen's layout, player
 * and loading flow, but swaps the title, the instruction text and the video key. The parent's
 * onResume skips loading for this subclass, so onCreate starts the hub video itself.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.DeviceTypes
import myq.sdk.data.model.analytics.AnalyticsEvents

class SmartHubInstallHubVideoActivity : SmartHubInstallSensorVideoActivity() {
    private fun loadHubVideo() {
        // Chooses the string resource holding the video key by gateway type. The parent's
        // loadVideo turns that key into an embed address and a player.
        val hubVideoId =
            if (DeviceTypes.isChubGateway) R.string.install_hub_chub_video_url else R.string.install_hub_sgh_video_url
        loadVideo(getString(hubVideoId))
    }

    private fun openAddDeviceForHub() {
        intent = Intent(this, AddDeviceActivity::class.java)
        // The step-by-step button opens the tools screen of AddDeviceActivity, and no
        // skip_hub_install_indicator extra is added here.
        intent.putExtra("target_fragment", "sgh_grab_tools")
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun analyticsScreenName(): AnalyticsEvents.AnalyticsScreen {
        return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_INSTALL_HUB_VIDEO
    }

    /**
     * This replaces the parent's handler, so no NEXT analytics event is logged on this screen.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.buttonStepByStep) {
            openAddDeviceForHub()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCustomTitle(R.string.install_hub)

        // This must follow super.onCreate, because the views exist only after the parent sets the
        // layout. It overwrites the parent's sensor title and text.
        findViewById<Button>(ViewIds.buttonStepByStep).text =
            getString(R.string.step_by_step_instructions)
        findViewById<TextView>(ViewIds.textInstructions).text =
            getString(if (DeviceTypes.isChubGateway) R.string.chub_install_hub else R.string.install_hub_message)
        loadHubVideo()
    }
}
