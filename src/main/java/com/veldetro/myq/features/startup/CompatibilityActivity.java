package com.veldetro.myq.features.startup;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;

/**
 * Hosts the compatibility flow. One shared fragmentArgs bundle carries "brandSelectedId" and
 * "shouldDisplayHomeBridge" to every screen after the brand selection.
 */
public class CompatibilityActivity extends BaseActivity
        implements CompatibilitySelectionFragment.CompatibilityListener, WiFiLogoFragment.WiFiLogoListener,
        CompatibilityMyQLogoFragment.MyQLogoListener, BuyNowFragment.BuyNowListener, GetStartedFragment.GetStartedListener {

    // class variable
    private Bundle fragmentArgs;

    // region Lifecycle Methods ------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        // The selection screen gets no arguments. fragmentArgs is only read from listener
        // callbacks, so creating it after this call is fine. After recreation the fragment manager
        // restores the screens already shown, so the selection screen is not added again.
        if (savedInstanceState == null) {
            setInitialFragment(new CompatibilitySelectionFragment(), "Compatibility_Selection");
        }

        // create fragment arguments for the compatibility screens, or restore them after recreation.
        fragmentArgs = savedInstanceState != null ? savedInstanceState.getBundle("fragmentArgs") : null;
        if (fragmentArgs == null) {
            fragmentArgs = new Bundle();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("fragmentArgs", fragmentArgs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The exit item comes from menu_exit, which the later screens inflate. It closes the
            // whole flow.
            case R.id.exit:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    // endregion -----------------------------------------------------------------------------------

    // region Helper methods ---------------------------------------------------------------------
    private void showBuyNowFragment() {
        // Every path into this screen sets "shouldDisplayHomeBridge" first, because BuyNowFragment
        // reads that flag to choose its content.
        changeFragment(new BuyNowFragment(), "Compatibility_Buy_Now", fragmentArgs);
    }

    private void showGetStartedFragment() {
        changeFragment(new GetStartedFragment(), "Compatibility_Get_Started", fragmentArgs);
    }

    private void openWelcomeScreen() {
        // fragmentArgs is kept in the saved instance state, so choices made before the activity is
        // recreated are kept.
        Intent intent = new Intent(this, StartupWelcomeActivity.class);
        startActivity(intent);
    }

    private void showMyqLogoFragment() {
        changeFragment(new CompatibilityMyQLogoFragment(), "Compatibility_MyQ_Logo", fragmentArgs);
    }

    private void showWiFiLogoFragment() {
        changeFragment(new WiFiLogoFragment(), "Compatibility_WiFi_Logo", fragmentArgs);
    }
    // endregion -----------------------------------------------------------------------------------

    // region CompatibilityListener --------------------------------------------------------------
    @Override
    public void onVeldetroSelected() {
        // add selected brand button id to argument
        fragmentArgs.putInt("brandSelectedId", R.id.button_compatibility_veldetro_logo);

        showWiFiLogoFragment();
    }

    @Override
    public void onLiftMasterSelected() {
        // add selected brand button id to argument
        fragmentArgs.putInt("brandSelectedId", R.id.button_compatibility_liftmaster_logo);

        showWiFiLogoFragment();
    }

    /**
     * Merlin goes straight to Get Started and never sees the Wi-Fi or myQ questions.
     */
    @Override
    public void onMerlinSelected() {
        // add selected brand button id to argument
        fragmentArgs.putInt("brandSelectedId", R.id.button_compatibility_merlin_logo);

        showGetStartedFragment();
    }

    @Override
    public void onCraftsmanSelected() {
        // add selected brand button id to argument
        fragmentArgs.putInt("brandSelectedId", R.id.button_compatibility_craftsman_logo);
        // home bridge is not offered for craftsman, set false
        fragmentArgs.putBoolean("shouldDisplayHomeBridge", false);

        showWiFiLogoFragment();
    }

    /**
     * Other brands skip the Wi-Fi question and go straight to the buy screen, which shows the
     * compatibility guide link for this brand.
     */
    @Override
    public void onOtherSelected() {
        // add selected brand button id to argument
        fragmentArgs.putInt("brandSelectedId", R.id.button_compatibility_other);
        // home bridge is not offered for other brands, set false
        fragmentArgs.putBoolean("shouldDisplayHomeBridge", false);

        showBuyNowFragment();
    }

    @Override
    public void onCompatibilityGuideRequested() {
        changeFragment(new CompatibilityGuideFragment(), "Compatibility_Guide", fragmentArgs);
    }
    // endregion -----------------------------------------------------------------------------------

    // region WiFiLogoListener -------------------------------------------------------------------
    @Override
    public void onWiFiYes() {
        showGetStartedFragment();
    }

    /**
     * Craftsman skips the myQ logo question because its home bridge flag is already false.
     * Bundle.getInt returns 0 when the key is missing, so that case goes to the myQ logo screen.
     */
    @Override
    public void onWiFiNo() {
        // check if home bridge available
        if (fragmentArgs.getInt("brandSelectedId") == R.id.button_compatibility_craftsman_logo) {
            showBuyNowFragment();
        } else {
            showMyqLogoFragment();
        }
    }
    // endregion -----------------------------------------------------------------------------------

    // region MyQLogoListener --------------------------------------------------------------------
    @Override
    public void onYesClicked() {
        // since user selected to have myQ, it confirms Home Bridge availability so add to arguments.
        fragmentArgs.putBoolean("shouldDisplayHomeBridge", true);
        showBuyNowFragment();
    }

    @Override
    public void onNoClicked() {
        // User selected no myQ so no Home Bridge available so add to arguments.
        fragmentArgs.putBoolean("shouldDisplayHomeBridge", false);
        showBuyNowFragment();
    }
    // endregion -----------------------------------------------------------------------------------

    /**
     * GetStartedListener
     */
    @Override
    public void onGetStartedClicked() {
        // finish() only schedules teardown, so the following startActivity still runs. Welcome
        // then replaces this flow, and Back will not return here.
        this.finish();
        openWelcomeScreen();
    }
}
