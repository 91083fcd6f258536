/*
 * Shows the verify-email content inside the header fragment's layout, with a Done action in the
 * action bar and the up arrow turned off. Done starts LoginActivity in a new task that clears the
 * current one, so the user cannot navigate back to this screen.
 */
package com.veldetro.myq.features.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.common.BaseHeaderFragment;
import com.veldetro.myq.features.login.LoginActivity;

public class VerifyEmailFragment extends BaseHeaderFragment {
    private BaseActivity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the header view, and setContentLayout then places this screen's
        // layout into it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //noinspection ConstantConditions
        setContentLayout(R.layout.fragment_verify_email);

        // The cast requires the host to be a BaseActivity.
        hostActivity = (BaseActivity) getActivity();
        setActionBarVisible(true);
        hostActivity.setTitle(R.string.VerifyEmail);

        setHasOptionsMenu(true);

        // Without the up arrow, Done is the only action-bar way to leave.
        hostActivity.setDisplayHomeAsUpEnabled(false);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            Intent intent = new Intent(hostActivity, LoginActivity.class);
            // The clear-task and new-task flags make LoginActivity the root of a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears any host items so that only the Done action is shown.
        menu.clear();
        hostActivity.getMenuInflater().inflate(R.menu.menu_done, menu);
    }
}
