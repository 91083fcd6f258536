/*
 * Status block of a model: until a reply is parsed it reports code 999 and a generic error
 * description.
 */
package com.raltedex.RaltedexMobileSDK.models;

import com.google.gson.annotations.SerializedName;

public class ResponseStatus {

    public @SerializedName("Code")
    Integer code;

    public @SerializedName("Description")
    String description;

    public @SerializedName("StackTrace")
    String stackTrace;

    public ResponseStatus() {
        this.code = 999;
        this.description = "An error has occurred.";
        this.stackTrace = null;
    }
}
