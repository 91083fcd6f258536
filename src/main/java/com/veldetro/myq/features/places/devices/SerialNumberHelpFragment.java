package com.veldetro.myq.features.places.devices;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.SerialNumHelpActivity;

import java.util.Objects;

import myq.sdk.common.misc.LogKt;

/**
 * Shows serial number help with three device rows. Each row is labeled with a string, and a tap
 * sends that same string to SerialNumHelpActivity.showDeviceSpecificHelp. onCreateView inflates
 * the layout, keeps the activity, sets the title and wires each row through setupHelpRow.
 */
public class SerialNumberHelpFragment extends Fragment implements View.OnClickListener {

    /**
     * Compared by identity in onClick to find the tapped row.
     */
    private View gdoRow, myqGarageRow, gatewayRow;
    /**
     * Set in onCreateView and required there to be non-null.
     */
    private Activity activity;

    /**
     * Setup the specification in a row.
     *
     * @param row the layout that represents the row of a spec.
     * @param resId the id of the string resource
     */
    private void setupHelpRow(View row, @StringRes int resId) {
        // set text
        TextView txName = row.findViewById(R.id.item_title);
        // The row layout must contain an item_title TextView.
        txName.setText(resId);

        row.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // handle specification row clicks
        String device = null;
        // Any exception here, including a failed cast when the host is not a
        // SerialNumHelpActivity, is logged with the clicked view's tag.
        try {

            if (v == gdoRow) {
                device = activity.getString(R.string.GarageDoor);

            } else if (v == myqGarageRow) {
                device = activity.getString(R.string.MyQGarageOrSmartHub);

            } else if (v == gatewayRow) {
                device = activity.getString(R.string.InternetGateway);
            }

            // A view that matches no row leaves the name null, and nothing opens.
            if (device != null) {
                ((SerialNumHelpActivity) activity).showDeviceSpecificHelp(device);
            }

        } catch (Exception e) {
            LogKt.log(Log.ERROR, v.getTag().toString(), e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedState) {
        View layout = inflator.inflate(R.layout.devices_add_device_help, container, false);
        activity = getActivity();
        // Throws NullPointerException when the fragment is not attached to an activity.
        Objects.requireNonNull(activity);

        // set the content/actionbar
        activity.setTitle(R.string.MyQSerialNumberTitle);

        // layout rows
        gdoRow = layout.findViewById(R.id.include_help_gdo);
        // Each row uses the same string resource as its label and as the value sent on click.
        setupHelpRow(gdoRow, R.string.GarageDoor);

        myqGarageRow = layout.findViewById(R.id.include_help_myq_garage);
        setupHelpRow(myqGarageRow, R.string.MyQGarageOrSmartHub);

        gatewayRow = layout.findViewById(R.id.include_help_gateway);
        setupHelpRow(gatewayRow, R.string.InternetGateway);

        // return inflated layout
        return layout;
    }
}
