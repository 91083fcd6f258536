/*
 * Shows a help screen with two rows: the shop row opens the learn-more link and the back row
 * finishes the host. host is set only when the activity is a SessionActivity, and clicks do
 * nothing while it is null. Failures while wiring the rows or the title are logged, not thrown.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.help.HelpLinks;

import myq.sdk.common.misc.LogKt;

public class MyQCompatibleHelpFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays null when the activity is not a SessionActivity, which turns both rows into no-ops.
     */
    private SessionActivity host;
    private View buyNowRow, backToRegistrationRow;

    @Override
    public void onClick(View v) {
        if (host != null) {
            if (v == buyNowRow) {
                HelpLinks.openLearnMore(host);

            } else if (v == backToRegistrationRow) {
                host.finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedState) {

        // inflate layout
        View v = inflator.inflate(R.layout.fragment_myq_compatible_device_help, container, false);

        // setup listeners
        try {
            buyNowRow = v.findViewById(R.id.text_myqhelp_shop);
            buyNowRow.setOnClickListener(this);

            backToRegistrationRow = v.findViewById(R.id.text_myqhelp_back_to_registration);
            backToRegistrationRow.setOnClickListener(this);

        } catch (Exception e) {
            // Logged with the root view's tag as the log tag; the view is still returned.
            LogKt.log(Log.ERROR, v.getTag().toString(), e.getMessage());
        }

        // set title
        try {
            // On a failed cast the title is not set and host stays null.
            host = (SessionActivity) getActivity();
            host.setTitle(R.string.MyQCompatibleDeviceHelp);

        } catch (ClassCastException ce) {
            LogKt.log(Log.ERROR, "", ce.getMessage());
        }

        return v;
    }

}
