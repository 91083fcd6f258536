/*
 * Holds "sensor_ready_to_learn" as a boxed Boolean, so a missing key reads as null, not false.
 */
package com.veldetro.network.framework.model.vgdoservice;

import com.google.gson.annotations.SerializedName;

public final class SensorLearnStatus {

    @SerializedName("sensor_ready_to_learn")
    private Boolean sensorReadyToLearn;

    public final Boolean getSensorReadyToLearn() {
        return sensorReadyToLearn;
    }
}
