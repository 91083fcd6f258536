package com.raltedex.RaltedexMobileSDK.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the JSON names APIKey and AuthToken onto these fields.
 */
public class ApiCredentials {
    @SerializedName("APIKey")
    public String apiKey;

    @SerializedName("AuthToken")
    public String authToken;


}
