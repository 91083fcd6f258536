/*
 * Shows a software update notice whose single button finishes the host activity.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;

public class SoftwareUpdateFragment extends Fragment {

    private void finishActivity(View v) {
        // requireActivity throws IllegalStateException if the fragment is detached.
        requireActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.devices_software_update, container, false);
        Button button = (Button) v.findViewById(R.id.button_device_managenment);

        button.setOnClickListener(this::finishActivity);
        return v;
    }
}
