/*
 * Models the camera view-mode configuration read through Gson: the number of cameras, the mode
 * definitions, a list of mode names for each camera, and the allowed viewport layouts. It also
 * defines the two enums those models share: ViewModeType, whose constants carry their JSON string
 * for lookup by value, and ViewPortMode for layouts. The list getters return the stored lists as
 * they are, or null when absent, while getCams reads an absent count as 0.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ViewModes {
    @SerializedName("camModeDefinitionList")
    @Expose
    private List<ViewMode> camModeDenifitionList;
    @SerializedName("camModeList")
    @Expose
    private List<List<String>> camModeList;
    @SerializedName("cams")
    @Expose
    private Integer cams;

    @SerializedName("viewportModeList")
    @Expose
    private List<ViewPortMode> viewportModeList;

    public List<ViewMode> getCamModeDefinitionList() {
        return camModeDenifitionList;
    }

    public List<List<String>> getCamModeList() {
        return camModeList;
    }

    public int getCams() {
        return cams == null ? 0 : cams;
    }

    public List<ViewPortMode> getViewportModeList() {
        return viewportModeList;
    }

    void setCamModeDefinitionList(List<ViewMode> camModeDenifitionList) {
        this.camModeDenifitionList = camModeDenifitionList;
    }

    void setCamModeList(List<List<String>> camModeList) {
        this.camModeList = camModeList;
    }

    void setCams(int cams) {
        this.cams = cams;
    }

    void setViewPortModeList(List<ViewPortMode> viewPortModeList) {
        this.viewportModeList = viewPortModeList;
    }

    public enum ViewModeType {
        UNKNOWN("unknown"),
        @SerializedName("fixedView")
        FIXED_VIEW("fixedView"),

        @SerializedName("cropPtzStepRel")
        CROP_PTZ_STEP_RELATIVE("cropPtzStepRel"),

        @SerializedName("rotatePtzStepRel")
        ROTATE_PTZ_STEP_RELATIVE("rotatePtzStepRel"),

        @SerializedName("cropPtz")
        CROP_PTZ("cropPtz"),

        @SerializedName("rotatePtzSide")
        ROTATE_PTZ_SIDE("rotatePtzSide"),

        @SerializedName("rotatePtzCeil")
        ROTATE_PTZ_CEIL("rotatePtzCeil"),

        @SerializedName("rotatePtzFloor")
        ROTATE_PTZ_FLOOR("rotatePtzFloor");

        private String viewModetype;
        ViewModeType(String type) {
            viewModetype = type;
        }

        private String getValue() {
            return viewModetype;
        }

        /**
         * Compares the argument with each constant's stored string in declaration order; a null or
         * unmatched string such as "panorama" returns UNKNOWN, and "unknown" also matches UNKNOWN
         * directly.
         */
        static ViewModeType getViewModeTypeByValue(String type) {
            for (ViewModeType viewModeType : values()) {
                if (viewModeType.getValue().equals(type)) {
                    return viewModeType;
                }
            }

            return UNKNOWN;
        }
    }

    public enum ViewPortMode {
        UNKNOWN,

        @SerializedName("singleCam")
        SINGLE_CAM,

        @SerializedName("grid1+2")
        GRID_ONE_PLUS_TWO,

        @SerializedName("grid2x2")
        GRID_TWO_BY_TWO
    }
}
