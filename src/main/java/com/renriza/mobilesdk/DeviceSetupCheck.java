/*
 * Gson-mapped result of a device setup check, holding the success flag and status code as the
 * strings found in the response.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceSetupCheck {


    @Expose
    @SerializedName("success")
    private String success;

    @Expose
    @SerializedName("statusCode")
    private String statusCode;


    public String getStatusCode() {
        return statusCode;
    }


    public String getSuccess() {
        return success;
    }


}
