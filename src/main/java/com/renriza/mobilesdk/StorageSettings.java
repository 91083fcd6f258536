/*
 * Gson-mapped holder of a single encryption flag that can be set locally and copied with clone.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StorageSettings implements Cloneable {

    @Expose
    @SerializedName("encryption")
    private Boolean encryption;

    @Override
    protected StorageSettings clone() {
        StorageSettings clone = null;
        try {
            // Object.clone copies the field, and Boolean is immutable, so later changes to either
            // copy's flag don't affect the other.
            clone = (StorageSettings) super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    public Boolean isEncrypted() {
        // A flag that is absent from the JSON reads as false.
        return encryption == null ? false : encryption;
    }

    public void setEncryption(boolean encryption) { this.encryption = encryption; }
}
