/*
 * Reads highlight-video service limits from the generic fields inherited from
 * ServiceFeatureStatus. The ints val1 and val2 are returned as hour and second maxima. The strings
 * opt1 and opt2 hold comma-separated detection lists, which are parsed on first request and then
 * cached.
 */
package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.List;

public class HighlightServiceStatus extends ServiceFeatureStatus {

    private List<Highlight.Detection> requiredDetections;
    private List<Highlight.Detection> excludedDetections;

    /**
     * Splits on commas and maps each piece through Highlight.Detection.fromValue, so "a,b" yields
     * a two-entry list in that order. Null or empty input returns null rather than an empty list.
     */
    private List<Highlight.Detection> parseDetections(String detectionString) {
        List<Highlight.Detection> detectionList = null;

        if (detectionString!=null && !detectionString.equals("")) {
            String[] detailsArray = detectionString.split(",");
            if (detailsArray!=null && detailsArray.length>0) {
                detectionList = new ArrayList<>();
                for (String detection : detailsArray) {
                    detectionList.add(Highlight.Detection.fromValue(detection));
                }
            }
        }

        return detectionList;
    }

    public int getDurationSecMax() {
        return val2;
    }

    public List<Highlight.Detection> getExcludedDetections() {
        if (excludedDetections!=null) {
            return excludedDetections;
        }

        // A null parse result is not cached, so when opt2 is absent or empty it is parsed again on
        // every call. The same holds for opt1 below.
        excludedDetections = parseDetections(opt2);

        return excludedDetections;
    }

    public List<Highlight.Detection> getRequiredDetections() {
        if (requiredDetections!=null) {
            return requiredDetections;
        }

        requiredDetections = parseDetections(opt1);

        return requiredDetections;
    }

    public String getServiceType() {
        // Returns the string value of the inherited serviceType and passes null through unchanged.
        return serviceType == null ? null : serviceType.getValue();
    }

    public int getSourceDurationHoursMax() {
        return val1;
    }

}
