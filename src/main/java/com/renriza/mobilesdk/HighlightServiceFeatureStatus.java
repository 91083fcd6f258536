/*
 * Reads highlight limits from the generic fields inherited from ServiceFeatureStatus.
 * Comma-separated detection strings in opt1 and opt2 are parsed into Detection lists on first
 * access and then cached.
 */
package com.renriza.mobilesdk;

import com.renriza.mobilesdk.Highlight.Detection;

import java.util.ArrayList;
import java.util.List;

public class HighlightServiceFeatureStatus extends ServiceFeatureStatus {
    private List<Detection> requiredDetections;
    private List<Detection> excludedDetections;

    /**
     * Returns null for a null or empty string. Otherwise it splits on commas and maps each part
     * through Detection.fromValue, so unknown parts become null entries. For example,
     * "catCount,dogCount" gives [CAT_COUNT, DOG_COUNT], "catCount, dogCount" gives [CAT_COUNT,
     * null], and ",catCount" gives [null, CAT_COUNT].
     */
    private List<Detection> processDetections(String detections) {
        List<Detection> theDetections = null;
        if (detections != null && !detections.equals("")) {
            String[] locDetections = detections.split(",");
            if (locDetections != null && locDetections.length > 0) {
                theDetections = new ArrayList<>();
                for (String detection : locDetections) {
                    theDetections.add(Detection.fromValue(detection));
                }
            }
        }
        return theDetections;
    }

    /**
     * Returns the inherited val2 unchanged, and getSourceDurationHoursMax does the same with val1.
     */
    public int getDurationSecMax() {
        return val2;
    }

    /**
     * Parses opt2 once and caches the list, so later changes to opt2 are ignored. A null result is
     * not cached, so an empty opt2 is parsed again on each call.
     */
    public List<Detection> getExcludedDetections() {
        if (excludedDetections != null)
        {
            return excludedDetections;
        }

        excludedDetections = processDetections(opt2);

        return excludedDetections;
    }

    /**
     * Same caching as getExcludedDetections, applied to opt1.
     */
    public List<Detection> getRequiredDetections() {
        if (requiredDetections != null)
        {
            return requiredDetections;
        }

        requiredDetections = processDetections(opt1);

        return requiredDetections;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public int getSourceDurationHoursMax() {
        return val1;
    }
}
