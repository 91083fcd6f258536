/*
 * Holds "ready_to_learn" as a boxed Boolean, so null marks a missing key, apart from false.
 */
package com.veldetro.network.framework.model.vgdoservice;

import com.google.gson.annotations.SerializedName;

public final class ReadyToLearnStatus {

    @SerializedName("ready_to_learn")
    private Boolean readyToLearn;

    public final Boolean getReadyToLearn() {
        return readyToLearn;
    }
}
