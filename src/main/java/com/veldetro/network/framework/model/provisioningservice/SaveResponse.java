/*
 * Reads the "save" result string of a provisioning save call.
 */
package com.veldetro.network.framework.model.provisioningservice;

import kotlin.text.StringsKt;

public final class SaveResponse {

    @com.google.gson.annotations.SerializedName("save")
    private String save;

    public SaveResponse() {
        save = "";
    }

    /**
     * Kotlin's case-insensitive equals makes "ok", "OK" or "Ok" succeed; empty, null or any other
     * text gives false.
     */
    public final boolean isSuccessful() {
        return StringsKt.equals(save, "ok", true);
    }
}
