/*
 * Gson-mapped geographic data for a device: country and region codes, coordinates and two boolean
 * flags. The fields are boxed, so keys missing from the JSON stay null.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceGeoLocation {

    @Expose
    @SerializedName("countryCode")
    private String countryCode;

    @Expose
    @SerializedName("isBipaRestricted")
    private Boolean isBipaRestricted;

    @Expose
    @SerializedName("isEu")
    private Boolean isEu;

    @Expose
    @SerializedName("latitude")
    private Double latitude;

    @Expose
    @SerializedName("longitude")
    private Double longitude;

    @Expose
    @SerializedName("regionCode")
    private String regionCode;

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Returned boxed, so this is null when the JSON had no "latitude"; the same holds for
     * longitude.
     */
    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getRegionCode() {
        return regionCode;
    }

    /**
     * Unboxes the field, so it throws NullPointerException when the JSON had no
     * "isBipaRestricted", unlike isEu.
     */
    public boolean isBipaRestricted() {
        return isBipaRestricted;
    }

    /**
     * Returns false when the JSON had no "isEu".
     */
    public boolean isEu() {
        return Boolean.TRUE.equals(isEu);
    }
}
