/*
 * Holds the current viewport layout, the selected camera index and one ViewStateForCam per camera,
 * as read or written through Gson. clone returns a copy whose camera list and entries are new
 * objects, so changes to the copy leave the original alone. Reading the camera list also clears
 * pan, tilt and zoom on entries whose mode is missing or step-relative.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ViewState implements Cloneable {
    @SerializedName("cam")
    @Expose
    private Integer cam;
    @SerializedName("camStateList")
    @Expose
    private List<ViewStateForCam> camStateList;
    @SerializedName("mode")
    @Expose
    private ViewModes.ViewPortMode mode;

    @Override
    protected ViewState clone() {
        try {
            ViewState viewState = (ViewState)super.clone();

            // Null entries are skipped, so a list [a, null, b] clones into a two-item list, and
            // every index after the gap shifts down by one.
            if (camStateList != null) {
                viewState.camStateList = new ArrayList<>();

                for (int i = 0, j = camStateList.size(); i < j; ++i) {
                    if (camStateList.get(i) != null) {
                        viewState.camStateList.add(camStateList.get(i).clone());
                    }
                }
            }

            return viewState;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getCam() {
        return cam == null ? 0 : cam;
    }

    public List<ViewStateForCam> getCamStateList() {
		// Each call changes the live entries before returning the same list: entries with a null
		// or step-relative mode lose p, t and z, so their getters read 0 afterwards.
		if (camStateList != null) {
			for (ViewStateForCam viewStateForCam : camStateList) {
				if (viewStateForCam != null) {
					if (viewStateForCam.getMode() == null || ViewModes.ViewModeType.ROTATE_PTZ_STEP_RELATIVE == viewStateForCam.getMode() || ViewModes.ViewModeType.CROP_PTZ_STEP_RELATIVE == viewStateForCam.getMode()) {
						viewStateForCam.clear();
					}
				}
			}
		}
        return camStateList;
    }

    public ViewModes.ViewPortMode getMode() {
        return mode;
    }

    public void setCam(int cam) {
        // The guard skips only an equal value, so the effect is a plain assignment; because the
        // argument is an int, cam can never be set back to null.
        if (this.cam == null || !this.cam.equals(cam)) {
            this.cam = cam;
        }
    }

    public void setCamStateList(List<ViewStateForCam> camStateList) {
        this.camStateList = camStateList;
    }

    public void setMode(ViewModes.ViewPortMode mode) {
        if (this.mode == null || !this.mode.equals(mode)) {
            this.mode = mode;
        }
    }
}
