/*
 * Holds the "scan_results" list of WiFiScanInfo entries. The getter returns null, not an empty
 * list, when the key is absent.
 */
package com.veldetro.network.framework.model.provisioningservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ScanResultsResponse {

    @SerializedName("scan_results")
    private List<WiFiScanInfo> scanResults;

    public final List<WiFiScanInfo> getScanResults() {
        return scanResults;
    }
}
