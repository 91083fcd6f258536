/*
 * Immutable request body sending one flag under the mixed-case key "paired_Offline_Gdo". Equality
 * and hash code follow that flag.
 */
package com.veldetro.network.framework.model.v6.devices;

import com.google.gson.annotations.SerializedName;

public final class PairedOfflineGdoRequest {

    /**
     * Gson emits the key exactly as written here, so changing its case changes the JSON field name
     * sent.
     */
    @SerializedName("paired_Offline_Gdo")
    private final boolean pairedOfflineGdo;

    public PairedOfflineGdoRequest(boolean pairedOfflineGdo) {
        this.pairedOfflineGdo = pairedOfflineGdo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PairedOfflineGdoRequest)) {
            return false;
        }
        return pairedOfflineGdo == ((PairedOfflineGdoRequest) o).pairedOfflineGdo;
    }

    @Override
    public int hashCode() {
        // Gives 1 for true and 0 for false, matching equals.
        return pairedOfflineGdo ? 1 : 0;
    }

    @Override
    public String toString() {
        // The label PairedOfflineGDORequestDto differs from the class name in case.
        return "PairedOfflineGDORequestDto(pairedOfflineGdo=" + pairedOfflineGdo + ")";
    }
}
