/*
 * Holds one camera's view mode plus its pan, tilt and zoom values, any of which may be absent. The
 * movement methods depend on the mode: the two step-relative modes store a unit direction of 1 or
 * -1, CROP_PTZ and ROTATE_PTZ_SIDE add or subtract 10 from the current value with absent treated
 * as 0, and a null mode or any other mode leaves the values untouched. clear drops all three
 * values, which ViewState does when its camera list is read, and reset sets zoom to 1.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ViewStateForCam implements Cloneable {
    @SerializedName("mode")
    @Expose
    private ViewModes.ViewModeType mode;
    @SerializedName("p")
    @Expose
    private Double p;
    @SerializedName("t")
    @Expose
    private Double t;
    @SerializedName("z")
    @Expose
    private Double z;

	/**
	 * Sets the values to null rather than zero, so a default Gson leaves them out of the JSON and
	 * the getters report 0.
	 */
	void clear() {
		p = null;
		t = null;
		z = null;
	}

    @Override
    protected ViewStateForCam clone() {
        try {
            return (ViewStateForCam)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ViewModes.ViewModeType getMode() {
        return mode;
    }

    /**
     * An absent pan reads as 0, the same as an explicit 0.
     */
    public double getPan() {
        return p == null ? 0 : p;
    }

    public double getTilt() {
        return t == null ? 0 : t;
    }

    public double getZoom() {
        return z == null ? 0 : z;
    }

    public void panLeft() {
        if (mode == null) {
            return;
        }

        // In CROP_PTZ with no stored pan, the first panLeft stores -10 and the second stores -20.
        double pan = p == null ? 0 : p;

        switch (mode) {
            case ROTATE_PTZ_STEP_RELATIVE:
            case CROP_PTZ_STEP_RELATIVE:
                // A step-relative mode overwrites instead of adding up, so repeated panLeft calls
                // keep storing -1.
                pan = -1;
                break;
            case CROP_PTZ:
            case ROTATE_PTZ_SIDE: // No-Break
                pan -= 10;
                break;
            // FIXED_VIEW, the ceiling and floor rotate modes and UNKNOWN return here without
            // touching p.
            default:
                return;
        }

        setPan(pan);
    }

    public void panRight() {
        if (mode == null) {
            return;
        }

        // Starting from p = 15 in ROTATE_PTZ_SIDE, panRight stores 25.
        double pan = p == null ? 0 : p;

        switch (mode) {
            case ROTATE_PTZ_STEP_RELATIVE:
            case CROP_PTZ_STEP_RELATIVE:
                pan = 1;
                break;
            case CROP_PTZ:
            case ROTATE_PTZ_SIDE: // No-Break
                pan += 10;
                break;
            default:
                return;
        }

        setPan(pan);
    }

	void reset() {
		// Only zoom is restored, to 1; pan and tilt keep their values.
		setZoom(1D);
	}

    /**
     * Package-private, so only code in this package sets the mode that every movement method
     * switches on.
     */
    void setMode(ViewModes.ViewModeType mode) {
        this.mode = mode;
    }

    public void setPan(Double pan) {
        // The guard never blocks a store that changes p, so this works as a plain setter; passing
        // null clears the pan.
        if (p == null || p != pan) {
            p = pan;
        }
    }

    public void setTilt(Double tilt) {
        if (t == null || t != tilt) {
            t = tilt;
        }
    }

    public void setZoom(Double zoom) {
        if (z == null || z != zoom) {
            z = zoom;
        }
    }

    public void tiltDown() {
        if (mode == null) {
            return;
        }

        double tilt = t == null ? 0 : t;

        // tiltDown adds 10 to the stored tilt in the two absolute modes and stores 1 in the
        // step-relative ones; tiltUp below mirrors this with -10 and -1.
        switch (mode) {
            case ROTATE_PTZ_STEP_RELATIVE:
            case CROP_PTZ_STEP_RELATIVE:
                tilt = 1;
                break;
            case CROP_PTZ:
            case ROTATE_PTZ_SIDE: // No-Break
                tilt += 10;
                break;
            default:
                return;
        }

        setTilt(tilt);
    }

    public void tiltUp() {
        if (mode == null) {
            return;
        }

        double tilt = t == null ? 0 : t;

        switch (mode) {
            case ROTATE_PTZ_STEP_RELATIVE:
            case CROP_PTZ_STEP_RELATIVE:
                tilt = -1;
                break;
            case CROP_PTZ:
            case ROTATE_PTZ_SIDE: // No-Break
                tilt -= 10;
                break;
            default:
                return;
        }

        setTilt(tilt);
    }

    public void zoomIn() {
        if (mode == null) {
            return;
        }

        double zoom = z == null ? 0 : z;

        // Zoom follows the same pattern with its own signs: zoomIn stores 1 in step-relative modes
        // and subtracts 10 in CROP_PTZ and ROTATE_PTZ_SIDE, so z = 30 becomes 20.
        switch (mode) {
            case ROTATE_PTZ_STEP_RELATIVE:
            case CROP_PTZ_STEP_RELATIVE:
                zoom = 1;
                break;
            case CROP_PTZ:
            case ROTATE_PTZ_SIDE: // No-Break
                zoom -= 10;
                break;
            default:
                return;
        }

        setZoom(zoom);
    }

    public void zoomout() {
        if (mode == null) {
            return;
        }

        double zoom = z == null ? 0 : z;

        // zoomout mirrors zoomIn: it stores -1 in step-relative modes and adds 10 otherwise, so z
        // = 20 goes back to 30.
        switch (mode) {
            case ROTATE_PTZ_STEP_RELATIVE:
            case CROP_PTZ_STEP_RELATIVE:
                zoom = -1;
                break;
            case CROP_PTZ:
            case ROTATE_PTZ_SIDE: // No-Break
                zoom += 10;
                break;
            default:
                return;
        }

        setZoom(zoom);
    }
}
