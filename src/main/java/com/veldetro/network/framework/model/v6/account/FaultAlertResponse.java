/*
 * Response holding the "fault_alert_opt_in" flag, which stays false when the key is absent.
 * Equality and hash code depend on that flag alone.
 */
package com.veldetro.network.framework.model.v6.account;

import com.google.gson.annotations.SerializedName;

public final class FaultAlertResponse {

    @SerializedName("fault_alert_opt_in")
    private boolean faultAlertOptIn;

    public final boolean getFaultAlertOptIn() {
        return this.faultAlertOptIn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FaultAlertResponse)) {
            return false;
        }
        return faultAlertOptIn == ((FaultAlertResponse) o).faultAlertOptIn;
    }

    @Override
    public int hashCode() {
        // Gives 1 for opted in and 0 otherwise, in step with equals.
        return faultAlertOptIn ? 1 : 0;
    }

    @Override
    public String toString() {
        // Prints the label FaultAlertResponseV6Dto rather than the class name, so searches in logs
        // need that text.
        return "FaultAlertResponseV6Dto(faultAlertOptIn=" + faultAlertOptIn + ")";
    }
}
