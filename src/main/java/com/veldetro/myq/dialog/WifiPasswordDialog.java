/*
 * Dialog that gathers an SSID, a security type and a password into a caller-supplied WiFiScanInfo
 * and hands it to OnNetworkConfiguredListener on connect. setNetworkInfo must be called before the
 * view is built, because onCreateView reads the SSID and connection flag from it. The SSID field
 * is shown when the scan info has no SSID or is already connected, and the same test decides in
 * onConnectClicked whether the typed SSID replaces the stored one. Spinner choices write both the
 * type name and its list index back into the scan info as soon as they are selected.
 */
package com.veldetro.myq.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.view.ViewUtils;
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Communicates with user regarding security protocol and password to connect to WIFI */
public class WifiPasswordDialog extends DialogFragment {

    /* @formatter:off */
    private final List<String> securityTypes =
            new ArrayList<>(
                    Arrays.asList(
                            "Open",
                            "WEP-PSK",
                            "WPA-TKIP",
                            "WPA-AES",
                            "WPA2-AES",
                            "WPA2-TKIP",
                            "WPA2-MIEXED",
                            "WPA2-WPA3-MIXED",
                            "WPA3"));
    /* @formatter:on */

    private OnNetworkConfiguredListener listener;
    /**
     * Edited in place by the spinner and connect handlers; this same object is handed to the
     * listener.
     */
    private WiFiScanInfo networkInfo;
    /**
     * Hidden when Open is chosen and shown for any other security type.
     */
    private View passwordContainer;
    private EditText ssidInput;
    private EditText passwordInput;
    /**
     * Starts as the scan info's SSID; replaced by the typed value on connect when the name field
     * was shown.
     */
    private String ssid;

    /**
     * Set the callback to be called when the user has entered network and security info into the dialog.
     *
     * @param listener OnNetworkConfiguredListener
     */
    public void setListener(OnNetworkConfiguredListener listener) {
        this.listener = listener;
    }

    public void setNetworkInfo(WiFiScanInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the listener and scan info, which are set only through
        // setters and never saved to a bundle, across configuration changes.
        setRetainInstance(true);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.password_dialog, container, false);

        View networkNameContainer = view.findViewById(R.id.network_name_container);
        passwordContainer = view.findViewById(R.id.password_container);

        // If we have the SSID already, then display it, else get it from user.
        ssid = networkInfo.getSsid();
        // In this branch the password row's visibility is left to the layout and the spinner
        // listener.
        if (TextUtils.isEmpty(ssid) || networkInfo.isConnected()) {
            networkNameContainer.setVisibility(View.VISIBLE);
            getDialog().setTitle(R.string.Add_WiFi_Network);
        } else {
            getDialog().setTitle(ssid);
            networkNameContainer.setVisibility(View.GONE);

            // Since we have the SSID, show them the password input.
            passwordContainer.setVisibility(View.VISIBLE);
        }

        ssidInput = view.findViewById(R.id.edit_enter_ssid);
        passwordInput = view.findViewById(R.id.edit_enter_password);

        CheckBox checkbox = view.findViewById(R.id.checkbox_show_password);
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> onShowPasswordToggled(buttonView, isChecked));

        Spinner securitySpinner = view.findViewById(R.id.spinner_security);
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, securityTypes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        securitySpinner.setAdapter(dataAdapter);
        securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes securityTypes, so choosing WPA2-AES stores security WPA2-AES
                // and securityVal 4; reordering the list changes the stored numbers.
                final String selectedItem = securityTypes.get(position);
                passwordContainer.setVisibility(
                        selectedItem.equalsIgnoreCase("open") ? View.GONE : View.VISIBLE
                );

                networkInfo.setSecurity(selectedItem);
                networkInfo.setSecurityVal(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set listeners.
        Button button = view.findViewById(R.id.button_cancel);
        button.setOnClickListener(v -> onCancelClicked(v));

        button = view.findViewById(R.id.button_connect);
        button.setOnClickListener(v -> onConnectClicked(v));

        return view;
    }

    private void onShowPasswordToggled(CompoundButton buttonView, boolean isChecked) {

        // Make the password visible based on whether the checkbox is checked/unchecked.
        int inputType = isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setInputType(inputType);

        // Make sure cursor stays at end of text, after input type changes.
        passwordInput.setSelection(passwordInput.length());

    }

    private void onCancelClicked(View view) {
        // Hides the soft keyboard before dismissing; the listener is not called, though spinner
        // choices were already written to the scan info.
        ViewUtils.hideKeyboard(getActivity(), getView());
        getDialog().dismiss();
    }

    private void onConnectClicked(View view) {
        // With no listener set, the dialog just closes and nothing is reported.
        if (listener != null) {
            // If the user entered the SSID, use it in favor of the one passed in.
            if (TextUtils.isEmpty(ssid) || networkInfo.isConnected()) {
                // Uses the same test as onCreateView, so the typed SSID is taken exactly when the
                // name field was visible.
                ssid = ssidInput.getText().toString();
            }
            networkInfo.setSsid(ssid);
            // The password is copied even for Open, where its row is hidden.
            networkInfo.setPassword(passwordInput.getText().toString());
            listener.onNetworkConfigured(networkInfo);
        }
        ViewUtils.hideKeyboard(getActivity(), getView());
        getDialog().dismiss();
    }

    /** Callback receiving the Wi-Fi network info, security type and password entered by the user. */
    public interface OnNetworkConfiguredListener {
        /**
         * Receives the same WiFiScanInfo instance passed to setNetworkInfo, updated with SSID,
         * security and password.
         */
        void onNetworkConfigured(WiFiScanInfo networkInfo);
    }
}
