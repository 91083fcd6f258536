/*
 * Starts the sign-up flow by placing TermsOfServiceFragment, tagged "Terms_Of_Service", in a
 * toolbar-configured screen whose system bars are hidden.
 */
package com.veldetro.myq.features.startup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.veldetro.myq.common.BaseActivity;

/**
 * Activity for the Sign Up workflow.
 */
public class SignUpActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        configureToolbar(false);

        final Fragment fragment = new TermsOfServiceFragment();
        addFragment(fragment, "Terms_Of_Service");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Hiding is repeated on every focus gain.
        if (hasFocus)
        {
            hideSystemUi();
        }
    }
}
