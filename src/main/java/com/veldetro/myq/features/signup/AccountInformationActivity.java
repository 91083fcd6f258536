/*
 * Hosts the sign-up step that starts with GetToKnowYouFragment in a full-screen window. Back
 * presses are filtered by the current fragment tag, and navigateToSetupDevice leaves for device
 * setup while closing this screen.
 */
package com.veldetro.myq.features.signup;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;

public class AccountInformationActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        configureToolbar(false);

        final Fragment fragment = new GetToKnowYouFragment();
        addFragment(fragment, "Get_To_Know_You");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // System bars are hidden again each time the window regains focus.
        if (hasFocus)
        {
            hideSystemUi();
        }
    }

    @Override
    public void onBackPressed()
    {
        String tag = getCurrentFragmentTag();
        // Back is ignored on the first page and when no tag is known. For example, tag
        // "Get_To_Know_You" or null does nothing, and any other tag falls through to normal back
        // handling.
        if (tag != null && !tag.equals("Get_To_Know_You"))
        {
            super.onBackPressed();
        }
    }

    public void navigateToSetupDevice()
    {
        Intent intent = new Intent(this, SetupDeviceActivity.class);
        startActivity(intent);
        // finish removes this activity, so back from device setup does not return to sign-up.
        finish();
    }
}
