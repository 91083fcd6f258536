/*
 * Wraps the "Partners" array as PartnerDetails entries. It starts from an empty list, so the
 * getter returns no null when the key is missing.
 */
package com.veldetro.network.framework.model.partnerservice;

import java.util.ArrayList;

public final class PartnersResponse {

    @com.google.gson.annotations.SerializedName("Partners")
    private final ArrayList<PartnerDetails> partners;

    public PartnersResponse() {
        partners = new ArrayList();
    }

    public final ArrayList<PartnerDetails> getPartners() {
        return partners;
    }
}
