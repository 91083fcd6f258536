package com.raltedex.RaltedexMobileSDK.models;

import android.util.Log;

import org.json.JSONObject;

public class GetListConfig {

    public LocatorFormData locatorConfig = new LocatorFormData();
    public JSONObject formData;

    /**
     * Expects the form data under request.formdata. formData stays the whole input when "request"
     * is absent, and becomes null when "request" has no "formdata".
     */
    public void parseJson(JSONObject json)
    {
        this.formData = new JSONObject();
        this.formData = json;

        try
        {
            JSONObject root = json.optJSONObject("request");
            if(root != null) {
                this.formData = root.optJSONObject("formdata");
                if (this.formData != null) {
                    this.locatorConfig.parseFormData(this.formData);
                }
            }
        }
        catch(Exception ex)
        {
            Log.e("Error", "Error getting getlist config: " + ex.getMessage());;
        }
    }
}
