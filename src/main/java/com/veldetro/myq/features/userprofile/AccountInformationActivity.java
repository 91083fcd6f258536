/*
 * Hosts the profile steps, starting at the Get_To_Know_You fragment with up navigation turned off.
 * Back is ignored on that first step. proceedToSetupDevice opens device setup and finishes this
 * activity, so back cannot return here.
 */
package com.veldetro.myq.features.userprofile;

import android.content.Intent;
import android.os.Bundle;

import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;

public class AccountInformationActivity extends BaseActivity {
    public void proceedToSetupDevice() {
        startActivity(new Intent(this, SetupDeviceActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        final String tag = currentFragmentTag();
        // With no fragment tag, or on the first step, returning without calling super keeps back
        // from closing the activity.
        if (tag == null || tag.equals("Get_To_Know_You")) {

            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpNavigation(false);
        showFragment(new GetToKnowYouFragment(), "Get_To_Know_You");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            refreshState();
        }
    }
}
