/*
 * Shows an outage notice screen from a MyQStatus passed as a serializable intent extra under
 * OUTAGE_MYQ_STATUS. onCreate inflates the binding and reads the status. It then picks the flagged
 * or production notice by the same rule MyQOutageFeature uses. Finally it fills the timestamp,
 * title, message and three bullet rows from that notice's localized getters.
 */
package com.veldetro.myq.features.firebase.firestore.outage

import android.os.Bundle
import com.veldetro.myq.veldetro.databinding.OutageBinding
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.view.ImageLoader
import com.veldetro.myq.view.setVisibleOrInvisible
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags

/**
 * Server Outage Activity.
 */
class OutageActivity : BaseActivity() {

    private var _binding : OutageBinding? = null

    /**
     * The "Status" object.
     */
    private lateinit var status: MyQStatus
    private var features: FeatureFlags = MyQTools.features

    /**
     * requireNotNull throws if the binding is read before onCreate assigns _binding.
     */
    private val binding: OutageBinding
        get() = requireNotNull(_binding)

    companion object {

        /**
         * Intent extra key of the "Status" object.
         */
        const val OUTAGE_MYQ_STATUS = "outage_myq_status"
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = OutageBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        // The status is read unconditionally below, so callers must always put a MyQStatus under
        // OUTAGE_MYQ_STATUS.
        val extras = intent.extras
        if (extras != null) {
            status = extras.getSerializable(OUTAGE_MYQ_STATUS) as MyQStatus
        }

        // Populate the layout: the flagged status only where it is the one to display
        val myQHealthStatus = if (features.isFlaggedOutageMessageEnabled() && status.featureFlagged?.shouldDisplayMessage() == true)
                // Production is used whenever the flagged notice is not chosen, whether or not
                // production itself wants display.
                status.featureFlagged
            else status.production

        binding.timeStampText.text = myQHealthStatus.timestamp
        binding.titleText.text = myQHealthStatus.title
        binding.subtitleText.text = myQHealthStatus.message
        
        // A row's visibility depends on its localized text only: with empty bullet text both views
        // are hidden even if an image reference exists, and that image is still loaded below.
        binding.outageBulletOne.setVisibleOrInvisible(myQHealthStatus.bullet_One.isNotEmpty())
        binding.outageBulletOneImage.setVisibleOrInvisible(myQHealthStatus.bullet_One.isNotEmpty())

        binding.outageBulletOne.text = myQHealthStatus.bullet_One

        val imageOne = myQHealthStatus.image_Bullet_One

        // A null reference skips loading and leaves the image view as the layout set it.
        if(imageOne != null) {
            ImageLoader.loadImage(this, binding.outageBulletOneImage, imageOne)
        }

        binding.outageBulletTwo.setVisibleOrInvisible(myQHealthStatus.bullet_Two.isNotEmpty())
        binding.outageBulletTwoImage.setVisibleOrInvisible(myQHealthStatus.bullet_Two.isNotEmpty())

        binding.outageBulletTwo.text = myQHealthStatus.bullet_Two

        val imageTwo = myQHealthStatus.image_Bullet_Two

        if(imageTwo != null) {
            ImageLoader.loadImage(this, binding.outageBulletTwoImage, imageTwo)
        }

        binding.outageBulletThree.setVisibleOrInvisible(myQHealthStatus.bullet_Three.isNotEmpty())
        binding.outageBulletThreeImage.setVisibleOrInvisible(myQHealthStatus.bullet_Three.isNotEmpty())

        binding.outageBulletThree.text = myQHealthStatus.bullet_Three

        val imageThree = myQHealthStatus.image_Bullet_Three

        if(imageThree != null) {
            ImageLoader.loadImage(this, binding.outageBulletThreeImage, imageThree)
        }
    }
}
