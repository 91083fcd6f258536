/*
 * Hosts the camera linking screens. start() launches this activity with the device id as an extra
 * and a slide-in transition, and onCreate hands that id to CameraLinkingFragment as the initial
 * fragment under the tag "camera_linking".
 */
package com.veldetro.myq.features.camera_linking

import android.content.Intent
import android.os.Bundle
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseActivity

class CameraLinkingActivity : BaseActivity() {

    /**
     * The default back handling runs first, then the fragment back stack is popped as well.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        supportFragmentManager.popBackStack()
    }

    companion object {

        @JvmStatic
        fun start(activity: BaseActivity, deviceId: String) {
            val intent = Intent(activity, CameraLinkingActivity::class.java)
            intent.putExtra("deviceId", deviceId)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDisplayHomeAsUpEnabled(true)
        // A missing extra becomes an empty string, so the fragment always receives a non-null id.
        val deviceId = intent.getStringExtra("deviceId") ?: ""
        setInitialFragment(CameraLinkingFragment.newInstance(deviceId), "camera_linking")
    }
}
