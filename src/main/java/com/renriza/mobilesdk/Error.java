/*
 * Carries one error entry, either read from a server JSON body by Gson or built in code by setting
 * its code, description and field.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Error {

    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("descr")
    private String descr;
    @Expose
    @SerializedName("errorCode")
    private String errorCode;
    @Expose
    @SerializedName("field")
    private String field;

    public Error() {
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return descr;
    }

    /**
     * Prefers the code key and falls back to errorCode only when code is null; for example, a code
     * of "unknown" wins over any errorCode value.
     */
    public String getErrorCode() {
        if (code != null) {
            return code;
        } else {
            return errorCode;
        }
    }

    public String getField() {
        return field;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.descr = description;
    }

    public void setField(String field) {
        this.field = field;
    }
}
