/*
 * Shows one multiuser onboarding screen, chosen by the intent's "requested_fragment" extra and
 * drawn full screen under a transparent status bar. Each known value maps to its own fragment,
 * which is placed with replaceFragment. An unknown value is logged as an error and leaves the
 * activity with no fragment, and a missing extra does the same without logging. Back presses are
 * ignored.
 */
package com.veldetro.myq.features.splashscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.a.i;
import android.view.View;

import com.veldetro.myq.base.BaseActivity2;
import com.veldetro.myq.logging.AppLogger;

public class MultiuserOnboardingActivity extends BaseActivity2 {
    @Override
    public void onBackPressed() {}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarded because getSupportActionBar() returns null when the activity has no support
        // action bar.
        if (getSupportActionBar() != null)
            getSupportActionBar().d();

        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // LAYOUT_STABLE and LAYOUT_FULLSCREEN let the content draw behind the status bar, which
        // FULLSCREEN then hides.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);

        String requested_fragment = getIntent().getStringExtra("requested_fragment");
        if (requested_fragment != null) {
            i fragment;
            String tag;
            switch (requested_fragment) {
                case "mu_onboarding_main_screen": {
                    fragment = new MultiuserMainFragment();
                    tag = "mu_onboarding_main_screen";
                    break;
                }
                case "mu_onboarding_menu_screen": {
                    fragment = new MultiuserMenuFragment();
                    tag = "mu_onboarding_menu_screen";
                    break;
                }
                case "mu_onboarding_device_screen": {
                    fragment = new MultiuserDeviceFragment();
                    tag = "mu_onboarding_menu_screen";
                    break;
                }
                default:
                    AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected state");
                    return;
            }

            replaceFragment(fragment, tag);
        }
    }
}
