/*
 * Holds one ViewMode per view mode, read by Gson from the serialized keys, and getViewMode maps a
 * ViewModeName constant onto the matching field. A mode missing from the data stays null and is
 * returned as null.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Contains operational settings for various supported View-Modes
 */

public class CamModes {
    @SerializedName("rotatePtzStepRel")
    @Expose
    private ViewMode rotatePtzStepRel;

    @SerializedName("cropPtzStepRel")
    @Expose
    private ViewMode cropPtzStepRel;

    @SerializedName("rotatePtzSide")
    @Expose
    private ViewMode rotatePtzSide;

    @SerializedName("rotatePtzCeil")
    @Expose
    private ViewMode rotatePtzCeil;

    @SerializedName("rotatePtzFloor")
    @Expose
    private ViewMode rotatePtzFloor;

    @SerializedName("cropPtz")
    @Expose
    private ViewMode cropPtz;

    @SerializedName("fixedView")
    @Expose
    private ViewMode fixedView;

    /**
     * @see ViewMode
     * @see ViewModeName
     *
     * @param viewModeType attempted View Mode
     * @return requested view-mode object
     */
    public ViewMode getViewMode(ViewModeName viewModeType) {
        // Starts as null, which is what a mode absent from the data returns.
        ViewMode viewMode = null;
        // Each of the seven ViewModeName constants has its own case, e.g. FIXED_VIEW returns
        // fixedView; a null viewModeType makes the enum switch throw NullPointerException.
        switch (viewModeType) {
            case CROP_PTZ:
                viewMode = cropPtz;
                break;
            case CROP_PTZ_STEP_REL:
                viewMode = cropPtzStepRel;
                break;
            case FIXED_VIEW:
                viewMode = fixedView;
                break;
            case ROTATE_PTZ_CEIL:
                viewMode = rotatePtzCeil;
                break;
            case ROTATE_PTZ_FLOOR:
                viewMode = rotatePtzFloor;
                break;
            case ROTATE_PTZ_SIDE:
                viewMode = rotatePtzSide;
                break;
            case ROTATE_PTZ_STEP_REL:
                viewMode = rotatePtzStepRel;
                break;
        }
        return viewMode;
    }

    /**
     * All supported/potential view-modes
     */
    public enum ViewModeName {
        ROTATE_PTZ_STEP_REL,
        CROP_PTZ_STEP_REL,
        ROTATE_PTZ_SIDE,
        ROTATE_PTZ_CEIL,
        ROTATE_PTZ_FLOOR,
        CROP_PTZ,
        FIXED_VIEW,
    }
}
