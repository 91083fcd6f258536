/*
 * Hosts the QLink flow's navigation graph and finishes when the network client reports no login.
 * One set of top-level destinations drives two things: the action bar shows no Up arrow on them,
 * and onBackPressed ignores the back key there. When Up cannot move back within the graph, the
 * activity finishes instead. The status bar is set to white with dark icons.
 */
package com.veldetro.myq.features.qlink

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupActionBarWithNavController
import com.veldetro.android.liftmaster.myq.R
import myq.sdk.common.misc.MyQTools

class QLinkActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var navController: NavController

    // Top level destinations; going back is blocked on these
    private val topLevelDestinations = setOf(
        R.id.QLinkPairingFragment,
        R.id.QLinkTestGdoFragment,
        R.id.QLinkSuccessFragment,
        R.id.QLinkFailFragment
    )

    companion object {
        // Static so that Java callers can build the launch intent as
        // QLinkActivity.createIntent(context).
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, QLinkActivity::class.java)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_qlink)

        if (!MyQTools.networkClient.isLoggedIn()) {
            finish()
        }

        // Find the NavController
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment? ?: return
        navController = navHostFragment.navController

        // Setup the ActionBar
        appBarConfiguration = AppBarConfiguration.Builder(topLevelDestinations)
            .setOpenableLayout(null) // no drawer
            .setFallbackOnNavigateUpListener { false }
            .build()

        // Ties the action bar title and Up arrow to the current destination, using the top-level
        // set above.
        setupActionBarWithNavController(navController, appBarConfiguration)

        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)

        setStatusBarColor(R.color.white)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // navigateUp returns false on a top-level destination, because the fallback listener also
        // returns false. In that case the activity finishes and false is returned.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || run { finish(); false }
    }

    override fun onBackPressed() {
        // With no current destination, the default back handling runs.
        val node = navController.currentDestination ?: return super.onBackPressed()

        // Do not allow users to go back when on a fragment that is a top level destination
        if (topLevelDestinations.contains(node.id)) {
            return
        }

        super.onBackPressed()
    }
    /**
     * Takes a color resource id, not a color value, and resolves it with ContextCompat.
     */
    private fun setStatusBarColor(@ColorRes color: Int) {
        // The assignment replaces all system UI flags. White sets only the light-status-bar flag
        // so the icons draw dark, and any other color clears every flag.
        window.decorView.systemUiVisibility = (
            if (color == R.color.white) {
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                0
            }
            )

        window.statusBarColor = ContextCompat.getColor(this, color)
    }
}
