package com.raltedex.RaltedexMobileSDK.models;

import android.util.Log;

import org.json.JSONObject;

public class LocatorConfig {
    public LocatorFormData locatorConfig = new LocatorFormData();
    public JSONObject formData;

    /**
     * Reads formdata from the top level. The local formData shadows the field, so the field always
     * keeps the whole input object.
     */
    public void parseJson(JSONObject json)
    {
        this.formData = new JSONObject();
        this.formData = json;

        try {
            JSONObject formData = json.optJSONObject("formdata");
            if (formData != null) {
                this.locatorConfig.parseFormData(formData);
            }
        }
        catch(Exception ex)
        {
            Log.e("Error", "Error getting locator config: " + ex.getMessage());;
        }
    }
}
