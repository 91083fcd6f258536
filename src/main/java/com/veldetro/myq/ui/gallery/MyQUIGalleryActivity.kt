/*
 * Hosts a gallery screen with a toolbar, a navigation drawer and a navigation host, and wires the
 * toolbar and the drawer to the host's NavController.
 */
package com.veldetro.myq.ui.gallery

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.veldetro.myq.ui.GalleryLayouts
import com.veldetro.myq.ui.ViewIds
import com.veldetro.myq.ui.theme.ThemeApplier
import com.google.android.material.navigation.NavigationView

class MyQUIGalleryActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called ahead of setContentView, so whatever it changes is in place before the layout is
        // inflated.
        ThemeApplier.applyExtension(this, true)
        setContentView(GalleryLayouts.galleryActivity)

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)

        val nav = findViewById<NavigationView>(ViewIds.navDrawer)

        val drawerLayout = findViewById<DrawerLayout>(ViewIds.drawerLayout)

        // The layout must hold a NavHostFragment under this id; otherwise the cast throws.
        val navHostFragment = supportFragmentManager.findFragmentById(ViewIds.navHostFragment) as NavHostFragment
        val navController = navHostFragment.navController


        // The four top-level destinations show the drawer toggle instead of an up arrow. When the
        // controller cannot navigate up, the fallback listener reports the event as unhandled.
        val appBarConfiguration = AppBarConfiguration.Builder(
            topLevelDestinationIds
        )
            .setDrawerLayout(drawerLayout)
            .setFallbackOnNavigateUpListener(NavigateUpListener { false })
            .build()


        toolbar.setupWithNavController(navController, appBarConfiguration)
        nav.setupWithNavController(navController)

    }

    companion object {
        private val topLevelDestinationIds = setOf(
            ViewIds.firstTopLevelDestination,
            ViewIds.secondTopLevelDestination,
            ViewIds.thirdTopLevelDestination,
            ViewIds.fourthTopLevelDestination
        )
    }

}
