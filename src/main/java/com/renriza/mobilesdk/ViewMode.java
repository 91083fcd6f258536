/*
 * Holds one camera view mode definition read through Gson: a name, a ViewModeType, the field of
 * view, pan, tilt and zoom limits, and a list of zoom values. The numeric getters turn an absent
 * field into 0.0, so they never return null, while name, type and the zoom list are returned as
 * stored and may be null. The setters are package-private, so only code in this package fills
 * instances by hand.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ViewMode {
    @SerializedName("fov")
    @Expose
    private Double fov;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("pMax")
    @Expose
    private Double pMax;
    @SerializedName("pMin")
    @Expose
    private Double pMin;
    @SerializedName("tMax")
    @Expose
    private Double tMax;
    @SerializedName("tMin")
    @Expose
    private Double tMin;
    @SerializedName("type")
    @Expose
    private ViewModes.ViewModeType type;
    @SerializedName("zList")
    @Expose
    private List<Double> zList;
    @SerializedName("zMax")
    @Expose
    private Double zMax;
    @SerializedName("zMin")
    @Expose
    private Double zMin;

    /**
     * Returns a boxed Double that is never null; an absent fov reads as 0.0, the same as an
     * explicit zero.
     */
    public Double getFieldOfView() {
        return fov == null ? 0.0 : fov;
    }

    public String getName() {
        return name;
    }

    public Double getPanMax() {
        return pMax == null ? 0.0 : pMax;
    }

    public Double getPanMin() {
        return pMin == null ? 0.0 : pMin;
    }

    public Double getTiltMax() {
        return tMax == null ? 0.0 : tMax;
    }

    public Double getTiltMin() {
        return tMin == null ? 0.0 : tMin;
    }

    /**
     * Null when the JSON has no type, or when Gson finds a string that matches no constant's
     * serialized name.
     */
    public ViewModes.ViewModeType getType() {
        return type;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object; null
     * when the JSON has no zList.
     */
    public List<Double> getZoomList() {
        return zList;
    }

    public Double getZoomMax() {
        return zMax == null ? 0.0 : zMax;
    }

    public Double getZoomMin() {
        return zMin == null ? 0.0 : zMin;
    }

    /**
     * The setters take a primitive double, so they can never set a limit back to absent.
     */
    void setFieldOfView(double fov) {
        this.fov = fov;
    }

    void setName(String name) {
        this.name = name;
    }

    void setPanMax(double panMax) {
        this.pMax = panMax;
    }

    void setPanMin(double panMin) {
        this.pMin = panMin;
    }

    void setTiltMax(double tiltMax) {
        this.tMax = tiltMax;
    }

    void setTiltMin(double tiltMin) {
        this.tMin = tiltMin;
    }

    void setType(ViewModes.ViewModeType type) {
        this.type = type;
    }

    void setZoomList(List<Double> zList) {
        this.zList = zList;
    }

    void setZoomMax(double zMax) {
        this.zMax = zMax;
    }

    void setZoomMin(double zMin) {
        this.zMin = zMin;
    }
}
