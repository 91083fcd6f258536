/*
 * Exposes the "AuthenticationUrl" string of a partner response. It is null when the key is absent,
 * since nothing initializes it.
 */
package com.veldetro.network.framework.model.partnerservice;

public final class PartnerAuthUrl {

    @com.google.gson.annotations.SerializedName("AuthenticationUrl")
    private String authenticationUrl;

    public final String getAuthenticationUrl() {
        return authenticationUrl;
    }
}
