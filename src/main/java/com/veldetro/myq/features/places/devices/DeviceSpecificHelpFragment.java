/*
 * Shows help for locating a device's serial number, choosing images and text by comparing the
 * title against three localized device-name strings; the title must be set with setTitle before
 * the view is created. Each help text is a format string whose placeholder is filled with the
 * bolded serial-number label and rendered as HTML. Only the garage door variant reveals the
 * no-serial-number link, which asks the hosting SerialNumHelpActivity to show compatible-device
 * help. The add-device button finishes the host.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.SerialNumHelpActivity;

import myq.sdk.common.misc.LogKt;

/**
 * Part of SerialNumHelpActivity.  This fragment displays the help screen to aid the user in
 * identifying their device.
 */

public class DeviceSpecificHelpFragment extends Fragment implements View.OnClickListener {

    /**
     * Device name chosen by the host; it is read once in onCreateView, so setting it afterwards
     * changes nothing on screen.
     */
    private String title;

    private View addDeviceButton;
    private TextView contentText;
    private TextView noSerialNumButton;
    private View rootView;
    private ImageView sideImage;
    private ImageView mainImage;

    private SerialNumHelpActivity activity;

    /**
     * Fills the format placeholder of the given string resource with the serial-number label
     * wrapped in bold tags, then parses the result as HTML; for a resource like "Find the %s on
     * the label" the label word renders in bold.
     */
    private Spanned formatHelpText(int id) {
        return Html.fromHtml(String.format(getString(id), "<b>" + getString(R.string.MyQSerialNumberString) + "</b>"));
    }

    private void showGarageDoorHelp() {
        sideImage.setImageResource(R.drawable.gdo_side);
        mainImage.setImageResource(R.drawable.gdo_label);
        contentText.setText(formatHelpText(R.string.GDODeviceHelpTextContent));

        // The link is looked up only here, so in the other variants the field stays null and
        // onClick can never match it.
        noSerialNumButton = rootView.findViewById(R.id.text_specifichelp_no_serial_num);
        noSerialNumButton.setVisibility(View.VISIBLE);
        noSerialNumButton.setOnClickListener(this);
        noSerialNumButton.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_color));
    }

    private void showGatewayHelp() {
        sideImage.setImageResource(R.drawable.internet_gateway_front);
        mainImage.setImageResource(R.drawable.internet_gateway_back);
        contentText.setText(formatHelpText(R.string.IGDeviceHelpTextContent));
    }

    private void showMyQHelp() {
        sideImage.setImageResource(R.drawable.myq_garage_front);
        mainImage.setImageResource(R.drawable.myq_garage_back);
        contentText.setText(formatHelpText(R.string.MyQDeviceHelpTextContent));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by identity against the stored references rather than by id.
        if (view == addDeviceButton) {
            getActivity().finish();
        } else if (view == noSerialNumButton) {
            try {
                ((SerialNumHelpActivity) getActivity()).showCompatibleDeviceHelp();
            } catch (ClassCastException ex) {
                // When the host is not a SerialNumHelpActivity, this logs with the clicked view's
                // tag as the log tag and does nothing else.
                LogKt.log(Log.ERROR, view.getTag().toString(), ex.getMessage());
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_device_specific_help, container, false);

        try {
            // The cast fails when the host is not a SerialNumHelpActivity; the catch then logs and
            // finishes the host.
            activity = (SerialNumHelpActivity) getActivity();
            contentText = rootView.findViewById(R.id.textContent);
            sideImage = rootView.findViewById(R.id.image_specifichelp_above_divider);
            mainImage = rootView.findViewById(R.id.image_specifichelp_main_image);
            addDeviceButton = rootView.findViewById(R.id.button_specifichelp_add_device);

            addDeviceButton.setOnClickListener(this);
        } catch (ClassCastException ex) {
            LogKt.log(Log.ERROR, rootView.getTag().toString(), ex.getMessage());
            getActivity().finish();
        }

        // With no title, the layout is returned as inflated and no variant is applied.
        if (title != null) {
            activity.setTitle(title);
            // Matching is exact string equality with the host's localized strings, so a title in
            // any other wording shows no device-specific images or text.
            if (title.equals(activity.getString(R.string.GarageDoor)))
                showGarageDoorHelp();
            else if (title.equals(activity.getString(R.string.InternetGateway)))
                showGatewayHelp();
            else if (title.equals(activity.getString(R.string.MyQGarageOrSmartHub)))
                showMyQHelp();
        }

        return rootView;
    }

}
