package com.veldetro.myq.features.startup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.account.AccountSignUpActivity;
import com.veldetro.myq.features.login.LoginActivity;

import myq.sdk.common.misc.SdkSettings;

/**
 * SIGN UP /SIGN IN WORKFLOW
 * <p/>
 * Prompts user for either SIGN UP or SIGN IN
 */
public class SignUpSignInActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * This activity is not finished, so back from login returns to this choice. The requested
     * fragment has the sign-in screen open the browser login page (without it, the screen resolves
     * the signed-out welcome state and shows the welcome screen again).
     */
    private void navigateToLogin()
    {
        final Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("requested_fragment", "environment_picker_login_attempt");
        startActivity(intent);
    }

    private void navigateToSignUp()
    {
        final Intent intent = new Intent(this, AccountSignUpActivity.class);
        startActivity(intent);
        // Advance from the right side of the screen
        overridePendingTransition(R.anim.slide_in_right, R.anim.non_move);
    }

    /**
     * Views with other ids are ignored.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button_sign_in:
                navigateToLogin();
                break;
            case R.id.button_sign_up:
                navigateToSignUp();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showActionBar(false);

        setContentView(R.layout.startup_select_login_method);
        setStatusBarColor(R.color.status_bar);
        // Both buttons share this activity as listener; onClick dispatches on the view id.
        findViewById(R.id.button_sign_in).setOnClickListener(this);
        findViewById(R.id.button_sign_up).setOnClickListener(this);

        // Only the Craftsman brand swaps the logo; other brands keep the one set in the layout.
        if (SdkSettings.environment.isSBDCraftsman())
        {
            ((ImageView) findViewById(R.id.image_startup_logo)).setImageResource(R.drawable.craftsman_myq_logo);
        }
    }
}
