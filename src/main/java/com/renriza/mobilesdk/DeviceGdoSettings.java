/*
 * Gson-mapped holder for a device's GDO id, with a clone that copies the id reference.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceGdoSettings implements Cloneable {
    @Expose
    @SerializedName("id")
    private String id;
    
    /**
     * Logs the exception, then rethrows it to the caller.
     */
    @Override
    protected DeviceGdoSettings clone() throws CloneNotSupportedException {
		DeviceGdoSettings deviceGdoSettings = null;
		try {
			deviceGdoSettings = (DeviceGdoSettings) super.clone();
		} catch (CloneNotSupportedException exception) {
			exception.printStackTrace();
			throw exception;
		}
		
		return deviceGdoSettings;
    }

    public String getId() {
        return id;
    }

    /**
     * A null id throws NullPointerException from equals; an equal value leaves the field as it is.
     */
    public void setId(String id) {
        if (!id.equals(this.id)) {
            this.id = id;
        }
    }
}
