/*
 * Shows scanned Wi-Fi networks as rows with a name, signal bars and a lock icon. Strength is
 * carried as one of five text labels. labelForLevel or labelForRssi turns a number into a label,
 * and iconForLabel turns a label back into a bars drawable when a row is drawn. A connected
 * network is shown under the Other string resource, with both icons hidden.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo;
import com.veldetro.utility.helpers.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class WifiNetworkAdapter extends ArrayAdapter<WiFiScanInfo> {

    /**
     * The same five labels the converters produce, listed from weakest to strongest.
     */
    public static final List<String> strengthLabels = Collections.unmodifiableList(new ArrayList<>(
            Arrays.asList("poor", "fair", "average+", "good", "excellent")
    ));

    private final int layoutResId;

    public WifiNetworkAdapter(Activity activity, int layoutResId, List<WiFiScanInfo> networks) {
        super(activity, layoutResId, networks);
        this.layoutResId = layoutResId;
    }

    @SuppressWarnings("CheckResult")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        WiFiScanInfo item = getItem(position);

        TextView networkName = convertView.findViewById(R.id.text_network_name);
        networkName.setText(Objects.requireNonNull(item).getSsid());

        ImageView strength = convertView.findViewById(R.id.image_signal_strength);
        ImageView lock = convertView.findViewById(R.id.image_network_lock);
        // Rows are recycled, so both branches set the visibility of both icons; otherwise a reused
        // row could keep icons left over from another network.
        if (!item.isConnected()) {
            strength.setVisibility(View.VISIBLE);
            strength.setImageResource(iconForLabel(item.getStrength()));
            if (!item.isSecured()) {
                lock.setVisibility(View.GONE);
            } else {
                lock.setVisibility(View.VISIBLE);
            }
        } else {
            strength.setVisibility(View.GONE);
            lock.setVisibility(View.GONE);
            networkName.setText(getContext().getString(R.string.Other));
        }

        return convertView;
    }

    private int iconForLabel(String label) {
        // Matching ignores case by lowercasing in Locale.US, so "Good" gives ic_wifi_bars_3.
        switch (label.toLowerCase(Locale.US)) {
            case "poor":
                return R.drawable.ic_wifi_bars_0;
            case "fair":
                return R.drawable.ic_wifi_bars_1;
            case "average+":
                return R.drawable.ic_wifi_bars_2;
            case "good":
                return R.drawable.ic_wifi_bars_3;
            case "excellent":
                return R.drawable.ic_wifi_bars_4;
        }

        // Any label not matched above, including an empty one, falls back to the lowest bars icon.
        return R.drawable.ic_wifi_bars_0;
    }

    public static String labelForLevel(int level) {
        final String label;
        switch (level) {
            case 0:
                label = "poor";
                break;
            case 1:
                label = "fair";
                break;
            case 2:
                label = "average+";
                break;
            case 3:
                label = "good";
                break;
            case 4:
            // Levels 4 and 5 both map to excellent; any other value, such as -1 or 6, yields an
            // empty string and logs an error.
            case 5:
                label = "excellent";
                break;
            default:
                label = "";
                Logger.errorMessage("Unexpected strength");
        }
        return label;
    }

    public static String labelForRssi(int rssi) {
        // Thresholds are checked from strongest down and the first match wins: -60 fails -40 and
        // -55 but meets -67, giving average+.
        if (rssi >= -40) return "excellent";
        if (rssi >= -55) return "good";
        if (rssi >= -67) return "average+";
        if (rssi >= -70) return "fair";
        return "poor";
    }
}
