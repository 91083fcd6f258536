/*
 * Gson model of a setup reply. statusCode, success and a list of Errors entries are filled only by
 * deserialization, since no constructor or setter assigns them, and are read through getters.
 * errors stays null when the JSON omits it.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceSetupResponse {
    @SerializedName("errors")
    @Expose
    private List<Errors> errors;

    @SerializedName("statusCode")
    @Expose
    private int statusCode;

    @SerializedName("success")
    @Expose
    private boolean success;

    public List<Errors> getErrors() {
        return errors;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Each entry mirrors one error object, and getDescription returns the value of the shortened
     * JSON key descr.
     */
    public class Errors {

        @SerializedName("code")
        @Expose
        private String code;

        @SerializedName("descr")
        @Expose
        private String descr;

        @SerializedName("errorCode")
        @Expose
        private String errorCode;

        @SerializedName("field")
        @Expose
        private String field;

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return descr;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getField() {
            return field;
        }
    }
}
