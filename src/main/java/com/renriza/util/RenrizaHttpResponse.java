/*
 * Pairs an HTTP status code with an optional JSON body; the constructors are package-private, so
 * instances are created only within this package.
 */
package com.renriza.util;

import org.json.JSONException;
import org.json.JSONObject;

public class RenrizaHttpResponse {
    private int mResponseCode;
    private JSONObject mResponseBody;

    RenrizaHttpResponse(int code){
        mResponseCode = code;
    }

    RenrizaHttpResponse(int code, JSONObject json){
        mResponseCode = code;
        mResponseBody = json;
    }

    RenrizaHttpResponse(int code, String json){
        mResponseCode = code;
        setResponseJSON(json);
    }

    public JSONObject getJsonResponse(){
        return mResponseBody;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * On unparseable text the exception is printed and mResponseBody keeps its previous value,
     * which is null for an instance built by the string constructor.
     */
    public void setResponseJSON(String json_str){
        try {
            mResponseBody = new JSONObject(json_str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setResponseJSON(JSONObject jsObject){
        mResponseBody = jsObject;
    }

}
