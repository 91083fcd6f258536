/*
 * Base for request and response models: it carries a status and a security context, and it
 * provides default JSON serialisation and parsing that subclasses override.
 */
package com.raltedex.RaltedexMobileSDK.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public abstract class BaseModel {

    @SerializedName("Status")
    public ResponseStatus status;

    @SerializedName("SecurityContext")
    public ApiCredentials securityContext;

    /**
     * Both are created here so that parseJson can write status.code without a null check.
     */
    public BaseModel() {
        status = new ResponseStatus();
        securityContext = new ApiCredentials();
    }

    /* ---------------------- JSON Methods ---------------------- */

    public String toJson() {
        // Gson writes every field, using SerializedName keys such as "Status".
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void parseJson(JSONObject jsonObject) {
        // optInt gives 0 when "code" is missing or not numeric, replacing the 999 default.
        this.status.code = jsonObject.optInt("code");
    }
}
