/*
 * Carries the "code" and "state" strings of a partner authorization step. Both start empty and are
 * final with no setters, so after construction only reflective deserialization changes them.
 */
package com.veldetro.network.framework.model.partnerservice;

public final class PartnerAuthState {

    @com.google.gson.annotations.SerializedName("code")
    private final String code;
    @com.google.gson.annotations.SerializedName("state")
    private final String state;

    public PartnerAuthState() {
        code = "";
        state = "";
    }

    public final String getCode() {
        return code;
    }

    public final String getState() {
        return state;
    }
}
