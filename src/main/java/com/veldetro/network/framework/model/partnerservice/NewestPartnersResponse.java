/*
 * Wraps the "NewestPartners" array as PartnerSummary entries. The list starts empty, so the getter
 * avoids null when the key is missing.
 */
package com.veldetro.network.framework.model.partnerservice;

import java.util.ArrayList;

public final class NewestPartnersResponse {

    @com.google.gson.annotations.SerializedName("NewestPartners")
    private final ArrayList<PartnerSummary> newestPartners;

    public NewestPartnersResponse() {
        newestPartners = new ArrayList();
    }

    public final ArrayList<PartnerSummary> getNewestPartners() {
        return newestPartners;
    }
}
