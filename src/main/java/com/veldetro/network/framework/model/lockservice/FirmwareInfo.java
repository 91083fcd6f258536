/*
 * Holds the "firmwareUri" string of a response, starting as empty text rather than null when the
 * key is missing.
 */
package com.veldetro.network.framework.model.lockservice;

public final class FirmwareInfo {

    @com.google.gson.annotations.SerializedName("firmwareUri")
    private String firmwareUri;

    public FirmwareInfo() {
        firmwareUri = "";
    }

    public final String getFirmwareUri() {
        return firmwareUri;
    }
}
