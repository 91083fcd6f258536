/*
 * Start screen offering sign-in or sign-up, both of which open LoginActivity. onCreate loads the
 * layout and registers the activity as the click listener for both buttons. onClick routes by view
 * ID, and sign-up differs from sign-in only by one extra that names the account-creation fragment.
 */
package com.veldetro.myq.features.startup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.login.LoginActivity;

public class LoginGetStartedActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_sign_in:
                openSignIn();
                break;

            case R.id.button_sign_up:
                openSignUp();
                break;
        }
    }

    private void openSignIn() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void openSignUp() {
        Intent intent = new Intent(this, LoginActivity.class);
        // This extra, absent from the sign-in intent, names the account-creation fragment.
        intent.putExtra("requested_fragment", "fragment_account_create");
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(false);
        setContentView(R.layout.startup_select_login_method);
        // Listeners are attached after setContentView, because findViewById finds these buttons
        // only once that layout is set.
        findViewById(R.id.button_sign_in).setOnClickListener(this);
        findViewById(R.id.button_sign_up).setOnClickListener(this);
    }
}
