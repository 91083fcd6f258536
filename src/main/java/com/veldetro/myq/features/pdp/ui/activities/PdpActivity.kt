package com.veldetro.myq.features.pdp.ui.activities

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.pdp.model.PdpDataItem

/**
 * An activity which hosts the PDP nav graph.
 *
 * Requires a [PdpDataItem] object passed in the intent extras under "product".
 * @see [PdpDataItem]
 */
class PdpActivity : BaseActivity() {

    /* Local variables */

    private lateinit var navController: NavController
    private lateinit var navHostFragment: NavHostFragment

    /* Base lifecycle methods */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusBarColor(R.color.imperial)
        showActionBar(false)

        setContentView(R.layout.activity_pdp)
        setupNavigationGraph()
    }

    /* Local methods */

    private fun setupNavigationGraph() {

        // Only checks that the "product" extra exists; the value is discarded and the whole extras
        // bundle is forwarded to the graph below.
        intent.extras?.getParcelable<PdpDataItem>("product")
            ?: throw IllegalArgumentException("The Pdp Activity requires an object of type ${PdpDataItem::class.simpleName} to be passed as an argument!")

        // The cast needs the container in activity_pdp to be a NavHostFragment, so setContentView
        // must run before this.
        navHostFragment = supportFragmentManager.findFragmentById(R.id.pdpNavHostContainer) as NavHostFragment
        navController = navHostFragment.navController.apply {
            // The intent extras are passed on to the nav graph's start destination
            setGraph(R.navigation.pdp_nav_graph, intent.extras)
        }
    }

    /* Companion objects */

    companion object
}
