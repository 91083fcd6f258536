/*
 * Immutable request body that Gson writes as one "secure_locks" flag. Equality and hash code
 * follow that flag alone.
 */
package com.veldetro.network.framework.model.deliveryservice.body;

import com.google.gson.annotations.SerializedName;

public final class UpdateDeliverySettingsBody {

    @SerializedName("secure_locks")
    private final boolean secureLocks;

    public UpdateDeliverySettingsBody(boolean secureLocks) {
        this.secureLocks = secureLocks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateDeliverySettingsBody)) {
            return false;
        }
        return secureLocks == ((UpdateDeliverySettingsBody) o).secureLocks;
    }

    @Override
    public int hashCode() {
        // Gives 1 for true and 0 for false, so bodies that are equal always share a hash.
        return secureLocks ? 1 : 0;
    }

    @Override
    public String toString() {
        // The label printed is secureLocksDuringDelivery, not the JSON key secure_locks, so logs
        // show that name.
        return "UpdateDeliverySettingsBody(secureLocksDuringDelivery=" + secureLocks + ")";
    }
}
